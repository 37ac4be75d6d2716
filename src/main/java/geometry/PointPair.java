package geometry;

/**
 * Two points, such as the incoming and outgoing control points around a stroke point.
 */
public final class PointPair {
    private final Point2 first;
    private final Point2 second;

    /**
     * Order matters. Both points are kept as given and not checked for null.
     */
    public PointPair(Point2 first, Point2 second) {
        this.first = first;
        this.second = second;
    }

    public Point2 getFirst() {
        return first;
    }

    public Point2 getSecond() {
        return second;
    }
}
