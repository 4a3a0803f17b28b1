/*
 * Models the face-down stock of a solitaire deal: its click handling moves cards onto a linked
 * WastePile or pulls them all back, and it counts how many pull-backs remain. Game builds it with
 * recycles set to drawCount - 1 when gameType is 1 and to Integer.MAX_VALUE otherwise.
 * recyclesLeft is the shared state between drawing, saving and restoring, carried through the
 * inherited cursor field.
 */
package app.solitaire.game;

import app.cards.CardRenderer;
import app.cards.engine.Pile;
import app.geom.Bounds;
import app.geom.Point2;

import java.util.List;

public class StockPile extends Pile {

    public final int recycles;  // total available
    public int recyclesLeft;
    public final WastePile waste;
    public final int drawCount;  // how many cards to flip at once

    public StockPile(int left, int top,
                     int width, int height,
                     WastePile waste, int recycles, int drawCount) {
        super(left, top, width, height);

        this.waste = waste;
        this.recycles = recycles;
        this.recyclesLeft = recycles;
        this.drawCount = drawCount;
    }

    /**
     * An empty stock draws one of two placeholder images depending on whether any recycles remain.
     * A non-empty stock draws one card back per started block of 10 cards, so 24 cards give 3
     * backs.
     */
    @Override
    public Bounds render(Object canvas) {
        if (cardIds.size() == 0) {
            if (recyclesLeft <= 0) {
                CardRenderer.instance.drawCard(
                        260,
                        canvas,
                        bounds.left,
                        bounds.top);
            } else {
                CardRenderer.instance.drawCard(
                        258,
                        canvas,
                        bounds.left,
                        bounds.top);
            }
        } else {
            // one card back for every 10 cards, slightly offset
            int left = bounds.left;
            int top = bounds.top;
            for (int buffer = 0; buffer < cardIds.size(); buffer += 10) {
                CardRenderer.instance.drawCard(
                        513,
                        canvas,
                        left,
                        top);
                left += bounds.width / 25;
                top += bounds.height / 50;
            }

            if (getTopSlotState().isHighlighted()) {
                Pile source = getTopSlotState().pile;
                // This local shadows the bounds field and holds the last card of the highlighted
                // source pile.
                Bounds bounds = source.getCardBounds(source.size() - 1);
                CardRenderer.instance.drawCard(
                        8449,
                        canvas,
                        bounds.left,
                        bounds.top);
            }
        }

        return Bounds.EMPTY;
    }

    @Override
    public Bounds getCardBounds(int pos) {
        // Matches the stagger in render. For example, with width 100 and height 150, pos 25 is in
        // block 2 and gets shifted by 8 right and 6 down.
        int left = bounds.left + bounds.width / 25 * (pos / 10);
        int top = bounds.top + bounds.height / 50 * (pos / 10);
        return new Bounds(left,
                top,
                ((CardRenderer) CardRenderer.instance).cardWidth,
                ((CardRenderer) CardRenderer.instance).cardHeight);
    }

    @Override
    public int onTouch(int cardX, int cardY,
                             boolean down,
                             boolean up,
                             Point2 dragOffset,
                             List<Integer> results) {
        // Only the release of a press acts. Presses and drags return 0.
        if (up) {
            // no drag so this is from a click
            if (cardIds.size() == 0) {
                // waste -> card pile

                // first, bail if we don't have any else to recycle
                if (recyclesLeft <= 0) {
                    return 0;
                }

                // ... or nothing available
                if (waste.cardIds.size() == 0) {
                    return 0;
                }

                // we'll restock
                recyclesLeft--;

                // 'move' the cards back into the pile
                // (simply backwards, so the order doesn't change)
                for (int idx = waste.cardIds.size() - 1; idx >= 0; idx--) {
                    cardIds.add(
                            waste.cardIds.get(idx));
                }
                waste.cardIds.clear();
                // With the waste empty, its cursor is reset to 0.
                waste.cursor = 0;
                return 3;
            } else {
                // card pile -> waste

                waste.cursor = waste.size();

                // bring over the top drawCount (or less) cards
                int max =
                        drawCount > cardIds.size() ? cardIds.size() : drawCount;
                for (int pos = 0; pos < max; pos++) {
                    int cardId = cardIds.get(cardIds.size() - 1);
                    waste.addCard(cardId);  // append
                    cardIds.remove(cardIds.size() - 1);
                }

                return 2;
            }
        }

        return 0;
    }

    @Override
    public boolean canAccept(int[] cardIds) {
        // Cards are never dragged out of the stock; it changes only through clicks in
        // onTouch.
        return false;
    }

    @Override
    public String saveState(Pile dragSource, int[] cardIds) {
        // cursor is borrowed to carry recyclesLeft, and restoreState reads it back from cursor
        // after the base restore.
        cursor = recyclesLeft;
        return super.saveState(dragSource, cardIds);
    }

    @Override
    public int restoreState(String params) {
        int result = super.restoreState(params);
        recyclesLeft = cursor;
        // With the unlimited value Integer.MAX_VALUE, the stored count is ignored and the full
        // allowance is restored.
        if (recycles > 3) {
            recyclesLeft = recycles;
        }

        return result;
    }

    /**
     * Returning 0 keeps Game.moveToFoundation from taking a card off the stock.
     */
    @Override
    public int getTopCard() {
        return 0;
    }

    @Override
    public int getCardAt(int cardX, int cardY) {
        return 0;
    }
}
