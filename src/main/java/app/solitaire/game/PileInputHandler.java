/*
 * Drives a stock pile through the card focus system. Focus never moves between its cards, and
 * attaching or detaching toggles the top slot's highlight. A drag toggle acts as a tap on the
 * stock: toggleDrag passes the result of StockPile.onTouch to the game, which either plays a sound
 * and tries an automatic move or restocks. Focus is kept on the stock when the tap acted.
 */
package app.solitaire.game;

import app.cards.engine.CardBase;
import app.cards.focus.CardFocusable;
import app.cards.focus.DragStrategy;
import app.cards.focus.FocusState;
import app.geom.Point2;
import java.util.ArrayList;

public final class PileInputHandler implements DragStrategy
{
    private final Game game;

    public PileInputHandler(final Game game)
    {
        this.game = game;
    }

    /**
     * All four movement methods return false, so focus stays on this stack.
     */
    @Override
    public boolean canMoveNext(final FocusState state, final CardFocusable focusable)
    {
        return false;
    }

    @Override
    public boolean canMovePrevious(final FocusState state, final CardFocusable focusable)
    {
        return false;
    }

    @Override
    public boolean moveNext(final FocusState state, final CardFocusable focusable)
    {
        return false;
    }

    @Override
    public boolean movePrevious(final FocusState state, final CardFocusable focusable)
    {
        return false;
    }

    @Override
    public void onAttach(final FocusState state, final CardFocusable focusable)
    {
        focusable.stack.getTopSlotState().setHighlighted(true);
    }

    @Override
    public void onDetach(final FocusState state, final CardFocusable focusable)
    {
        focusable.stack.getTopSlotState().setHighlighted(false);
    }

    @Override
    public boolean isFocusable(final CardFocusable focusable)
    {
        // Nothing is focusable while the pile focus handler carries cards (state 2).
        if (game.pileFocusHandler != null && game.pileFocusHandler.state == 2)
        {
            return false;
        }

        // The cast means this strategy only works for focusables whose stack is a StockPile. An
        // empty stock still counts as focusable while recyclesLeft is above zero.
        final StockPile stock = (StockPile) focusable.stack;
        return !stock.isEmpty() || stock.recyclesLeft > 0;
    }

    @Override
    public boolean toggleDrag(final FocusState state, final CardFocusable focusable, final boolean lifted)
    {
        boolean handled = true;
        final StockPile stock = (StockPile) focusable.stack;
        // onTouch is called as a release at (0,0) with a fresh point and list whose contents are
        // discarded; only the returned code is used.
        final int dragTokenId = stock.onTouch(0, 0, false, true, new Point2(0, 0), new ArrayList<>());
        // Code 2 plays a sound and lets the game try an automatic move, code 3 restocks, and any
        // other code leaves the input unhandled.
        switch (dragTokenId)
        {
            case 2:
                CardBase.instance.playSound();
                game.tryAutoMove(null);
                break;
            case 3:
                game.onRestock();
                break;
            default:
                handled = false;
                break;
        }

        if (handled)
        {
            // Refocusing keeps focus on the stock after it acted.
            state.setFocused(focusable, true);
        }

        return handled;
    }
}
