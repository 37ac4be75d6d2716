/*
 * Rectangle outline from the press point to the latest addPoint position: the start corner is
 * fixed at construction, addPoint overwrites only the end corner, and draw strokes the edges with
 * the given colour and width.
 */
package app.shape;

import android.graphics.Canvas;
import android.graphics.Paint;

public final class OutlinedRect extends Shape {

    private int strokeWidth;
    private int color;

    private Paint paint;

    private float startX;
    private float startY;

    private float endX;
    private float endY;

    public OutlinedRect(float x, float y, int strokeWidth, int color) {

        startX = x;
        startY = y;
        endX = x;
        endY = y;

        this.strokeWidth = strokeWidth;
        this.color = color;

        initPaint();
    }

    private void initPaint() {

        paint = new Paint();

        paint.setAntiAlias(true);
        paint.setAlpha(254);
        // STROKE style draws only the edges, with strokeWidth as their thickness in canvas units.
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(color);
        paint.setStrokeWidth(strokeWidth);
    }

    @Override
    public void draw(final Canvas canvas) {
        canvas.drawRect(startX, startY, endX, endY, paint);
    }

    @Override
    public void addPoint(float x, float y) {

        endX = x;
        endY = y;
    }
}
