/*
 * Lets a CardFocusable hand each focus event, together with the FocusState and itself, to a
 * pluggable policy that decides focusability, selection moves and dragging.
 */
package app.cards.focus;

public interface DragStrategy {
	boolean		isFocusable(CardFocusable card);
	void		onAttach(FocusState state, CardFocusable card);
	void		onDetach(FocusState state, CardFocusable card);
	boolean		canMovePrevious(FocusState state, CardFocusable card);
	boolean		movePrevious(FocusState state, CardFocusable card);
	boolean		canMoveNext(FocusState state, CardFocusable card);
	boolean		moveNext(FocusState state, CardFocusable card);
	boolean		toggleDrag(FocusState state, CardFocusable card, boolean isPressed);
}
