/*
 * Fixed-size white ring that jumps to each point given to addPoint, so it follows the finger
 * without leaving a trail.
 */
package bos.consoar.photoeditor.support.view.doodleviews.doodle.shapes;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import app.shape.Shape;

/**
 * 拖动马赛克或模糊笔刷时跟随手指的圆环。
 */
public class Cursor extends Shape {
	/**
	 * Radius in canvas units, independent of any brush width.
	 */
	private static final float RADIUS = 20;
	private float x, y;
	private final Paint paint = new Paint();

	public Cursor(float x, float y) {
		this.x = x;
		this.y = y;
		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(3);
		paint.setColor(Color.WHITE);
	}

	@Override
	public void draw(Canvas canvas) {
		canvas.drawCircle(x, y, RADIUS, paint);
	}

	@Override
	public void addPoint(float x, float y) {
		this.x = x;
		this.y = y;
	}
}
