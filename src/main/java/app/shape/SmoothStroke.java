/*
 * Builds a freehand stroke as a single Android Path drawn with the given colour and width and with
 * rounded ends and corners. After the constructor moves the path to the press point, addPoint
 * appends a straight line for the first sample and afterwards a quadratic curve ending halfway to
 * each new sample. draw paints the path as it stands. appendPoint and controlPoints form a cubic
 * smoother over a sliding point window that emits one Bezier segment per added point once three
 * are held.
 */
package app.shape;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

import geometry.BezierSegment;
import geometry.Point2;
import geometry.PointPair;
import java.util.ArrayList;
import java.util.List;

public final class SmoothStroke extends Shape {

    private int strokeWidth;
    private int color;

    private Path path;
    private Paint paint;
    private List<Point2> points;

    public SmoothStroke(float x, float y, int strokeWidth, int color) {

        this.strokeWidth = strokeWidth;
        this.color = color;
        this.path = new Path();

        points = new ArrayList<>();

        path.moveTo(x, y);
        // With one point held, appendPoint only stores it and draws nothing.
        appendPoint(new Point2(x, y));

        initPaint();
    }



    private Point2 lastPoint;

    private void appendPoint(Point2 p) {

        points.add(p);
        if (points.size() > 2){

            if (points.size() == 3){
                points.add(0, points.get(0));
            }


            final PointPair control1 = controlPoints(points.get(0), points.get(1), points.get(2));
            final PointPair control2 = controlPoints(points.get(1), points.get(2), points.get(3));

            final Point2 c1 = control1.getSecond();
            final Point2 c2 = control2.getFirst();

            final BezierSegment c = new BezierSegment(points.get(1), c1, c2, points.get(2));

            final Point2 s = c.getStart();
            final Point2 e = c.getEnd();

            // Each cubic starts its own contour at the segment start instead of continuing from
            // the path's current point.
            path.moveTo(s.getX(), s.getY());

            path.cubicTo(
                    c.getControl1().getX(),
                    c.getControl1().getY(),
                    c.getControl2().getX(),
                    c.getControl2().getY(),
                    e.getX(),
                    e.getY());

            points.remove(0);
        }
    }



    /**
     * Computes a control pair for p2 from the midpoints of its two neighbouring segments,
     * translated so that the point dividing them at l2/(l1+l2) from mid2 falls on p2. A longer
     * neighbouring segment pushes its control point further out. Example p1=(0,0), p2=(10,0),
     * p3=(10,10): a=0.5, shift (2.5,-2.5), controls (7.5,-2.5) and (12.5,2.5).
     */
    private PointPair controlPoints(Point2 p1, Point2 p2, Point2 p3)  {
        // Calculate distance between previous and current point
        float dx1 = p1.getX() - p2.getX();
        float dy1 = p1.getY() - p2.getY();

        // Calculate distance between current and next point
        float dx2 = p2.getX() - p3.getX();
        float dy2 = p2.getY() - p3.getY();

        // Calculate mid-points of these lines
        Point2 mid1 = new Point2((p1.getX() + p2.getX()) / 2.0f, (p1.getY() + p2.getY()) / 2.0f);
        Point2 mid2 = new Point2((p2.getX() + p3.getX()) / 2.0f, (p2.getY() + p3.getY()) / 2.0f);

        // Now we need to find out how long these lines are
        float l1 = (float) Math.sqrt((dx1 * dx1) + (dy1 * dy1));
        float l2 = (float) Math.sqrt((dx2 * dx2) + (dy2 * dy2));

        // Ratio at which the tension point divides the line
        // between middlepoint2 and middlepoint1
        float a = l2 / (l1 + l2);

        // Create the tension point
        Point2 tension = new Point2(
                mid2.getX() + a * (mid1.getX() - mid2.getX()),
                mid2.getY() + a * (mid1.getY() - mid2.getY()));

        // Adjust the two control points
        float dx = p2.getX() - tension.getX();
        float dy = p2.getY() - tension.getY();

        return new PointPair(
                new Point2(mid1.getX() + dx, mid1.getY() + dy),
                new Point2(mid2.getX() + dx, mid2.getY() + dy)
        );
    }






    private void initPaint() {

        paint = new Paint();

        paint.setAntiAlias(true);
        paint.setDither(true);
        // setColor replaces all four ARGB channels, so the colour's own alpha overrides the 254
        // set here.
        paint.setAlpha(254);
        paint.setColor(color);
        paint.setStrokeWidth(strokeWidth);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
    }

    @Override
    public void draw(final Canvas canvas) {
        canvas.drawPath(path, paint);
    }

    @Override
    public void addPoint(float x, float y) {

        Point2 p = new Point2(x, y);


        // The first point joins the press point with a line.
        if (lastPoint == null){
            path.lineTo(x, y);
        } else {

            final float mX = (x + lastPoint.getX()) / 2;
            final float mY = (y + lastPoint.getY()) / 2;

            path.quadTo(lastPoint.getX(), lastPoint.getY(), mX, mY);
        }


        // Storing the raw point, not the midpoint, makes it the control point of the next
        // quadratic.
        lastPoint = p;
    }
}
