/*
 * Writes debug log lines under a fixed tag prefix, and the static enabled flag can silence them.
 */
package imageeditor.geometry;

import android.util.Log;

import support.Checks;

public final class ImageLog {
    public static final ImageLog INSTANCE = new ImageLog();

    private static boolean enabled = true;

    private ImageLog() {
    }

    public void log(String TAG, String msg) {
        Checks.checkParameterNotNull(TAG, "TAG");
        Checks.checkParameterNotNull(msg, "msg");
        // Both arguments are checked before this test, so a null is reported even while logging is
        // off.
        if (!enabled) {
            return;
        }
        // The caller's TAG is added after the fixed prefix, so every line shares one filterable
        // tag start.
        Log.d("[RongLog][ImageEditor]" + TAG, msg);
    }
}
