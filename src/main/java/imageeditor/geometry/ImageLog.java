package imageeditor.geometry;

import android.util.Log;

import w2.g_2;

public final class ImageLog {
    public static final ImageLog INSTANCE = new ImageLog();

    private static boolean enabled = true;

    private ImageLog() {
    }

    public void log(String TAG, String msg) {
        g_2.d(TAG, "TAG");
        g_2.d(msg, "msg");
        // Nothing is written while enabled is false. Every tag gets the fixed prefix in front of
        // the caller's TAG.
        if (!enabled) {
            return;
        }
        Log.d("[RongLog][ImageEditor]" + TAG, msg);
    }
}
