/*
 * Builds a polyline from the down point and each added point. It paints that polyline with a
 * clamped BitmapShader over the source bitmap instead of a colour, so the stroke shows the
 * source's pixels at the same canvas positions. The source comes from setSourceBitmap, and each
 * draw builds its shader from whatever is set at that moment.
 */
package bos.consoar.photoeditor.support.view.doodleviews.doodle.shapes;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Shader;

import app.shape.Shape;

/**
 * 笔刷：沿路径显示 setSourceBitmap 给出的图像（马赛克图或模糊图）。
 */
abstract class SourceStrokeDoodle extends Shape {
	private final Path path = new Path();
	private final int strokeWidth;
	private final Paint paint = new Paint();
	/**
	 * Null until setSourceBitmap is called.
	 */
	private Bitmap sourceBitmap;

	SourceStrokeDoodle(float x, float y, int strokeWidth) {
		this.strokeWidth = strokeWidth;
		path.moveTo(x, y);
		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeCap(Paint.Cap.ROUND);
		paint.setStrokeJoin(Paint.Join.ROUND);
	}

	public void setSourceBitmap(Bitmap sourceBitmap) {
		this.sourceBitmap = sourceBitmap;
	}

	@Override
	public void draw(Canvas canvas) {
		// Plain drawing is the scale-1 case of the scaled draw.
		draw(canvas, 1.0f);
	}

	/**
	 * The path and the stroke width scale, the source does not: at output scale the view hands
	 * over a source of the output's size.
	 */
	@Override
	public void draw(Canvas canvas, float scale) {
		// The stored path is transformed into a fresh one, so repeated draws at different scales
		// never compound: scale 2 maps (10,5) to (20,10) each time.
		Path scaled = new Path();
		Matrix matrix = new Matrix();
		matrix.setScale(scale, scale);
		path.transform(matrix, scaled);
		paint.setStrokeWidth(strokeWidth * scale);
		// CLAMP repeats the source's edge pixels under any part of the stroke outside its bounds.
		// Because a new shader is built on every draw, a source replaced between draws is picked
		// up.
		paint.setShader(new BitmapShader(sourceBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
		canvas.drawPath(scaled, paint);
	}

	@Override
	public void addPoint(float x, float y) {
		// Each point adds a straight segment from the previous one.
		path.lineTo(x, y);
	}
}
