/*
 * Filled dot whose diameter is the stroke width. It moves to each point passed to addPoint instead
 * of leaving a trail.
 */
package bos.consoar.photoeditor.support.view.doodleviews.doodle.shapes;

import android.graphics.Canvas;
import android.graphics.Paint;

import app.shape.Shape;

/**
 * 圆点：以画笔粗细为直径，跟随手指移动。
 */
public class PointDoodle extends Shape {
	private float x, y;
	private final int strokeWidth;
	private final Paint paint = new Paint();

	public PointDoodle(float x, float y, int strokeWidth, int color) {
		this.x = x;
		this.y = y;
		this.strokeWidth = strokeWidth;
		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(color);
	}

	@Override
	public void draw(Canvas canvas) {
		// Dividing by 2.0f keeps odd widths exact: width 5 gives radius 2.5, not 2.
		canvas.drawCircle(x, y, strokeWidth / 2.0f, paint);
	}

	@Override
	public void addPoint(float x, float y) {
		this.x = x;
		this.y = y;
	}
}
