package bos.consoar.photoeditor.support;

import android.graphics.Bitmap;

/**
 * Keeps a copy of a bitmap's pixels as they were when it was made, one ARGB int a pixel, row by
 * row.
 */
public class BitmapPixels {
    private final int[] pixels;

    public BitmapPixels(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        pixels = new int[width * height];
        // Stride equals width, so rows have no padding and pixel (x, y) sits at index y * width +
        // x.
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
    }

    /**
     * Returns the array itself, not a copy, so a caller's changes alter what this object keeps.
     */
    public int[] getPixels() {
        return pixels;
    }
}
