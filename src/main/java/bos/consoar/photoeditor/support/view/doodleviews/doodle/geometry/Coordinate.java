package bos.consoar.photoeditor.support.view.doodleviews.doodle.geometry;

/**
 * A point on the view or on the display bitmap.
 */
public class Coordinate {
	/**
	 * Public and mutable, so holders move the point in place.
	 */
	public float x;
	public float y;

	public Coordinate(float x, float y) {
		this.x = x;
		this.y = y;
	}
}
