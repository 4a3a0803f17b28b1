package app.cards.engine;

public final class Slot {
    public final Pile pile;
    public final int index;
    public boolean highlighted;

    public boolean isFaceUp() {
        // Slots at or above the pile cursor count as face up.
        return this.index >= this.pile.cursor;
    }

    public Slot(Pile pile, int index) {
        this.pile = pile;
        this.index = index;
    }
}
