/*
 * Value holder for an x and a y. It declares no equals, so two points with the same coordinates
 * compare by identity.
 */
package geometry;

/**
 * An immutable point in float coordinates.
 */
public final class Point2 {
    private final float x;
    private final float y;

    public Point2(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }
}
