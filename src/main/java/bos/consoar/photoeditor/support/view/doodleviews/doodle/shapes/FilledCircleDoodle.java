/*
 * Keeps CircleDoodle's centre and radius rules, with the paint switched from stroke to fill after
 * the parent has set it up.
 */
package bos.consoar.photoeditor.support.view.doodleviews.doodle.shapes;

import android.graphics.Paint;

/**
 * 实心圆。
 */
public class FilledCircleDoodle extends CircleDoodle {
	public FilledCircleDoodle(float x, float y, int strokeWidth, int color) {
		super(x, y, strokeWidth, color);
		paint.setStyle(Paint.Style.FILL);
	}
}
