package app.cards.engine.actions.moves;

import app.cards.engine.Pile;
import app.cards.engine.actions.Action;
import app.geom.Point2;

/**
 * The touch drag in progress: the cards lifted off source, where the finger started and is now,
 * and where on the first card it holds them.
 */
public class Move {
    public final Layout layout;
    public final int spacing;
    /**
     * Squared distance in pixels below which a drag counts as a tap.
     */
    public final int threshold = 100;
    public int[] cards;
    public Pile source;
    public Pile target;
    public Point2 start;
    public Point2 current;
    public Point2 grabOffset;
    public boolean cancelled;
    public Action action;

    public Move(Layout layout, int spacing) {
        this.layout = layout;
        this.spacing = spacing;
    }
}
