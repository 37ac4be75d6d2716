/*
 * A source-image stroke under another class name; the colour argument is dropped.
 */
package bos.consoar.photoeditor.support.view.doodleviews.doodle.shapes;

/**
 * 马赛克笔刷。
 */
public class MosaicDoodle extends SourceStrokeDoodle {
	public MosaicDoodle(float x, float y, int strokeWidth, int color) {
		super(x, y, strokeWidth);
	}
}
