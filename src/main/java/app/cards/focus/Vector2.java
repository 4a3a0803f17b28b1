/*
 * Integer direction vector with a lazily cached length, used as the step direction when
 * CardNeighborFinder searches for neighbouring cards.
 */
package app.cards.focus;

public class Vector2 {
	public static final Vector2		LEFT = new Vector2(-1, 0);
	public static final Vector2		RIGHT = new Vector2(1, 0);
	public static final Vector2		UP = new Vector2(0, -1);
	public static final Vector2		DOWN = new Vector2(0, 1);
	
	public final int				dx, dy;
	public boolean					lengthValid;
	public double					length;
	
	public Vector2(int dx, int dy) {
		this.dx = dx;
		this.dy = dy;
	}
	
	/**
	 * Computes the length once and then reuses it, e.g. 5 for (3, 4) and 1 for each of the four
	 * constants. Caching holds because dx and dy are final.
	 */
	public double getLength() {
		if(lengthValid == false) {
			length = Math.sqrt((double) ((dx * dx) + (dy * dy)));
			lengthValid = true;
		}
		return length;
	}
	
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append('{');
		sb.append(dx);
		sb.append(':');
		sb.append(dy);
		sb.append('}');
		return sb.toString();
	}
}
