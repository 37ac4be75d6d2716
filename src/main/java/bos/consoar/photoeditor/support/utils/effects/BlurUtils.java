package bos.consoar.photoeditor.support.utils.effects;

import android.graphics.Bitmap;

public class BlurUtils {
    /**
     * Box blur of the given radius, run across the rows and then down the columns. Each pixel
     * becomes the mean of the pixels within radius of it that lie inside the bitmap.
     * canReuseInBitmap lets a mutable bitmap take the result itself; otherwise a copy does.
     */
    public static Bitmap blur(Bitmap bitmap, int radius, boolean canReuseInBitmap) {
        // Writes in place only for a mutable ARGB_8888 bitmap, since setPixels needs a mutable
        // bitmap. Otherwise a mutable ARGB_8888 copy takes the result and the input is left as it
        // was.
        Bitmap result = canReuseInBitmap && bitmap.isMutable() && bitmap.getConfig() == Bitmap.Config.ARGB_8888
                ? bitmap : bitmap.copy(Bitmap.Config.ARGB_8888, true);
        int width = result.getWidth();
        int height = result.getHeight();
        int[] pixels = new int[width * height];
        // Holds the row pass. The column pass then reads it and writes back into pixels.
        int[] rows = new int[width * height];
        result.getPixels(pixels, 0, width, 0, 0, width, height);
        // Rows: each line is width pixels one apart, and lines start width apart.
        boxBlur(pixels, rows, width, height, 1, width, radius);
        // Columns: each line is height pixels width apart, and lines start one apart.
        boxBlur(rows, pixels, height, width, width, 1, radius);
        result.setPixels(pixels, 0, width, 0, 0, width, height);
        return result;
    }

    /**
     * Blurs each of the lines along one axis: a line holds length pixels, step apart, and the
     * lines start lineStep apart.
     */
    private static void boxBlur(int[] in, int[] out, int length, int lines, int step, int lineStep, int radius) {
        for (int line = 0; line < lines; line++) {
            int start = line * lineStep;
            for (int i = 0; i < length; i++) {
                int from = Math.max(0, i - radius);
                int to = Math.min(length - 1, i + radius);
                int a = 0, r = 0, g = 0, b = 0;
                for (int j = from; j <= to; j++) {
                    int pixel = in[start + j * step];
                    // >>> keeps alpha unsigned. >> would carry the sign bit of an opaque pixel
                    // into the sum.
                    a += pixel >>> 24;
                    r += (pixel >> 16) & 0xFF;
                    g += (pixel >> 8) & 0xFF;
                    b += pixel & 0xFF;
                }
                // Near an edge the window holds fewer pixels. With radius 2 at i = 0 it averages 3
                // pixels, not 5. Radius 0 leaves each pixel unchanged.
                int count = to - from + 1;
                out[start + i * step] = (a / count) << 24 | (r / count) << 16 | (g / count) << 8 | (b / count);
            }
        }
    }
}
