/*
 * Draws each shape onto a white 100x100 bitmap and probes single pixels. The filled rectangles and
 * the star must cover the centre, the outlined rectangle only its edge, and the two strokes the
 * line between their start and one added point. The faded stroke must come out grey near half
 * intensity whatever colour it is given.
 */
package app.shape;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ShapesTest {
    @Test
    public void rectanglesAndStarFillOrOutline() {
        // After addPoint(90, 90), each of these must paint the centre 50,50 red while leaving the
        // corner pixel 5,95 white.
        Shape[] filled = {new FilledRect(10, 10, 4, Color.RED), new FilledRectAlt(10, 10, 4, Color.RED),
                new StarShape(50, 50, 20, Color.RED)};
        for (Shape shape : filled) {
            shape.addPoint(90, 90);
            Bitmap bitmap = draw(shape);
            assertEquals(Color.RED, bitmap.getPixel(50, 50));
            assertEquals(Color.WHITE, bitmap.getPixel(5, 95));
        }
        OutlinedRect outline = new OutlinedRect(10, 10, 4, Color.RED);
        outline.addPoint(90, 90);
        Bitmap bitmap = draw(outline);
        // x 10 lies on the left side of the outline, which runs from 10 to 90. The centre stays
        // white because the outline is not filled.
        assertEquals(Color.RED, bitmap.getPixel(10, 50));
        assertEquals(Color.WHITE, bitmap.getPixel(50, 50));
    }

    @Test
    public void strokesFollowTheirPoints() {
        Shape[] strokes = {new SmoothStroke(10, 50, 6, Color.RED), new InkStroke(10, 50, 6, Color.RED)};
        for (Shape stroke : strokes) {
            // One point draws the line from the start to it.
            Bitmap bitmap = draw(stroke, 90, 50);
            // 14 and 86 sit 4 px inside the ends at 10 and 90, so the check covers the whole
            // length without depending on how the line ends are drawn. 50,60 is 10 px off a stroke
            // of size 6.
            assertEquals(Color.RED, bitmap.getPixel(14, 50));
            assertEquals(Color.RED, bitmap.getPixel(86, 50));
            assertEquals(Color.WHITE, bitmap.getPixel(50, 60));
        }
        // The faded stroke is half-transparent black whatever colour it is given.
        int faded = draw(new FadedSmoothStroke(10, 50, 6, Color.RED), 90, 50).getPixel(14, 50);
        assertEquals(Color.red(faded), Color.green(faded));
        // Half-alpha black over white gives about 127 in each channel; the tolerance of 3 allows
        // for rounding in the blend.
        assertTrue(Math.abs(Color.red(faded) - 127) < 3);
        assertNotEquals(Color.WHITE, faded);
    }

    /**
     * Points come in x, y pairs and are added before drawing. The bitmap is erased white first, so
     * any pixel the shape leaves alone reads Color.WHITE.
     */
    private static Bitmap draw(Shape shape, float... points) {
        for (int i = 0; i < points.length; i += 2) {
            shape.addPoint(points[i], points[i + 1]);
        }
        Bitmap bitmap = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.WHITE);
        shape.draw(new Canvas(bitmap));
        return bitmap;
    }
}
