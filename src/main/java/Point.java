// Define a class Point to hold the coordinates of a Point
public final class Point {
	public int x;
	public int y;
	/**
	 * The constructor leaves segment and distance at 0 until assigned.
	 */
	public int segment;
	public int distance;

	public Point(int x, int y) {
		this.x = x;
		this.y = y;
	}
}
