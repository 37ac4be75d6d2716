/*
 * Pixelates a bitmap or a rectangle of it. All pixels are read into one array, and the area is
 * walked in blockSize squares from its top left. Each square's four channels are averaged, and
 * that colour is written back over the square. The array then goes into a new ARGB_8888 bitmap, so
 * the input bitmap's pixels are never written.
 */
package bos.consoar.photoeditor.support.utils.effects;

import android.graphics.Bitmap;
import android.graphics.Rect;

public class MosaicUtils {
    /**
     * Returns a copy in which the rect, or the whole bitmap when rect is null, is cut into
     * blockSize squares from its top left, each filled with the mean colour of its pixels.
     */
    public static Bitmap mosaic(Bitmap bitmap, Rect rect, int blockSize) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // A supplied rect is used as given, and its coordinates index the pixel array directly, so
        // it has to lie inside the bitmap.
        Rect area = rect == null ? new Rect(0, 0, width, height) : rect;
        // A blockSize of zero or below would never advance the loops, so it is raised to 1, which
        // leaves each pixel its own mean.
        int block = Math.max(1, blockSize);
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        for (int top = area.top; top < area.bottom; top += block) {
            // Squares on the bottom and right edges are cut at the area's edge: a 10-wide area
            // with block 4 gives columns 4, 4 and 2 wide.
            int bottom = Math.min(top + block, area.bottom);
            for (int left = area.left; left < area.right; left += block) {
                int right = Math.min(left + block, area.right);
                int a = 0, r = 0, g = 0, b = 0;
                for (int y = top; y < bottom; y++) {
                    for (int x = left; x < right; x++) {
                        int pixel = pixels[y * width + x];
                        a += pixel >>> 24;
                        r += (pixel >> 16) & 0xFF;
                        g += (pixel >> 8) & 0xFF;
                        b += pixel & 0xFF;
                    }
                }
                // The count uses the clipped size, so a 4x2 edge square divides by 8, not 16.
                int count = (bottom - top) * (right - left);
                // Integer division rounds each mean down, so two pixels with red 10 and 11 give
                // red 10.
                int color = (a / count) << 24 | (r / count) << 16 | (g / count) << 8 | (b / count);
                for (int y = top; y < bottom; y++) {
                    for (int x = left; x < right; x++) {
                        pixels[y * width + x] = color;
                    }
                }
            }
        }
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        result.setPixels(pixels, 0, width, 0, 0, width, height);
        return result;
    }
}
