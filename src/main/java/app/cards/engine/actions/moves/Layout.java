package app.cards.engine.actions.moves;

import app.cards.engine.Pile;
import app.cards.engine.actions.Action;
import app.geom.Point2;
import app.solitaire.game.Game;

/**
 * Builds the actions of card moves. Its moves land at once; WideLayout animates them.
 */
public class Layout {
    public int speed;
    public int spacing;

    public Layout(Game game) {
        this.spacing = game.pileOffset;
    }

    /**
     * Moves cards already lifted off source, from point, onto target.
     */
    public Action createMove(int[] cards, Pile source, Pile target, Point2 point) {
        return new Action(cards, source, target, point, this.speed, this.spacing);
    }

    /**
     * Sends cards already lifted back to source.
     */
    public Action createReturn(int[] cards, Pile source, Point2 point) {
        return this.createMove(cards, source, source, point);
    }

    /**
     * Takes the top cards off source and moves them, from where they lay, onto target.
     */
    public Action createMove(int[] cards, Pile source, Pile target) {
        Point2 point = source.getCardPoint(source.size() - cards.length);
        source.removeCards(cards);
        return this.createMove(cards, source, target, point);
    }
}
