package ui.crop;

/**
 * A move by x and y, a scale and a rotation, as RectFit computes them for a frame.
 */
public final class Transform {
    private float x;
    private float y;
    private float scale;
    private float rotate;

    /**
     * Mutable: the setters change this instance, so a Transform shared between holders changes for
     * all of them.
     */
    public Transform(float x, float y, float scale, float rotate) {
        this.x = x;
        this.y = y;
        this.scale = scale;
        this.rotate = rotate;
    }

    public float getX() {
        return x;
    }

    public void setX(float x) {
        this.x = x;
    }

    public float getY() {
        return y;
    }

    public void setY(float y) {
        this.y = y;
    }

    public float getScale() {
        return scale;
    }

    public void setScale(float scale) {
        this.scale = scale;
    }
}
