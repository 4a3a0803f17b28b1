package app.cards.engine.actions;

import app.cards.engine.Pile;
import app.cards.engine.Screen;
import app.solitaire.game.Game;
import app.solitaire.game.TableauPile;
import app.solitaire.game.WastePile;
import app.solitaire.game.FoundationPile;

import java.util.ArrayDeque;

/**
 * The moves waiting to be shown and applied, one at a time. Screen.animate promotes and executes
 * them as they finish.
 */
public final class ActionQueue {
    public static final ActionQueue INSTANCE = new ActionQueue();
    public Screen screen;
    public Action current;
    public final ArrayDeque<Action> pending = new ArrayDeque<>();
    /**
     * Set when an action is executed, so that one more frame is drawn.
     */
    public boolean redraw;

    public static ActionQueue getInstance() {
        return INSTANCE;
    }

    public void add(Action action) {
        this.pending.add(action);
    }

    /**
     * Drops the current action and everything pending.
     */
    public void reset() {
        this.current = null;
        this.pending.clear();
    }

    public boolean isBusy() {
        return this.current != null || this.pending.size() != 0;
    }

    /**
     * Lands the cards of a finished action, turns up the card it uncovered and scores the move.
     */
    public void execute(Action action) {
        Game game = (Game) this.screen;
        Pile source = action.source;
        Pile target = action.target;
        target.addCards(action.cards);
        target.clampCursor();
        boolean turnedUp = source.clampCursor() && source instanceof TableauPile;
        this.redraw = true;
        if (target == source) {
            return;
        }

        boolean toFoundation = target instanceof FoundationPile;
        boolean fromFoundation = source instanceof FoundationPile;
        if (game.scoringType == 1) {
            // Vegas: 5 for each card onto a foundation, 5 back for each card taken off one.
            game.addScore((toFoundation ? 5 : 0) - (fromFoundation ? 5 : 0));
        } else if (toFoundation && !fromFoundation) {
            game.addScore(10);
        } else if (fromFoundation && target instanceof TableauPile) {
            game.addScore(-15);
        } else if (source instanceof WastePile && target instanceof TableauPile) {
            game.addScore(5);
        }

        if (turnedUp && game.scoringType == 0) {
            game.addScore(5);
        }

        game.setLastMove(action);
        game.checkWin();
        game.tryAutoMove(source);
    }

    /**
     * Executes every queued action at once, also those queued while doing so. Returns whether
     * anything was queued.
     */
    public boolean finishPending() {
        boolean busy = this.isBusy();
        while (this.isBusy()) {
            Action action = this.current != null ? this.current : this.pending.poll();
            this.current = null;
            this.execute(action);
        }

        return busy;
    }
}
