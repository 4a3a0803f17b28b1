/*
 * Mutable rectangle stored as left, top, width and height; EMPTY is the shared zero-size value,
 * and toString prints only the corner as {left:top}.
 */
package app.geom;

import app.text.TextBuilder;

public class Bounds {
    public static final Bounds EMPTY = new Bounds(0, 0, 0, 0);
    public int left;
    public int top;
    public int width;
    public int height;

    public Bounds(int left, int top, int width, int height) {
        this.left = left;
        this.top = top;
        this.width = width;
        this.height = height;
    }

    @Override
    public String toString() {
        return TextBuilder.start("{").append(left).append(":").append(top).append("}").toString();
    }
}
