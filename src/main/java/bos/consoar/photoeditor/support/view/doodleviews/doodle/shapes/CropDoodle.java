/*
 * Only carries two rects through its getters: the image bounds before cropping and the crop area.
 * draw and addPoint are empty, so it never changes the canvas.
 */
package bos.consoar.photoeditor.support.view.doodleviews.doodle.shapes;

import android.graphics.Canvas;
import android.graphics.Rect;

import app.shape.Shape;

/**
 * 裁剪记录：裁剪前的图像范围和裁剪范围。视图按它裁剪，它自己不绘制。
 */
public class CropDoodle extends Shape {
	private final Rect originalRect;
	private final Rect cropRect;

	/**
	 * The rects are kept by reference, so a caller changing them later changes what the getters
	 * return.
	 */
	public CropDoodle(Rect originalRect, Rect cropRect) {
		this.originalRect = originalRect;
		this.cropRect = cropRect;
	}

	public Rect getOriginalRect() {
		return originalRect;
	}

	public Rect getCropRect() {
		return cropRect;
	}

	@Override
	public void draw(Canvas canvas) {
	}

	@Override
	public void addPoint(float x, float y) {
	}
}
