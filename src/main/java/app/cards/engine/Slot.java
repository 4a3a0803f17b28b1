package app.cards.engine;

public final class Slot {
    public final Pile pile;
    public final int index;
    public boolean faceUp;

    public boolean isReached() {
        // Slots at or above the pile cursor count as reached.
        return this.index >= this.pile.cursor;
    }

    public Slot(Pile pile, int index) {
        this.pile = pile;
        this.index = index;
    }
}
