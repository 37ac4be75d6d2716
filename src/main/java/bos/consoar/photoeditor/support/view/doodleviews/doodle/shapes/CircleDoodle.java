/*
 * Outline circle whose centre stays on the down point and whose radius follows the latest point
 * passed to addPoint.
 */
package bos.consoar.photoeditor.support.view.doodleviews.doodle.shapes;

import android.graphics.Canvas;
import android.graphics.Paint;

import app.shape.Shape;

/**
 * 圆：圆心是按下的点，半径是到手指的距离。
 */
public class CircleDoodle extends Shape {
	private final float centerX, centerY;
	/**
	 * Stays 0 until the first addPoint.
	 */
	private float radius;
	/**
	 * Protected so FilledCircleDoodle can switch the style to fill after this constructor sets it.
	 */
	protected final Paint paint = new Paint();

	public CircleDoodle(float x, float y, int strokeWidth, int color) {
		centerX = x;
		centerY = y;
		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(strokeWidth);
		paint.setColor(color);
	}

	@Override
	public void draw(Canvas canvas) {
		canvas.drawCircle(centerX, centerY, radius, paint);
	}

	@Override
	public void addPoint(float x, float y) {
		// Each call replaces the radius, so only the last point counts: a centre at (0,0) and a
		// point at (3,4) give radius 5.
		radius = (float) Math.hypot(x - centerX, y - centerY);
	}
}
