// Define a class Effect to hold one animated object of the scene: its box, its sprite type and
// its animation frame
public final class Effect {
	public int x;
	public int y;
	public int width;
	public int height;
	/**
	 * Picks the sprite strip in effectImages and the row of frameColumns.
	 */
	public int type;
	public int frame;
	public int frameCount;
}
