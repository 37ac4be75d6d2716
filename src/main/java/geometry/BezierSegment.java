/*
 * Holds the four points of one cubic segment in order and hands each back unchanged; the
 * constructor accepts them as given, nulls included.
 */
package geometry;

/**
 * One cubic Bezier segment: start, two control points and end.
 */
public final class BezierSegment {
    private final Point2 start;
    private final Point2 control1;
    private final Point2 control2;
    private final Point2 end;

    public BezierSegment(Point2 start, Point2 control1, Point2 control2, Point2 end) {
        this.start = start;
        this.control1 = control1;
        this.control2 = control2;
        this.end = end;
    }

    public Point2 getStart() {
        return start;
    }

    public Point2 getControl1() {
        return control1;
    }

    public Point2 getControl2() {
        return control2;
    }

    public Point2 getEnd() {
        return end;
    }
}
