/*
 * Filled five-pointed star centred on the press point and sized by dragging: addPoint records the
 * latest position, and each draw rebuilds the star path from the current horizontal drag distance
 * and paints it.
 */
package app.shape;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

public final class StarShape extends Shape {

    private int radius;
    private int color;

    private Paint paint;

    private float startX;
    private float startY;

    private float endX;
    private float endY;

    public StarShape(float x, float y, int radius, int color) {

        startX = x;
        startY = y;
        endX = x;
        endY = y;

        this.radius = radius;
        this.color = color;

        initPaint();
    }

    private Path buildStarPath(){

        Path path = new Path();

        // outer radius follows the horizontal drag distance, inner radius also scales with the given radius
        final float r1 = Math.abs(endX-startX);
        // Example: radius 10 and a 100-pixel drag give outer 100 and inner 10*100/40*0.6 = 15.
        final float r2 = radius * r1 / 40f * 0.6f;

        // Vertices are placed around the origin with y negated, since screen y grows downward;
        // outer points sit at 18, 90, 162, 234 and 306 degrees, and each inner point sits 36
        // degrees after its outer point.
        path.moveTo((float) (r1 * Math.cos(Math.PI * (18 / 180f))), (float) (-r1 * Math.sin(Math.PI * (18 / 180f))));

        for (int i = 0; i < 5; i++) {


            final int a = (i * 72);

            //one point on the outer circle
            path.lineTo((float) (r1 * Math.cos(Math.PI * ((a + 18) / 180f))), (float) (-r1 * Math.sin(Math.PI * ((a + 18) / 180f))));

            //and one on the inner circle between the two arms of the star
            path.lineTo((float) (r2 * Math.cos(Math.PI * ((a + 54) / 180f))), (float) (-r2 * Math.sin(Math.PI * ((a + 54) / 180f))));

        }


        // The path is offset only after all vertices are placed, so the press point becomes the
        // star's centre.
        path.offset(startX, startY);

        path.close();

        return path;
    }

    private void initPaint() {

        paint = new Paint();

        paint.setAntiAlias(true);
        paint.setAlpha(255);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(color);
        paint.setStrokeWidth(radius);
    }

    @Override
    public void draw(final Canvas canvas) {

        final Path path = buildStarPath();


        canvas.drawPath(path, paint);
    }

    @Override
    public void addPoint(float x, float y) {

        endX = x;
        endY = y;
    }
}
