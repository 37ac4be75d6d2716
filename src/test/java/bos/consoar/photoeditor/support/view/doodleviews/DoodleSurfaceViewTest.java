/*
 * Drives the doodle screen through DoodleScreen touches, with points given in display-bitmap
 * pixels, and reads results back from the display bitmap. The tests cover each drawing tool, the
 * mosaic and blur brushes, the text tool, undo and redo across a crop, touch mapping after a crop,
 * drag and pinch outside edit mode, and the full-size export. Each test starts from a newly opened
 * screen with red as the colour. Pixels left alone on the black left half therefore read
 * Color.BLACK.
 */
package bos.consoar.photoeditor.support.view.doodleviews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import bos.consoar.photoeditor.support.view.doodleviews.DoodleSurfaceView.ShapeType;
import bos.consoar.photoeditor.support.view.doodleviews.doodle.geometry.Coordinate;

/**
 * The doodle screen on a 640x400 photo, black left of 336 and white right of it, shown in a
 * 320x470 view as a 320x200 bitmap (baseScale 2). Points are display-bitmap pixels.
 */
@RunWith(RobolectricTestRunner.class)
public class DoodleSurfaceViewTest {
	private DoodleScreen screen;
	private DoodleSurfaceView view;

	@Before
	public void open() throws Exception {
		// The 640x400 photo is shown as 320x200, so its black-white edge at x 336 falls at display
		// x 168.
		screen = new DoodleScreen(DoodleScreen.halfBlackPng());
		view = screen.view;
		view.setColor(Color.RED);
	}

	@Test
	public void freehandPathAndTapDotTakeColorAndSize() {
		// The string form sets the same colour as Color.GREEN, opaque 0xFF00FF00.
		view.setColor("#00FF00");
		view.setSize(6);
		// One move draws the whole way from the press point.
		screen.stroke(20, 20, 100, 20);
		assertEquals(Color.GREEN, screen.pixel(24, 20));
		assertEquals(Color.GREEN, screen.pixel(96, 20));
		view.setColor(Color.BLUE);
		view.setSize(10);
		// A stroke with one point is a down and an up at 100,100 with no move, so it draws a dot.
		// At size 10, 3 px from the centre is blue and 7 px is still black.
		screen.stroke(100, 100);
		assertEquals(Color.BLUE, screen.pixel(103, 100));
		assertEquals(Color.BLACK, screen.pixel(107, 100));
	}

	@Test
	public void eachToolDrawsItsShape() {
		view.setSize(4);
		// tool, gesture, pixels drawn, pixels left alone
		Object[][] cases = {
				{ShapeType.Point, new float[]{80, 80}, new int[]{80, 80}, new int[]{85, 80}},
				{ShapeType.Line, new float[]{40, 40, 120, 120}, new int[]{80, 80}, new int[]{80, 40}},
				{ShapeType.Rect, new float[]{40, 40, 120, 120}, new int[]{40, 80}, new int[]{80, 80}},
				{ShapeType.FilledRect, new float[]{40, 40, 120, 120}, new int[]{80, 80}, new int[]{130, 80}},
				{ShapeType.Circle, new float[]{80, 80, 120, 80}, new int[]{119, 80}, new int[]{80, 80}},
				{ShapeType.FilledCircle, new float[]{80, 80, 120, 80}, new int[]{80, 80}, new int[]{125, 80}},
				{ShapeType.Arrow, new float[]{40, 80, 120, 80}, new int[]{80, 80, 108, 73, 108, 86}, new int[]{80, 73}},
		};
		// Each case is undone after its checks, so the next tool draws on the bare image. undo()
		// returning true also shows that the gesture was recorded as a doodle.
		for (Object[] c : cases) {
			view.setType((ShapeType) c[0]);
			screen.stroke((float[]) c[1]);
			// Circle and FilledCircle take 80,80 as the centre and 120,80 on the rim, a radius of
			// 40. For Arrow, the extra points 108,73 and 108,86 lie on the head, 12 px back from
			// the tip at 120,80.
			int[] on = (int[]) c[2];
			for (int i = 0; i < on.length; i += 2) {
				assertEquals(c[0] + " at " + on[i], Color.RED, screen.pixel(on[i], on[i + 1]));
			}
			int[] off = (int[]) c[3];
			// Only the first off pair is checked; for Arrow, 80,73 sits beside the shaft.
			assertEquals(c[0] + " off", Color.BLACK, screen.pixel(off[0], off[1]));
			assertTrue(view.undo());
		}
	}

	@Test
	public void mosaicAndBlurBrushesShowTheirEffectAfterLifting() {
		view.setType(ShapeType.Mosaic);
		view.setSize(20);
		// The drag runs from the white half at x 200 into the black half across the edge at 168.
		screen.touch(MotionEvent.ACTION_DOWN, 200, 100);
		screen.touch(MotionEvent.ACTION_MOVE, 175, 100);
		screen.touch(MotionEvent.ACTION_MOVE, 150, 100);
		// Dragging shows only the cursor ring around the finger.
		assertEquals(Color.WHITE, screen.pixel(130, 100));
		assertEquals(Color.BLACK, screen.pixel(164, 100));
		screen.touch(MotionEvent.ACTION_UP, 150, 100);
		// Once lifted, the ring is gone and 130 shows black again.
		assertEquals(Color.BLACK, screen.pixel(130, 100));
		// The 16 px block from 160 is half black, half white.
		int red = Color.red(screen.pixel(164, 100));
		assertTrue(red > 100 && red < 160);
		// Changing the block size redraws the effect. The 4 px block 164 to 167 lies wholly in
		// black.
		view.setMosaicSize(4);
		assertEquals(Color.BLACK, screen.pixel(164, 100));

		assertTrue(view.undo());
		view.setType(ShapeType.Blur);
		// The stroke is 200, 175, 150. Blur brings white into 164, and setBlurRange(1) narrows the
		// blur until 164, 4 px from the edge, is pure black again.
		screen.stroke(200, 100, 175, 100, 150, 100);
		assertTrue(Color.red(screen.pixel(164, 100)) > 30);
		view.setBlurRange(1);
		assertEquals(Color.BLACK, screen.pixel(164, 100));
	}

	@Test
	public void textToolTypesOnTheImageAndDropsAnEmptyText() {
		// A Font tap opens the activity's text input. Typed text is drawn red onto the image, and
		// a larger font size turns more pixels in the probed area red.
		view.setType(ShapeType.Font);
		screen.stroke(40, 120);
		DoodleEditText input = screen.activity.textInput;
		assertEquals(View.VISIBLE, input.getVisibility());
		input.setText("WW");
		int small = redPixels(new Rect(30, 40, 160, 125));
		assertTrue(small > 0);
		view.setFontSize(30);
		assertTrue(redPixels(new Rect(30, 40, 160, 125)) > small);
		// The Done action closes the input and keeps the text.
		input.onEditorAction(EditorInfo.IME_ACTION_DONE);
		assertEquals(View.GONE, input.getVisibility());

		// This tap opens a second text that is left empty when the tool changes. Only two undos
		// then succeed: the point and the WW text.
		screen.stroke(100, 150);
		view.setType(ShapeType.Point);
		screen.stroke(20, 20);
		// Left: the text and the point, not the empty text between them.
		assertTrue(view.undo());
		assertTrue(view.undo());
		assertFalse(view.undo());

		// An empty text that was undone takes no other doodle with it.
		screen.stroke(20, 20);
		view.setType(ShapeType.Font);
		screen.stroke(100, 150);
		assertTrue(view.undo());
		view.setType(ShapeType.Point);
		screen.stroke(60, 60);
		assertEquals(Color.RED, screen.pixel(20, 20));
	}

	@Test
	public void undoAndRedoTakeACropAlong() {
		view.setType(ShapeType.FilledRect);
		screen.stroke(20, 20, 60, 60);
		// Cropping 10..110 of the 320x200 display leaves it 100 wide. Cropped pixel 20,20 is
		// whole-image 30,30, inside the rectangle drawn from 20 to 60.
		view.addCrop(new Rect(0, 0, 320, 200), new Rect(10, 10, 110, 110));
		assertEquals(100, screen.view.getDisplayBitmapWithOutRender().getWidth());
		assertEquals(Color.RED, screen.pixel(20, 20));
		// Undo removes the crop first and then the rectangle; redo brings them back in the order
		// they were made.
		assertTrue(view.undo());
		assertEquals(320, view.getDisplayBitmapWithOutRender().getWidth());
		assertTrue(view.undo());
		assertEquals(Color.BLACK, screen.pixel(30, 30));
		assertTrue(view.redo());
		assertEquals(Color.RED, screen.pixel(30, 30));
		assertTrue(view.redo());
		assertEquals(100, view.getDisplayBitmapWithOutRender().getWidth());
		assertFalse(view.redo());
	}

	@Test
	public void touchesAfterACropLandInTheUncroppedImage() {
		view.addCrop(new Rect(0, 0, 320, 200), new Rect(80, 50, 240, 150));
		view.setType(ShapeType.Point);
		view.setSize(6);
		screen.stroke(80, 50);
		assertEquals(160, view.getDisplayBitmapWithOutRender().getWidth());
		// Stored at 160, 100 of the whole image, which the crop from 80, 50 shows at 80, 50.
		assertEquals(Color.RED, screen.pixel(80, 50));
		assertEquals(Color.BLACK, screen.pixel(1, 1));
		// The text box opens where the cropped image is touched.
		view.setType(ShapeType.Font);
		screen.stroke(40, 30);
		// The text input's x in the view must match the screen point of display 40,30, within 2
		// px.
		assertEquals(view.toScreenPoint(new Coordinate(40, 30)).x, screen.activity.textInput.getX(), 2);
	}

	@Test
	public void dragAndPinchMoveTheShownPartOutsideEditMode() {
		// Two fingers 100 px apart around the view centre at 160,235 spread to 200 apart, doubling
		// the zoom.
		view.setEditModeEnabled(false);
		fingers(MotionEvent.ACTION_DOWN, 110, 235);
		fingers(MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 110, 235, 210, 235);
		fingers(MotionEvent.ACTION_MOVE, 60, 235, 260, 235);
		fingers(MotionEvent.ACTION_POINTER_UP | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 60, 235, 260, 235);
		fingers(MotionEvent.ACTION_UP, 60, 235);
		// Zoom 2 shows bitmap x 80 to 240 across the 320 px view.
		assertEquals(160, view.toScreenPoint(new Coordinate(160, 100)).x, 0);
		assertEquals(-160, view.toScreenPoint(new Coordinate(0, 100)).x, 0);
		// A one-finger drag of 100 px moves display x 160 from screen 160 to 260.
		fingers(MotionEvent.ACTION_DOWN, 100, 235);
		fingers(MotionEvent.ACTION_MOVE, 200, 235);
		assertEquals(260, view.toScreenPoint(new Coordinate(160, 100)).x, 0);
		// A drag past the bitmap's edge stops at it.
		fingers(MotionEvent.ACTION_MOVE, 400, 235);
		fingers(MotionEvent.ACTION_UP, 400, 235);
		assertEquals(0, view.toScreenPoint(new Coordinate(0, 100)).x, 0);
	}

	@Test
	public void originalBitmapIsFullSizeWithDoodlesScaledAndCropsApplied() {
		view.setType(ShapeType.FilledRect);
		screen.stroke(20, 20, 60, 60);
		// Scaled by baseScale 2, the 160x100 crop from 10,10 becomes a 320x200 crop from 20,20 of
		// the full-size image.
		view.addCrop(new Rect(0, 0, 320, 200), new Rect(10, 10, 170, 110));
		Bitmap out = view.getOriginalBitmap();
		assertEquals(320, out.getWidth());
		assertEquals(200, out.getHeight());
		// 20..60 on display is 40..120 at full size, 20..100 after the crop from 20.
		assertEquals(Color.RED, out.getPixel(22, 22));
		assertEquals(Color.RED, out.getPixel(98, 98));
		// 103 is past the rectangle's far edge at 100.
		assertNotEquals(Color.RED, out.getPixel(103, 103));
	}

	/**
	 * Only strongly red pixels count, red above 128 and green below 100, so black, white and
	 * green-tinged blends are excluded.
	 */
	private int redPixels(Rect area) {
		int count = 0;
		for (int y = area.top; y < area.bottom; y++) {
			for (int x = area.left; x < area.right; x++) {
				int pixel = screen.pixel(x, y);
				count += Color.red(pixel) > 128 && Color.green(pixel) < 100 ? 1 : 0;
			}
		}
		return count;
	}

	/** Fingers at view points x0, y0, x1, y1 ... */
	private void fingers(int action, float... xy) {
		// Pointer ids equal their indices. A pointer-down or pointer-up for index 1 carries that
		// index in the action's upper bits.
		int n = xy.length / 2;
		MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[n];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
		for (int i = 0; i < n; i++) {
			properties[i] = new MotionEvent.PointerProperties();
			properties[i].id = i;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = xy[2 * i];
			coords[i].y = xy[2 * i + 1];
		}
		// Pressure and size are 1; meta state, button state, precision, device, edge and source
		// flags are 0.
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, n, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0));
	}
}
