/*
 * A source-image stroke under another class name; the colour argument is dropped.
 */
package bos.consoar.photoeditor.support.view.doodleviews.doodle.shapes;

/**
 * 模糊笔刷。
 */
public class BlurDoodle extends SourceStrokeDoodle {
	public BlurDoodle(float x, float y, int strokeWidth, int color) {
		super(x, y, strokeWidth);
	}
}
