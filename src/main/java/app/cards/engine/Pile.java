/*
 * Abstract card pile that keeps card values in cardIds and a parallel list of Slot objects, one
 * per position plus one past the top. Subclasses supply layout, rendering, touch handling and
 * acceptance rules. This class adds and removes top cards, saves to and restores from a
 * comma-separated string, keeps the cursor, tests hits and creates focus helpers lazily. addCard,
 * removeCards and clear keep slots one entry longer than cardIds.
 */
package app.cards.engine;

import app.cards.focus.CardFocusable;
import app.cards.focus.DragStrategy;
import app.cards.focus.Focusable;
import app.geom.Bounds;
import app.geom.Point2;

import java.util.ArrayList;
import java.util.List;

public abstract class Pile {
    public String label;
    public final List<Integer> cardIds;
    public final List<Slot> slots;
    public TopSlot topSlot;
    public Bounds bounds;
    /**
     * Index of the first face-up card, as Slot.isFaceUp reads it; saveState also writes it first.
     */
    public int cursor;
    public CardFocusable focusable;

    public Pile(int x, int y, int width, int height) {
        this.label = "";
        this.cardIds = new ArrayList<>();
        (this.slots = new ArrayList<>())
            .add(new Slot(this, 0));
        this.bounds = new Bounds(x, y, width, height);
    }

    public Pile() {
        this.label = "";
        this.cardIds = new ArrayList<>();
        (this.slots = new ArrayList<>())
            .add(new Slot(this, 0));
    }
    
    public boolean clampCursor() {
        // An empty pile keeps its cursor; otherwise a cursor past the end moves to the top card
        // and true is returned, e.g. size 3 with cursor 5 becomes 2.
        if (this.cursor >= this.size()
            && this.size() > 0) {
            this.cursor = this.size() - 1;
            return true;
        } else {
            return false;
        }
    }

    public void addCards(final int[] cards) {
        for (int i = 0; i < cards.length; ++i) {
            this.addCard(cards[i]);
        }

    }

    public void addCard(final int card) {
        this.cardIds.add(card);
        // The new slot's index equals the new size, so slot k keeps index k.
        this.slots.add(new Slot(this, this.cardIds.size()));
    }

    public abstract boolean canAccept(int[] cards);

    public boolean canDragFrom(int index) {
        return false;
    }

    public String saveState(Pile savePile, final int[] savePileCards) {
        // The capacity estimate allows four characters per value.
        StringBuilder sb = new StringBuilder(
            4 * (1 + this.cardIds.size() + (savePileCards == null ? 0
                : savePileCards.length)));
        sb.append(this.cursor);
        sb.append(',');

        for (Integer card : this.cardIds) {
            sb.append(card);
            sb.append(',');
        }

        // When this pile is savePile, savePileCards are appended after the pile's own cards.
        if (savePile == this) {
            for (int i : savePileCards) {
                sb.append(Integer.valueOf(i));
                sb.append(',');
            }
        }

        // Drops the trailing comma, e.g. cursor 2 with cards 193 and 194 gives 2,193,194.
        return sb.substring(0, sb.length() - 1);
    }

    public int restoreState(final String savedState) {
        if (savedState != null && savedState.length() != 0) {
            // Expects the saveState format; cards are appended to whatever the pile already holds,
            // and the return value is the total size.
            String[] c = savedState.split(",");
            this.cursor = Integer.parseInt(c[0]);

            for (int i = 1; i < c.length; ++i) {
                this.addCard(Integer.parseInt(c[i]));
            }

            return this.cardIds.size();
        } else {
            // A null or empty state leaves the pile untouched.
            return 0;
        }
    }

    public abstract int getTopCard();

    public abstract int getCardAt(final int x
        , final int y);

    public int size() {
        return this.cardIds.size();
    }

    public Slot getSlot(final int index) {
        // Out-of-range indices give null instead of throwing.
        return index >= 0 && index < this.slots.size()
            ? this.slots.get(index) : null;
    }

    public TopSlot getTopSlotState() {
        if (this.topSlot == null) {
            this.topSlot = new TopSlot(this);
        }
        return this.topSlot;
    }

    @Override
    public String toString() {
        return this.label != null
            && this.label.length() > 0 ? this.label
            : super.toString();
    }

    public abstract Bounds render(final Object canvas);

    public boolean containsPoint(int x, int y) {
        Bounds b = this.bounds;
        // Edges count as inside on all four sides.
        return x >= b.left
            && x <= b.left + b.width
            && y >= b.top
            && y <= b.top + b.height;
    }

    public void clear() {
        this.cardIds.clear();
        this.slots.clear();
        this.slots.add(new Slot(this, 0));
        this.cursor = 0;
    }

    public abstract int onTouch(final int x, final int y, final boolean down, final boolean up, final Point2 grabOffset, final List<Integer> lifted);

    public boolean isEmpty() {
        return this.cardIds.size() == 0;
    }

    public Focusable getFocusable() {
        if (this.focusable == null) {
            this.focusable = 
				new CardFocusable(this);
        }
        return this.focusable;
    }

    /**
     * Created once, after which the drag strategy is swapped on the same focusable.
     */
    public Focusable getFocusable(DragStrategy strategy) {
        if (this.focusable == null) {
            this.focusable = new CardFocusable(this);
            this.focusable.strategy = strategy;
        }

        CardFocusable current = this.focusable;
        if (current.strategy != strategy) {
            current.strategy = strategy;
        }

        return this.focusable;
    }

    public Point2 getCardPoint(int index) {
        Bounds b = this.getCardBounds(index);
        return new Point2(b.left, b.top);
    }

    public abstract Bounds getCardBounds(int index);

    public void removeCards(final int[] cardsToMove) {
        // cardsToMove must match the top of the pile in order, with its last element checked
        // against the top card.
        if (this.cardIds.size() < cardsToMove.length) {
            throw new AssertionError(
                this.toString()
                    + " doesn't contain these cards: "
                    + CardBase.cardNames(cardsToMove));
        } else {
            int l = cardsToMove.length;
            while (--l >= 0) {
                int last = this.cardIds.size() - 1;
                // The Integer is unboxed, so values are compared; on a mismatch, cards already
                // removed in this call stay removed when it throws.
                if (this.cardIds.get(last) != cardsToMove[l]) {
                    throw new AssertionError(
                        this.toString()
                            + " doesn't contain this card: "
                            + CardBase.cardNames(
                            cardsToMove));
                }

                this.cardIds.remove(last);
                // The freed slot loses its highlight, and the trailing extra slot is dropped.
                this.slots.get(last).highlighted = false;
                this.slots.remove(last + 1);
            }

        }
    }
}
