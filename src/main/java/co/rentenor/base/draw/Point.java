package co.rentenor.base.draw;

/**
 * A position on the canvas, in pixels. The z axis is passed separately where it matters.
 */
public class Point {

    public float x;
    public float y;

    public Point(float x, float y) {
        this.x = x;
        this.y = y;
    }
}
