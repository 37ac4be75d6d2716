package bos.consoar.photoeditor.support.view.doodleviews.doodle.shapes;

import android.graphics.Canvas;
import android.graphics.Path;

/**
 * 箭头：一条直线，箭头在手指所在的一端。
 */
public class ArrowDoodle extends LineDoodle {
	private final Path path = new Path();

	public ArrowDoodle(float x, float y, int strokeWidth, int color) {
		super(x, y, strokeWidth, color);
	}

	@Override
	public void draw(Canvas canvas) {
		super.draw(canvas);
		// The two barbs are 30 degrees off the shaft, each a third of its length long but at
		// least three stroke widths.
		double angle = Math.atan2(endY - startY, endX - startX);
		float length = Math.max((float) Math.hypot(endX - startX, endY - startY) / 3,
				paint.getStrokeWidth() * 3);
		// rewind reuses the one path on every draw instead of allocating a new one.
		path.rewind();
		// Each barb runs back from the tip against the shaft direction, 30 degrees to either side.
		// A zero-length shaft has angle 0, so both barbs point left.
		path.moveTo(endX - length * (float) Math.cos(angle - Math.PI / 6),
				endY - length * (float) Math.sin(angle - Math.PI / 6));
		path.lineTo(endX, endY);
		path.lineTo(endX - length * (float) Math.cos(angle + Math.PI / 6),
				endY - length * (float) Math.sin(angle + Math.PI / 6));
		canvas.drawPath(path, paint);
	}
}
