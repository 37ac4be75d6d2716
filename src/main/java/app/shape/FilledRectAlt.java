/*
 * Filled rectangle spanning from the press point to the most recent addPoint position; the press
 * corner stays fixed, the other follows each call, and draw paints the area between them in the
 * given colour.
 */
package app.shape;

import android.graphics.Canvas;
import android.graphics.Paint;

public final class FilledRectAlt extends Shape {

    private int strokeWidth;
    private int color;

    private Paint paint;

    private float startX;
    private float startY;

    private float endX;
    private float endY;

    public FilledRectAlt(float x, float y, int strokeWidth, int color) {

        this.strokeWidth = strokeWidth;
        this.color = color;

        startX = x;
        startY = y;

        endX = x;
        endY = y;

        initPaint();
    }

    private void initPaint() {

        paint = new Paint();

        paint.setAntiAlias(true);
        paint.setAlpha(254);
        paint.setStyle(Paint.Style.FILL);
        // setColor writes the alpha channel too, so the colour's own alpha replaces the 254 above.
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
