// Define a class Point to hold the coordinates of a Point
public final class Point {
	public int x;
	public int y;
	/**
	 * The constructor leaves width and height at 0 until assigned.
	 */
	public int width;
	public int height;

	public Point(int _x, int _y) {
		this.x = _x;
		this.y = _y;
	}
}
