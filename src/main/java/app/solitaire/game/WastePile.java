/*
 * Shows the face-up waste as a horizontal fan that starts at cursor, the first card of the latest
 * draw. It optionally peeks one earlier card, and only the top card can be picked up. render,
 * getCardBounds and onTouch each clamp cursor to the range 0 to size-1 and apply the same x
 * offsets, so drawn positions, reported bounds and the grab point agree.
 */
package app.solitaire.game;

import app.cards.CardRenderer;
import app.cards.engine.Pile;
import app.geom.Bounds;
import app.geom.Point2;

import java.util.List;

public class WastePile extends Pile {

    /**
     * spacing is the horizontal gap between fanned cards. Game passes one fifth of the scaled card
     * width.
     */
    public int spacing;

    public WastePile(int left, int top,
                     int width, int height,
                     int spacing) {
        super(left, top, width, height);

        this.spacing = spacing;
    }

    @Override
    public Bounds render(Object canvas) {
        // For example, with 5 cards and cursor 3, card 2 is drawn at left, and cards 3 and 4
        // follow at width/40 and width/40 + spacing.
        int offset = cursor;
        if (offset == cardIds.size()) {
            offset--;
        }
        if (offset < 0) {
            offset = 0;
        }

        int left = bounds.left;
        if (offset > 0 && offset < cardIds.size()) {
            CardRenderer.instance.drawCard(
                    cardIds.get(offset - 1),
                    canvas,
                    left,
                    bounds.top);  // draw the previous card
            left += bounds.width / 40;
        }

        for (; offset < cardIds.size(); offset++) {
            CardRenderer.instance.drawCard(
                    cardIds.get(offset),
                    canvas,
                    left,
                    bounds.top);
            left += spacing;
        }

        if (getTopSlotState().isHighlighted()) {
            Pile source = getTopSlotState().pile;
            Bounds bounds = source.getCardBounds(source.size() - 1);
            CardRenderer.instance.drawCard(
                    8449,
                    canvas,
                    bounds.left,
                    bounds.top);
        }

        return Bounds.EMPTY;
    }

    @Override
    public Bounds getCardBounds(int pos) {
        int cursor = this.cursor;
        if (cursor == cardIds.size()) {
            cursor--;
        }
        if (cursor < 0) {
            cursor = 0;
        }

        int left = bounds.left;
        if (cursor > 0 && cursor < cardIds.size()) {
            left += bounds.width / 40;
        }
        // Positions before cursor give a negative shift. For example, pos 2 with cursor 3 lands
        // one spacing left of the fan start.
        left += (pos - cursor) * spacing;

        return new Bounds(left,
                bounds.top,
                ((CardRenderer) CardRenderer.instance).cardWidth,
                ((CardRenderer) CardRenderer.instance).cardHeight);
    }

    @Override
    public boolean canAccept(int[] cardIds) {
        return false;
    }

    @Override
    public int getTopCard() {
        return cardIds.size() == 0 ? 0 : cardIds.get(cardIds.size() - 1);
    }

    @Override
    public int getCardAt(int cardX, int cardY) {
        return getTopCard();
    }

    @Override
    public int onTouch(int cardX, int cardY,
                             boolean down,
                             boolean up,
                             Point2 dragOffset,
                             List<Integer> results) {
        // Acts on a non-release touch when cards exist, and removes the top card as the dragged
        // card.
        if (!up && cardIds.size() > 0) {
            int cursor = this.cursor;
            if (cursor == cardIds.size()) {
                cursor--;  // safety
            }

            if (cursor < 0) {
                cursor = 0;  // safety
            }

            int left = bounds.left;
            if (cursor > 0 && cursor < cardIds.size()) {
                left += bounds.width / 40;
            }
            // Adds spacing once for each card after cursor except the top one, which gives the top
            // card's x the same way render does.
            for (int i = cursor; i < cardIds.size() - 1; i++) {
                left += spacing;
            }
            // Keeps the touch point relative to the top card's corner, so the dragged card does
            // not jump.
            dragOffset.x = cardX - left;
            dragOffset.y = cardY - bounds.top;

            results.add(cardIds.get(cardIds.size() - 1));
            cardIds.remove(cardIds.size() - 1);
            return 4;
        }

        return 0;
    }
}
