package bos.consoar.photoeditor.support.view.doodleviews;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.media.ExifInterface;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSurfaceView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.image.BitmapUtils;
import bos.consoar.photoeditor.R;
import bos.consoar.photoeditor.support.view.doodleviews.doodle.geometry.Coordinate;
import bos.consoar.photoeditor.ui.DoodleImageActivity;

/**
 * Test helper: opens DoodleImageActivity on an image file as the device does, surface callbacks
 * included, and touches its doodle view at display-bitmap points.
 */
public class DoodleScreen {
	public final DoodleImageActivity activity;
	public final DoodleSurfaceView view;

	public DoodleScreen(String imagePath) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), DoodleImageActivity.class)
				.putExtra(DoodleImageActivity.EXTRA_IMAGE_PATH, imagePath);
		activity = Robolectric.buildActivity(DoodleImageActivity.class, intent).setup().get();
		view = activity.findViewById(R.id.doodle_surface_view);
		// Android creates the surface, then sizes it; each step reaches every callback, the view's
		// first, since it registered first.
		ShadowSurfaceView.FakeSurfaceHolder holder = ((ShadowSurfaceView) Shadow.extract(view)).getFakeSurfaceHolder();
		// Reordering a copy leaves the holder's own callback list as it was.
		List<SurfaceHolder.Callback> callbacks = new ArrayList<>(holder.getCallbacks());
		callbacks.remove(view);
		callbacks.add(0, view);
		for (SurfaceHolder.Callback callback : callbacks) {
			callback.surfaceCreated(holder);
		}
		for (SurfaceHolder.Callback callback : callbacks) {
			// The surface size is the view's width and height as laid out by setup().
			callback.surfaceChanged(holder, PixelFormat.RGBA_8888, view.getWidth(), view.getHeight());
		}
	}

	/** Touches the view where the display bitmap point (x, y) is shown. */
	public void touch(int action, float x, float y) {
		// Mapping through the view's current transform keeps display-bitmap points right after a
		// zoom, pan or crop.
		Coordinate p = view.toScreenPoint(new Coordinate(x, y));
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, p.x, p.y, 0));
	}

	/** Down at the first point, moves through the others, up at the last. */
	public void stroke(float... xy) {
		touch(MotionEvent.ACTION_DOWN, xy[0], xy[1]);
		for (int i = 2; i < xy.length; i += 2) {
			touch(MotionEvent.ACTION_MOVE, xy[i], xy[i + 1]);
		}
		touch(MotionEvent.ACTION_UP, xy[xy.length - 2], xy[xy.length - 1]);
	}

	/**
	 * Reads the display bitmap itself, so x, y are display-bitmap pixels and not view pixels.
	 */
	public int pixel(int x, int y) {
		return view.getDisplayBitmapWithOutRender().getPixel(x, y);
	}

	/** A 640x400 PNG, black left of x=336 and white from there, the edge off the block grid. */
	public static String halfBlackPng() throws Exception {
		Bitmap bitmap = Bitmap.createBitmap(640, 400, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.WHITE);
		Paint paint = new Paint();
		// The default Paint is opaque black. At the half size shown, the edge falls at display
		// x=168, inside the 16 px block 160..175.
		new Canvas(bitmap).drawRect(0, 0, 336, 400, paint);
		return write(bitmap, Bitmap.CompressFormat.PNG, "half.png");
	}

	/** A 640x400 JPEG, grey with a red top-left quarter, stored with EXIF rotation 90. */
	public static String rotatedJpeg() throws Exception {
		Bitmap bitmap = Bitmap.createBitmap(640, 400, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.GRAY);
		Paint paint = new Paint();
		paint.setColor(Color.RED);
		new Canvas(bitmap).drawRect(0, 0, 320, 200, paint);
		String path = write(bitmap, Bitmap.CompressFormat.JPEG, "rotated.jpg");
		// The tag is set after compressing, so the pixels stay as stored and only the EXIF
		// orientation asks for the turn.
		ExifInterface exif = new ExifInterface(path);
		exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
		exif.saveAttributes();
		return path;
	}

	private static String write(Bitmap bitmap, Bitmap.CompressFormat format, String name) throws Exception {
		File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
		BitmapUtils.saveBitmap(file, bitmap, format, 95, true);
		return file.getPath();
	}
}
