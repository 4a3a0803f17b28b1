/*
 * Holds a stack that builds up from rank 1, one card per move, and shows only its top card at a
 * fixed spot. canAccept decides what may be dropped and onTouch hands the top card back out.
 * render draws the top card, or card 257 when empty, plus its slot's highlight. scatterCards
 * switches the pile into scattered mode, which shares scatterX, scatterY and the speed fields with
 * render; render then draws at the scatter position instead of the pile's bounds.
 */
package app.solitaire.game;

import app.cards.CardRenderer;
import app.cards.engine.CardBase;
import app.cards.engine.Pile;
import app.cards.engine.Slot;
import app.geom.Bounds;
import app.geom.Point2;
import java.util.List;
import java.util.Random;

public class FoundationPile extends Pile
{
    @Override
    public Bounds render(final Object ctx)
    {
        if (scattered)
        {
            // While scattered, the top card is drawn at the scatter origin only under this test;
            // otherwise nothing is drawn and the bounds are empty.
            if (cardIds.size() != 0 && (Math.abs(scatterSpeedX) > 1 || scatterY < scatterFloor))
            {
                // Only the top card is drawn, and render reads the scatter fields without changing
                // them.
                CardBase.instance.drawCard(cardIds.get(cardIds.size() - 1), ctx, scatterX, scatterY);
                return new Bounds(scatterX, scatterY, ((CardRenderer) CardBase.instance).cardWidth, ((CardRenderer) CardBase.instance).cardHeight);
            }

            return Bounds.EMPTY;
        }

        final Slot slot;
        // An empty pile shows card 257 and takes its highlight from slot 0.
        if (cardIds.size() == 0)
        {
            CardBase.instance.drawCard(257, ctx, bounds.left, bounds.top);
            slot = slots.get(0);
        }
        else
        {
            CardBase.instance.drawCard(cardIds.get(cardIds.size() - 1), ctx, bounds.left, bounds.top);
            // The slot at the top card's index supplies the highlight flag.
            slot = slots.get(cardIds.size() - 1);
        }

        if (slot.highlighted)
        {
            CardBase.instance.drawCard(8449, ctx, bounds.left, bounds.top);
        }

        return new Bounds(bounds.left, bounds.top, ((CardRenderer) CardBase.instance).cardWidth, ((CardRenderer) CardBase.instance).cardHeight);
    }

    @Override
    public Bounds getCardBounds(final int cardIndex)
    {
        // Every index maps to the same rectangle, since all cards sit on one spot.
        return new Bounds(bounds.left, bounds.top, ((CardRenderer) CardBase.instance).cardWidth, ((CardRenderer) CardBase.instance).cardHeight);
    }

    /**
     * The pile starts unscattered, with scatterY equal to scatterFloor and scatterX at the pile's
     * x.
     */
    public FoundationPile(final int x, final int y, final int cardWidth, final int cardHeight, final int floorY, final boolean mirror)
    {
        super(x, y, cardWidth, cardHeight);
        scattered = false;
        scatterFloor = floorY;
        scatterX = x;
        scatterY = floorY;
        mirrorScatter = mirror;
    }

    @Override
    public boolean canAccept(final int[] cards)
    {
        // Only a single card can be dropped here, and cards must hold at least one id.
        if (cards.length > 1)
        {
            return false;
        }

        final int cardId = cards[0];
        final int cardRank = CardBase.getRank(cardId);
        if (cardIds.size() == 0)
        {
            return cardRank == 1;
        }

        final int topCardId = cardIds.get(cardIds.size() - 1);
        // The new card must share the bits masked by 240 with the top card, and its getRank must
        // be one above the top id's low four bits; for example, a top id with low bits 5 takes
        // rank 6.
        return (cardId & 240) == (topCardId & 240) && cardRank == (topCardId & 15) + 1;
    }

    @Override
    public int getTopCard()
    {
        return this.isEmpty() ? 0 : cardIds.get(cardIds.size() - 1);
    }

    @Override
    public int getCardAt(final int x, final int y)
    {
        return 0;
    }

    @Override
    public int onTouch(final int x, final int y, final boolean down, final boolean up, final Point2 clickPt, final List droppedCardIds)
    {
        // A lift never removes a card. Otherwise the top card always moves to droppedCardIds.
        if (up || cardIds.size() <= 0)
        {
            return 0;
        }

        // clickPt records the touch offset inside the card.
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

        // A call while already scattered drops the top card first, so repeated calls peel the pile
        // one card at a time. If that leaves the pile empty, the method returns and scattered
        // keeps its value.
        if (scattered)
        {
            cardIds.remove(cardIds.size() - 1);
        }

        if (cardIds.size() == 0)
        {
            return;
        }

        scattered = true;
        final Random random = new Random();
        // nextInt(4) is 0..3, so x is -3..0 and y is -4..-1, flipped to 1..4 when mirrorScatter is
        // set.
        scatterSpeedX = -random.nextInt(4);
        scatterSpeedY = -random.nextInt(4) - 1;
        if (mirrorScatter)
        {
            scatterSpeedY = -scatterSpeedY;
        }

        // Scatter begins from the pile's own top-left corner.
        scatterX = bounds.left;
        scatterY = bounds.top;
        scattered = true;
    }

    public int scatterX;
    public int scatterY;
    public int scatterFloor;
    public int scatterSpeedX;
    public int scatterSpeedY;
    public boolean mirrorScatter;
    public boolean scattered;
}
