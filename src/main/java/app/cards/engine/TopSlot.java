/*
 * Reads and sets the highlight on a pile's top card slot; slot 0 stands in when the pile is empty,
 * and nothing happens if getSlot finds no slot.
 */
package app.cards.engine;

public class TopSlot {
    public final Pile pile;

    public boolean isHighlighted() {
        int index = this.pile.isEmpty() ? 0
            : this.pile.size() - 1;
        Slot slot = this.pile
            .getSlot(index);
        return slot != null && slot.highlighted;
    }

    public void setHighlighted(boolean highlighted) {
        int index = this.pile.isEmpty() ? 0
            : this.pile.size() - 1;
        Slot slot = this.pile
            .getSlot(index);
        if (slot != null) {
            slot.highlighted = highlighted;
        }
    }

    public TopSlot(Pile pile) {
        this.pile = pile;
    }
}
