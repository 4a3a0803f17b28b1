/*
 * Wraps a Pile as a focus target whose index marks the lowest selected card, and keeps the
 * highlighted flags of the pile's slots in step with that selection. Every focus event is
 * forwarded to an optional DragStrategy. Without a strategy the target is still focusable, but it
 * cannot move or drag.
 */
package app.cards.focus;

import app.cards.engine.Pile;
import app.geom.Bounds;

public class CardFocusable implements Focusable {
	public final Pile					stack;
	public int							index;		// Index of the first selected card, -1 for none.
	public DragStrategy					strategy;
	
	public CardFocusable(Pile stack) {
		this.stack = stack;
		// The index field starts at 0, so this call takes the clear-all branch and unhighlights
		// every slot of the pile.
		setIndex(-1);
	}
	
	@Override
	public Bounds bounds() {
		return stack.bounds;
	}

	/**
	 * Only the slots between the old and new index are touched: moving from 3 to 5 unhighlights
	 * slots 3 and 4, moving from 5 to 3 highlights 5, 4 and 3, and moving from -1 to 2 highlights
	 * everything from 2 to the top.
	 */
	public void setIndex(int index) {
		// Change highlighted state.
		if(this.index != -1) {
			if(index != -1) {
				for(int i = this.index; i < index; ++i) {
					stack.getSlot(i).highlighted = false;
				}
			}
			else { // If index = -1, update all.
				for(int i  = 0; i < stack.size(); ++i) {
					stack.getSlot(i).highlighted = false;
				}
			}
		}
		if(index != -1) {
			if(this.index != -1 && index < this.index) {
				for(int i = this.index; i >= index; --i) {
					stack.getSlot(i).highlighted = true;
				}
			}
			else if(this.index == -1) { // If this.index = -1, update all.
				for(int i = index; i < stack.size(); ++i) {
					stack.getSlot(i).highlighted = true;
				}
			}
		}
		this.index = index;
	}
	
	@Override
	public void attach(FocusState state) {
		if(strategy != null) {
			strategy.onAttach(state, this);
		}
	}

	@Override
	public boolean canMoveNext(FocusState state) {
		return strategy != null && strategy.canMoveNext(state, this);
	}

	@Override
	public boolean canMovePrevious(FocusState state) {
		return strategy != null && strategy.canMovePrevious(state, this);
	}

	@Override
	public void detach(FocusState state) {
		if(strategy != null) {
			strategy.onDetach(state, this);
		}
	}

	@Override
	public boolean movePrevious(FocusState state) {
		return strategy != null && strategy.movePrevious(state, this);
	}

	@Override
	public boolean moveNext(FocusState state) {
		return strategy != null && strategy.moveNext(state, this);
	}
	
	@Override
	public boolean toggleDrag(FocusState state, boolean isPressed) {
		return strategy != null && strategy.toggleDrag(state, this, isPressed);
	}

	@Override
	public boolean isFocusable() {
		return strategy != null ? strategy.isFocusable(this) : true;
	}
}
