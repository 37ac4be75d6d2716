/*
 * Checks RectFit's frame geometry against a 100x100 window: centring, fitting, clamping and
 * margins. Results come back either by changing the frame in place or as a Transform of x, y and
 * scale. It also checks that Dp rounds converted sizes at xxhdpi and that ImageLog writes debug
 * entries under a prefixed tag and throws on a null message.
 */
package imageeditor.geometry;

import static org.junit.Assert.assertEquals;

import android.graphics.RectF;
import android.util.Log;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import ui.crop.Transform;

@RunWith(RobolectricTestRunner.class)
public class GeometryTest {
    private final RectFit fit = RectFit.INSTANCE;
    private final RectF win = new RectF(0, 0, 100, 100);

    @Test
    public void centerFrameMovesTheFrameOntoTheWindowCentre() {
        RectF frame = new RectF(0, 0, 20, 10);
        fit.centerFrame(win, frame);
        // A 20x10 frame centred on 50,50 spans 40..60 by 45..55.
        assertEquals(new RectF(40, 45, 60, 55), frame);
    }

    @Test
    public void fitFrameCoversTheWindow() {
        assertTransform(0, 0, 1, fit.fitFrame(win, new RectF(win)));
        // Scale 4 is the least that makes the 25-high frame reach the window's height of 100.
        assertTransform(25, 37.5f, 4, fit.fitFrame(win, new RectF(0, 0, 50, 25)));
    }

    @Test
    public void clampFrameLeavesNoGap() {
        assertTransform(0, 0, 1, fit.clampFrame(win, new RectF(-10, -10, 110, 110), 0, 0));
        // A frame shifted 20 right leaves a 20 px gap on the left, which is closed by x -20 at
        // scale 1.
        assertTransform(-20, 0, 1, fit.clampFrame(win, new RectF(20, 0, 120, 100), 0, 0));
        assertTransform(0, 0, 2, fit.clampFrame(win, new RectF(0, 0, 50, 50), 0, 0));
    }

    @Test
    public void marginsShrinkAndCentreTheFrame() {
        RectF frame = new RectF(0, 0, 50, 50);
        // Margin 10 leaves 180x80 of the 200x100 window. The square fits at 80x80 and is centred
        // horizontally, from 60 to 140.
        fit.fitUniformMargin(new RectF(0, 0, 200, 100), frame, 10);
        assertEquals(new RectF(60, 10, 140, 90), frame);
        // Side margins wider than the window are dropped; top and bottom stay.
        frame.set(0, 0, 50, 50);
        fit.fitWithMargins(win, frame, 60, 10, 60, 10);
        assertEquals(new RectF(10, 10, 90, 90), frame);
        frame.set(0, 0, 50, 50);
        // An empty window leaves the frame unchanged.
        fit.fitWithMargins(new RectF(), frame, 0, 0, 0, 0);
        assertEquals(new RectF(0, 0, 50, 50), frame);
    }

    @Test
    public void clampToWindowScalesUpASmallFrameAndCentresIt() {
        // The 20x10 frame scales 5 times to 100x50, the window's width, and moves down 25 to sit
        // centred.
        assertTransform(0, 25, 5, fit.clampToWindow(win, new RectF(0, 0, 20, 10), 0, 0));
        assertTransform(-20, 0, 1, fit.clampToWindow(win, new RectF(20, 0, 120, 100), 0, 0));
    }

    @Test
    public void clampToWindowForcedAlsoShrinks() {
        RectF big = new RectF(0, 0, 200, 200);
        assertTransform(0, 0, 1, fit.clampToWindowForced(win, big, false));
        assertTransform(-50, -50, 0.5f, fit.clampToWindowForced(win, big, true));
    }

    @Test
    @Config(qualifiers = "xxhdpi")
    public void dpAndSpRoundToPixels() {
        // xxhdpi density is 3, so 10.2 dp is 30.6 px and rounds to 31. 10 sp gives 30 at the
        // default font scale.
        assertEquals(31, Dp.INSTANCE.dpToPx(10.2f));
        assertEquals(30, Dp.INSTANCE.spToPx(10));
    }

    @Test
    public void imageLogWritesUnderItsPrefix() {
        ImageLog.INSTANCE.log("Crop", "done");
        assertEquals("done", ShadowLog.getLogsForTag("[RongLog][ImageEditor]Crop").get(0).msg);
        assertEquals(Log.DEBUG, ShadowLog.getLogsForTag("[RongLog][ImageEditor]Crop").get(0).type);
    }

    @Test(expected = NullPointerException.class)
    public void imageLogRefusesANullMessage() {
        ImageLog.INSTANCE.log("Crop", null);
    }

    private static void assertTransform(float x, float y, float scale, Transform transform) {
        assertEquals(x, transform.getX(), 0.001f);
        assertEquals(y, transform.getY(), 0.001f);
        assertEquals(scale, transform.getScale(), 0.001f);
    }
}
