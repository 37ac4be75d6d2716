/*
 * Straight segment from the fixed down point to the last point passed to addPoint, drawn with
 * round caps and joins. The fields are protected so ArrowDoodle can read the ends and the paint.
 */
package bos.consoar.photoeditor.support.view.doodleviews.doodle.shapes;

import android.graphics.Canvas;
import android.graphics.Paint;

import app.shape.Shape;

/**
 * 直线：从按下的点到手指当前的位置。
 */
public class LineDoodle extends Shape {
	protected final float startX, startY;
	protected float endX, endY;
	protected final Paint paint = new Paint();

	public LineDoodle(float x, float y, int strokeWidth, int color) {
		// The end starts on the start and stays there until the first addPoint.
		startX = endX = x;
		startY = endY = y;
		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeCap(Paint.Cap.ROUND);
		paint.setStrokeJoin(Paint.Join.ROUND);
		paint.setStrokeWidth(strokeWidth);
		paint.setColor(color);
	}

	@Override
	public void draw(Canvas canvas) {
		canvas.drawLine(startX, startY, endX, endY, paint);
	}

	@Override
	public void addPoint(float x, float y) {
		// Only the latest point is kept; earlier moves are dropped.
		endX = x;
		endY = y;
	}
}
