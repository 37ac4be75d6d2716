/*
 * Robolectric checks of BitmapProcessor's filters, each run on a small bitmap built by filled and
 * read back one pixel at a time. They cover the green filter, grayscale and binarising, the cross
 * mask and median filters, black-area labelling with bounding rects, rect outlining on a copy, and
 * the message of the null check.
 */
package app.imageproc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BitmapProcessorTest {
    /**
     * Fill colour the green filter is expected to treat as green, since the green pixels come out
     * black.
     */
    private static final int GREEN = Color.rgb(55, 180, 110);
    /**
     * The processor is reached through its INSTANCE field.
     */
    private final BitmapProcessor processor = BitmapProcessor.INSTANCE;

    @Test
    public void greenFilterWhitensDarkPixelsAmongGreenAndBlackensGreen() {
        Bitmap bitmap = filled(5, 5, GREEN);
        bitmap.setPixel(2, 2, Color.BLACK);
        bitmap.setPixel(0, 4, Color.BLUE);
        Bitmap result = processor.filterGreenPixels(bitmap);
        // A black pixel with green all around is expected to come out white.
        assertEquals(Color.WHITE, result.getPixel(2, 2));
        // A plain green pixel is expected to come out black.
        assertEquals(Color.BLACK, result.getPixel(1, 1));
        // Dark too, with all four of its neighbours inside the bitmap green.
        assertEquals(Color.WHITE, result.getPixel(0, 4));
    }

    @Test
    public void grayscaleInvertsAndBinarizeSplitsAtTheThreshold() {
        Bitmap bitmap = filled(2, 1, Color.WHITE);
        bitmap.setPixel(1, 0, Color.argb(100, 0, 0, 0));
        // Grayscale is expected to invert: white becomes black, and black with alpha 100 becomes
        // white with that alpha kept.
        Bitmap gray = processor.toGrayscale(bitmap);
        assertEquals(Color.BLACK, gray.getPixel(0, 0));
        assertEquals(Color.argb(100, 255, 255, 255), gray.getPixel(1, 0));
        bitmap.setPixel(0, 0, Color.rgb(200, 200, 200));
        bitmap.setPixel(1, 0, Color.rgb(100, 100, 100));
        // Grays of 200 and 100 are expected on either side of the binarising threshold, giving
        // white and black.
        Bitmap binary = processor.binarize(bitmap);
        assertEquals(Color.WHITE, binary.getPixel(0, 0));
        assertEquals(Color.BLACK, binary.getPixel(1, 0));
    }

    @Test
    public void maskFilterTakesTheCrossMaximumOrZero() {
        Bitmap bitmap = filled(5, 5, Color.BLUE);
        // An all-blue bitmap is expected to keep blue at the centre.
        assertEquals(Color.BLUE, processor.applyMaskFilter(bitmap).getPixel(2, 2));
        bitmap.setPixel(2, 0, Color.BLACK);
        // A single black pixel two rows above the centre is expected to turn the centre black,
        // while the corner (0,0) stays blue.
        Bitmap result = processor.applyMaskFilter(bitmap);
        assertEquals(Color.BLACK, result.getPixel(2, 2));
        assertEquals(Color.BLUE, result.getPixel(0, 0));
    }

    @Test
    public void medianFilterRemovesASpeck() {
        Bitmap bitmap = filled(3, 3, Color.rgb(100, 0, 0));
        bitmap.setPixel(1, 1, Color.rgb(255, 0, 0));
        Bitmap result = processor.medianFilter(bitmap);
        // The centre of a dark red 3x3 with one bright speck is expected as gray 100, and the
        // corner as 0, which is transparent black.
        assertEquals(Color.rgb(100, 100, 100), result.getPixel(1, 1));
        assertEquals(0, result.getPixel(0, 0));
    }

    @Test
    public void labelsEachBlackAreaAndBoundsIt() {
        Bitmap bitmap = filled(8, 6, Color.WHITE);
        bitmap.setPixel(1, 1, Color.BLACK);
        bitmap.setPixel(2, 1, Color.BLACK);
        bitmap.setPixel(1, 2, Color.BLACK);
        bitmap.setPixel(2, 2, Color.BLACK);
        bitmap.setPixel(5, 4, Color.BLACK);
        List<List<Point>> areas = new ArrayList<>();
        // labelTextAreas fills the passed list with one point list for each black area, here the
        // 2x2 block first and the lone pixel second.
        Bitmap labelled = processor.labelTextAreas(bitmap, areas);
        assertEquals(2, areas.size());
        // Each pixel of the 2x2 block once, though one is reached from two sides.
        assertEquals(4, areas.get(0).size());
        assertEquals(Collections.singletonList(new Point(5, 4)), areas.get(1));
        // The white background is expected to stay white at (3,3) in the labelled bitmap.
        assertEquals(Color.WHITE, labelled.getPixel(3, 3));
        // A block covering 1..2 on both axes gives Rect(1,1,2,2), so right and bottom are the
        // largest coordinates themselves, not one past them.
        assertEquals(new Rect(1, 1, 2, 2), processor.boundingRect(areas.get(0)));
        // Points (1,5) and (4,2) give left 1, top 2, right 4, bottom 5, whatever their order.
        assertEquals(new Rect(1, 2, 4, 5), processor.boundingRect(Arrays.asList(new Point(1, 5), new Point(4, 2))));
    }

    @Test
    public void drawRectsOutlinesOnACopy() {
        Bitmap bitmap = filled(20, 20, Color.WHITE);
        Bitmap result = processor.drawRects(bitmap, Collections.singletonList(new Rect(5, 5, 15, 15)));
        // (5,10) lies on the rect's left edge and takes the outline colour; (10,10) inside the
        // rect stays white.
        assertEquals(Color.parseColor("#FF5722"), result.getPixel(5, 10));
        assertEquals(Color.WHITE, result.getPixel(10, 10));
        // The input still reads white, so the outline went onto a copy.
        assertEquals(Color.WHITE, bitmap.getPixel(5, 10));
    }

    @Test
    public void aNullBitmapIsNamed() {
        try {
            processor.toGrayscale(null);
            fail();
        } catch (NullPointerException e) {
            // The exception message is expected to name the parameter bm.
            assertTrue(e.getMessage().contains("bm"));
        }
    }

    /**
     * eraseColor sets every pixel of the new ARGB_8888 bitmap to one colour.
     */
    private static Bitmap filled(int width, int height, int color) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        return bitmap;
    }
}
