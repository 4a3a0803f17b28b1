package app.cards.engine.actions.moves;

import app.solitaire.game.Game;

/**
 * A layout whose moves glide at speed pixels per second, with the cards spacing apart.
 */
public class WideLayout extends Layout {
    public WideLayout(Game game, int speed, int spacing) {
        super(game);
        this.speed = speed;
        this.spacing = spacing;
    }
}
