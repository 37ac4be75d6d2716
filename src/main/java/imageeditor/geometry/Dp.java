/*
 * Converts density-independent and scale-independent sizes to whole pixels using the system
 * display metrics.
 */
package imageeditor.geometry;

import android.content.res.Resources;

public final class Dp {
    public static final Dp INSTANCE = new Dp();

    private Dp() {
    }

    public int dpToPx(float dpValue) {
        final float scale = Resources.getSystem().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds to the nearest pixel: 10dp at density 2.75 gives
        // 27.5 + 0.5 = 28.
        return (int) (dpValue * scale + 0.5f);
    }

    public int spToPx(float spValue) {
        // scaledDensity is used here so that sp values also reflect the user's font scale.
        final float scale = Resources.getSystem().getDisplayMetrics().scaledDensity;
        return (int) (spValue * scale + 0.5f);
    }
}
