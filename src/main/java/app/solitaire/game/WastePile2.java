package app.solitaire.game;

import app.cards.CardRenderer;
import app.cards.engine.CardBase;
import app.cards.engine.Pile;
import app.cards.engine.Slot;
import app.geom.Bounds;
import app.geom.Point2;
import java.util.List;
import java.util.Random;

public class WastePile2 extends Pile
{
    @Override
    public Bounds render(final Object ctx)
    {
        if (shuffled)
        {
            // While shuffled, the top card is drawn at the scatter origin only under this test;
            // otherwise nothing is drawn and the bounds are empty.
            if (cardIds.size() != 0 && (Math.abs(shuffleOffsetX) > 1 || originY < baseSpacing))
            {
                CardBase.instance.drawCard(cardIds.get(cardIds.size() - 1), ctx, originX, originY);
                return new Bounds(originX, originY, ((CardRenderer) CardBase.instance).cardWidth, ((CardRenderer) CardBase.instance).cardHeight);
            }

            return Bounds.EMPTY;
        }

        final Slot slotProps;
        if (cardIds.size() == 0)
        {
            CardBase.instance.drawCard(257, ctx, bounds.left, bounds.top);
            slotProps = slots.get(0);
        }
        else
        {
            CardBase.instance.drawCard(cardIds.get(cardIds.size() - 1), ctx, bounds.left, bounds.top);
            slotProps = slots.get(cardIds.size() - 1);
        }

        if (slotProps.faceUp)
        {
            CardBase.instance.drawCard(8449, ctx, bounds.left, bounds.top);
        }

        return new Bounds(bounds.left, bounds.top, ((CardRenderer) CardBase.instance).cardWidth, ((CardRenderer) CardBase.instance).cardHeight);
    }

    @Override
    public Bounds getCardBounds(final int cardIndex)
    {
        return new Bounds(bounds.left, bounds.top, ((CardRenderer) CardBase.instance).cardWidth, ((CardRenderer) CardBase.instance).cardHeight);
    }

    public WastePile2(final int x, final int y, final int cardWidth, final int cardHeight, final int outlineType, final boolean shuffleHorizontal)
    {
        super(x, y, cardWidth, cardHeight);
        shuffled = false;
        baseSpacing = outlineType;
        originX = x;
        originY = outlineType;
        mirrorShuffle = shuffleHorizontal;
    }

    @Override
    public boolean canMove(final int[] cards)
    {
        // Only single cards are accepted.
        if (cards.length > 1)
        {
            return false;
        }

        final int cardId = cards[0];
        final int cardRank = CardBase.getRank(cardId);
        if (cardIds.size() == 0)
        {
            // An empty pile takes rank 1 only. Otherwise the card needs the same bits 4-7 as the
            // top card and a rank one higher.
            return cardRank == 1;
        }

        final int topCardId = cardIds.get(cardIds.size() - 1);
        return (cardId & 240) == (topCardId & 240) && cardRank == (topCardId & 15) + 1;
    }

    @Override
    public int getDropCount()
    {
        return this.isEmpty() ? 0 : cardIds.get(cardIds.size() - 1);
    }

    @Override
    public int computeOffset(final int x, final int y)
    {
        return 0;
    }

    @Override
    public int findDropIndex(final int x, final int y, final boolean keys, final boolean simple, final Point2 clickPt, final List droppedCardIds)
    {
        // Simple mode never removes a card. Otherwise the top card always moves to droppedCardIds.
        if (simple || cardIds.size() <= 0)
        {
            return 0;
        }

        clickPt.x = x - bounds.left;
        clickPt.y = y - bounds.top;
        droppedCardIds.add(cardIds.get(cardIds.size() - 1));
        cardIds.remove(cardIds.size() - 1);
        return 4;
    }

    public void scatterCards()
    {
        if (cardIds.size() == 0)
        {
            return;
        }

        // A second scatter first discards the previous top card and stops if that empties the
        // pile.
        if (shuffled)
        {
            cardIds.remove(cardIds.size() - 1);
        }

        if (cardIds.size() == 0)
        {
            return;
        }

        shuffled = true;
        final Random random = new Random();
        // nextInt(4) is 0..3, so x is -3..0 and y is -4..-1, flipped to 1..4 when mirrorShuffle is
        // set.
        shuffleOffsetX = -random.nextInt(4);
        shuffleOffsetY = -random.nextInt(4) - 1;
        if (mirrorShuffle)
        {
            shuffleOffsetY = -shuffleOffsetY;
        }

        originX = bounds.left;
        originY = bounds.top;
        shuffled = true;
    }

    public int originX;
    public int originY;
    public int baseSpacing;
    public int shuffleOffsetX;
    public int shuffleOffsetY;
    public boolean mirrorShuffle;
    public boolean shuffled;
}
