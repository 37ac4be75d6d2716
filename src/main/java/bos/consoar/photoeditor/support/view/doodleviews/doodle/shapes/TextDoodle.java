/*
 * Draws the current text with its baseline starting at the down point, in the given colour. The
 * size comes later through setTextSize. The stroke width is unused, and addPoint ignores moves, so
 * the text stays where it was placed.
 */
package bos.consoar.photoeditor.support.view.doodleviews.doodle.shapes;

import android.graphics.Canvas;
import android.graphics.Paint;

import app.shape.Shape;

/**
 * 文字：画在按下的点上。
 */
public class TextDoodle extends Shape {
	private final float x, y;
	/**
	 * Starts empty, so draw has a string before any input arrives.
	 */
	private String text = "";
	private final Paint paint = new Paint();

	public TextDoodle(float x, float y, int strokeWidth, int color) {
		this.x = x;
		this.y = y;
		paint.setAntiAlias(true);
		paint.setColor(color);
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public void setTextSize(int size) {
		paint.setTextSize(size);
	}

	@Override
	public void draw(Canvas canvas) {
		canvas.drawText(text, x, y, paint);
	}

	@Override
	public void addPoint(float x, float y) {
	}
}
