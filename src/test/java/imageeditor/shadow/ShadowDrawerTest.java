/*
 * Draws ShadowDrawer's shadows onto a transparent 100x100 bitmap with an identity matrix and tests
 * where pixels gain alpha. A positive sweep grows the arc rect outward by the shadow size and
 * shades just outside the wedge. A negative sweep keeps the rect and darkens the swept quarter
 * towards its rim. The edge shadow rises from clear at the top row to dark near the edge.
 */
package imageeditor.shadow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.RectF;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ShadowDrawerTest {
    private final Bitmap bitmap = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
    private final Canvas canvas = new Canvas(bitmap);
    private final ShadowDrawer drawer = new ShadowDrawer();

    @Test
    public void arcShadowFadesOutsideTheWedge() {
        RectF arc = new RectF(20, 20, 80, 80);
        drawer.drawArcShadow(canvas, new Matrix(), arc, 10, 0, 90);
        // The arc rect is grown in place by the shadow size, 10 on every side.
        assertEquals(new RectF(10, 10, 90, 90), arc);
        // Radius 32 at 45 degrees is just outside the wedge: dark; inside it, and in another
        // quarter, nothing.
        assertTrue(alpha(72, 72) > 40);
        assertTrue(alpha(77, 77) < alpha(72, 72));
        assertEquals(0, alpha(64, 64));
        assertEquals(0, alpha(27, 27));
    }

    @Test
    public void strokeShadowDarkensTowardsTheRim() {
        RectF arc = new RectF(20, 20, 80, 80);
        drawer.drawArcShadow(canvas, new Matrix(), arc, 10, 0, -90);
        assertEquals(new RectF(20, 20, 80, 80), arc);
        // 69,30 is about 28 px from the centre, near the rim of the quarter that a -90 sweep from
        // 0 covers. 57,43, about 10 px out, and 69,69 in another quarter stay clear.
        assertTrue(alpha(69, 30) > 40);
        assertEquals(0, alpha(57, 43));
        assertEquals(0, alpha(69, 69));
    }

    @Test
    public void edgeShadowRisesAboveTheEdge() {
        drawer.setShadowColor(Color.RED);
        // The shadow colour keeps its red, green and blue, and the fill paint uses alpha 68.
        assertEquals(Color.argb(68, 255, 0, 0), drawer.getFillPaint().getColor());
        drawer.drawEdgeShadow(canvas, new Matrix(), new RectF(0, 20, 100, 30), 20);
        // Alpha is near 0 on the top row and above 55 at y 28, where the pixel is full red; below
        // the edge, at 35, nothing is drawn.
        assertTrue(alpha(50, 1) < 5);
        assertTrue(alpha(50, 28) > 55);
        assertEquals(255, Color.red(bitmap.getPixel(50, 28)));
        assertEquals(0, alpha(50, 35));
    }

    private int alpha(int x, int y) {
        return Color.alpha(bitmap.getPixel(x, y));
    }
}
