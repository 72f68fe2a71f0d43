package co.rentenor.base.view;

/**
 * A touch reduced to one or two points: x/y is the first finger, x2/y2 the second one (when
 * known). action is a MotionEvent action (getActionMasked).
 */
public class ZoomEvent {

	public int action;
	public float x;
	public float y;
	public float x2;
	public float y2;

	public ZoomEvent() {
	}

	public ZoomEvent(int action, float x, float y) {
		this.action = action;
		this.x = x;
		this.y = y;
	}

	public ZoomEvent(int action, float x, float y, float x2, float y2) {
		this(action, x, y);
		this.x2 = x2;
		this.y2 = y2;
	}

	/**
	 * Moves both points by (dx, dy), e.g. from a child's coordinates to its parent's.
	 */
	public void translate(float dx, float dy) {
		x += dx;
		y += dy;
		x2 += dx;
		y2 += dy;
	}

	@Override
	public String toString() {
		return "ZoomEvent[action=" + action + ", (" + x + ", " + y + "), (" + x2 + ", " + y2 + ")]";
	}
}
