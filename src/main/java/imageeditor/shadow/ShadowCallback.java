package imageeditor.shadow;

import android.graphics.drawable.Drawable;

/**
 * Contract for a host that takes a shadow drawable and sets content padding in pixels.
 */
public interface ShadowCallback {
    /**
     * Sets the drawable
     *
     * @param shadowDrawable The value to be set
     */
    void setDrawable(Drawable shadowDrawable);

    boolean isEnabled();

    /**
     * Updates the left, right, top and bottom padding of the content of the view.
     *
     * @param left   The left padding in pixels
     * @param top    The top padding in pixels
     * @param right  The right padding in pixels
     * @param bottom The bottom padding in pixels
     */
    void setPadding(int left, int top, int right, int bottom);
}
