/*
 * Mutable integer point whose toString prints {x:y}.
 */
package app.geom;

import app.text.TextBuilder;

public class Point2 {
    public int x;
    public int y;

    public Point2(int x, int y) {
        this.x = x;
        this.y = y;
    }

    @Override
    public String toString() {
        return TextBuilder.start("{").append(x).append(":").append(y).append("}").toString();
    }
}
