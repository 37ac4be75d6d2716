package app.shape;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;

/**
 * 图形的基础类
 */
abstract public class Shape {

    /**
     * Null until setMatrix is called; no constructor in this class sets it.
     */
    private Matrix matrix;

    public abstract void draw(Canvas canvas);
    public abstract void addPoint(float x, float y);

    /**
     * Draws at scale times the stored coordinates, stroke widths included. Shapes are stored in
     * display pixels, so the full-size output draws them at the image-to-display ratio.
     */
    public void draw(Canvas canvas, float scale) {
        canvas.save();
        canvas.scale(scale, scale);
        draw(canvas);
        canvas.restore();
    }

    private Rect bounds;

    /**
     * Returns the stored reference itself, so changes made by the caller show up in this shape.
     */
    public final Rect getBounds() {
        return bounds;
    }

    public final void setBounds(Rect bounds) {
        this.bounds = bounds;
    }

    public final Matrix getMatrix() {
        return matrix;
    }

    public final void setMatrix(Matrix matrix) {
        this.matrix = matrix;
    }
}
