/*
 * Drives D-pad dragging of card runs as a three-state machine held in the state field: 0 before
 * any attach, 1 while choosing how many cards to take from the focused pile, and 2 while carrying
 * them to another pile. Attaching in state 1 preselects the longest draggable face-up run, and
 * moveNext and movePrevious then shrink or grow it. toggleDrag lifts the run off the pile, and on
 * the second press queues a move or return action on the shared ActionQueue.
 */
package app.cards.focus;

import app.cards.CardRenderer;
import app.cards.engine.CardBase;
import app.cards.engine.Pile;
import app.cards.engine.Screen;
import app.cards.engine.actions.Action;
import app.cards.engine.actions.ActionQueue;
import app.geom.Point2;

public class DPadStackDragStrategy implements DragStrategy {
	public final Screen						screen;
	public int								state;
	public CardFocusable					dragSource, dropTarget;
	public int[]							draggedCards;
	public boolean							restrictToStack;
	public boolean							enabled;
	
	public DPadStackDragStrategy(Screen screen) {
		this.screen = screen;
		enabled = true;
		restrictToStack = true;
		reset();
	}
	
	@Override
	public boolean isFocusable(CardFocusable card) {
		switch(state) {
			case 0:
			case 1:
			{
				// In states 0 and 1 a pile is skipped when it is empty (only while enabled) or
				// when getTopCard returns 0.
				if((enabled && card.stack.isEmpty()) || card.stack.getTopCard() == 0) {
					return false;
				}
			}
			break;
			case 2: {
				if(restrictToStack) {
					// While carrying, only the source pile and piles whose canAccept takes the
					// dragged cards stay reachable.
					if(card.stack != dragSource.stack && card.stack.canAccept(draggedCards) == false) {
						return false;
					}
				}
			}
			break;
			default: {
				throw new IllegalStateException("DPadFocusableStackDragStrategy::isFocusable encountered an invalid state: " + state);
			}
		}
		return true;
	}
	
	@Override
	public boolean canMovePrevious(FocusState state, CardFocusable card) {
		return false;
	}
	
	@Override
	public boolean canMoveNext(FocusState state, CardFocusable card) {
		return false;
	}
	
	@Override
	public void onDetach(FocusState state, CardFocusable card) {
		card.setIndex(-1);
	}
	
	@Override
	public void onAttach(FocusState state, CardFocusable card) {
		// The first attach after construction or reset promotes the idle state to selecting.
		if(this.state == 0) {
			this.state = 1;
		}
		switch(this.state) {
			case 1: {
				Pile cards = card.stack;
				if(cards.isEmpty() == false) {
					// Starting at the top card means a pile whose top card fails the check still
					// selects that one card. In a five-card pile with slots 2 to 4 face-up and
					// draggable and slot 1 face-down, the index ends at 2.
					int index = cards.size() - 1;
					// Iterate from top to bottom, keeping the lowest face-up card that canDragFrom allows,
					// and stop at the first slot that is face-down or refused.
					for(int i = cards.size() - 1; i >= 0; --i) {
						if(cards.getSlot(i).isFaceUp() && cards.canDragFrom(i)) {
							index = i;
						}
						else {
							break;
						}
					}
					card.setIndex(index);
				}
			}
			break;
			case 2: {
				dropTarget = card;
			}
			break;
		}
	}
	
	@Override
	public boolean moveNext(FocusState state, CardFocusable card) {
		if(this.state != 1) {
			return false;
		}
		// Raising the index drops the lowest card from the selection, while movePrevious lowers it
		// and adds one card below.
		int i = card.index + 1;
		// Selection stops at the first slot that is face-down or refused by canDragFrom.
		if(i < card.stack.size() && card.stack.getSlot(i).isFaceUp() && card.stack.canDragFrom(i)) {
			card.setIndex(i);
			return true;
		}
		return false;
	}
	
	@Override
	public boolean movePrevious(FocusState state, CardFocusable card) {
		if(this.state != 1) {
			return false;
		}
		int i = card.index - 1;
		if(i >= 0 && card.stack.getSlot(i).isFaceUp() && card.stack.canDragFrom(i)) {
			card.setIndex(i);
			return true;
		}
		return false;
	}

	@Override
	public boolean toggleDrag(FocusState state, CardFocusable card, boolean isPressed) {
		switch(this.state) {
			case 1: {
				// Start dragging.
				this.dragSource = card;
				this.dropTarget = card;
				Pile pile = card.stack;
				int lowerIndex = card.index;
				// An empty pile leaves the index at -1, so starting a drag on it throws here.
				if(lowerIndex < 0 || lowerIndex >= pile.cardIds.size()) {
					throw new ArrayIndexOutOfBoundsException("lowerCardIndex = " + lowerIndex);
				}
				// Take the cards from the selected one up to the top off the stack.
				int count = pile.cardIds.size() - lowerIndex;
				int[] drag = new int[count];
				// The array is filled from its end while the pile's top is popped, so drag[0] is
				// the selected card and the run keeps its bottom-to-top order.
				while(--count >= 0) {
					int last = pile.cardIds.size() - 1;
					drag[count] = pile.cardIds.get(last).intValue();
					pile.cardIds.remove(last);
					pile.slots.get(last).highlighted = false;
					pile.slots.remove(last + 1);
				}
				draggedCards = drag;
				this.state = 2;
			}
			break;
			case 2: {
				// End dragging.
				Point2 dropPoint = card.stack.getCardPoint(card.stack.size());
				dropPoint.y += cardSpacing();
				int[] cards = draggedCards;
				boolean success;
				// Dropping back on the source pile counts as a failed move, so the cards are sent
				// back by a return action instead.
				if(dragSource.stack == card.stack || card.stack.canAccept(cards) == false) {
					success = false;
				}
				else {
					screen.saveState();
					ActionQueue.getInstance().reset();
					Action move = screen.getLayout().createMove(cards, dragSource.stack, card.stack, dropPoint);
					ActionQueue.getInstance().add(move);
					success = true;
				}
				if(success == false) {
					// Move the dragged cards back to their source stack.
					Action move = screen.getLayout().createReturn(
							draggedCards,
							dragSource.stack,
							dropPoint
					);
					ActionQueue.getInstance().add(move);
				}
				dragSource = null;
				dropTarget = null;
				draggedCards = null;
				this.state = 1;
				// Drops the focus, which detaches the hovered pile, and its onDetach clears that
				// pile's selection index.
				state.clear();
			}
			break;
		}
		return true;
	}
	
	public void reset() {
		if(state == 2) {
			// A reset in the middle of a drag sends the lifted cards back to their source,
			// starting from the drop target's next slot.
			Point2 dropPoint = dropTarget.stack.getCardPoint(dropTarget.stack.size());
			dropPoint.y += cardSpacing();
			Action move = screen.getLayout().createReturn(
					draggedCards,
					dragSource.stack,
					dropPoint
			);
			ActionQueue.getInstance().add(move);
		}
		state = 0;
		dragSource = null;
		dropTarget = null;
		draggedCards = null;
	}
	
	public int cardSpacing() {
		// One eighth of the card height, e.g. 12 for a height of 96. The shared CardBase instance
		// is cast here, so it must be a CardRenderer.
		return ((CardRenderer) CardBase.instance).cardHeight / 8;
	}
}
