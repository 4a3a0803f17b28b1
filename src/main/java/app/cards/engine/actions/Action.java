package app.cards.engine.actions;

import app.cards.engine.CardBase;
import app.cards.engine.Pile;
import app.geom.Point2;

/**
 * A card move: the cards leave source and land on target, which is the source again for a
 * return. With speed 0 it is finished when created; otherwise it glides from start to end.
 */
public class Action {
    public final int[] cards;
    public final Pile source;
    public final Pile target;
    public final Point2 start;
    public final Point2 end;
    public final int spacing;
    public final long startMillis;
    public final long duration;

    public Action(int[] cards, Pile source, Pile target, Point2 start, int speed, int spacing) {
        this.cards = cards;
        this.source = source;
        this.target = target;
        this.start = start;
        // The cards land where the next card of the target goes.
        this.end = target.getCardPoint(target.size());
        this.spacing = spacing;
        this.startMillis = System.currentTimeMillis();
        // Speed is in pixels per second, so 1000 px at a speed of 2000 take 500 ms.
        double distance = Math.hypot(this.end.x - start.x, this.end.y - start.y);
        this.duration = speed > 0 ? (long) (distance * 1000.0 / speed) : 0L;
    }

    public boolean isFinished() {
        return System.currentTimeMillis() - this.startMillis >= this.duration;
    }

    public boolean isAnimating() {
        return !this.isFinished();
    }

    /**
     * Draws the cards on their way, each further card spacing lower.
     */
    public void render(Object canvas) {
        double done = this.duration == 0L ? 1.0
            : Math.min(1.0, (System.currentTimeMillis() - this.startMillis) / (double) this.duration);
        int x = this.start.x + (int) ((this.end.x - this.start.x) * done);
        int y = this.start.y + (int) ((this.end.y - this.start.y) * done);

        for (int i = 0; i < this.cards.length; ++i) {
            CardBase.instance.drawCard(this.cards[i], canvas, x, y + i * this.spacing);
        }
    }
}
