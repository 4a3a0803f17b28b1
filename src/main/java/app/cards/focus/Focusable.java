/*
 * Contract for anything the focus system can hover: it is attached and detached as focus arrives
 * and leaves, and its moves, drags and bounds are queried through it.
 */
package app.cards.focus;

import app.geom.Bounds;

public interface Focusable {
	void			attach(FocusState state);
	void			detach(FocusState state);
	boolean			canMoveNext(FocusState state);
	boolean			moveNext(FocusState state);
	boolean			canMovePrevious(FocusState state);
	boolean			movePrevious(FocusState state);
	boolean			toggleDrag(FocusState state, boolean isPressed);
	boolean			isFocusable();
	Bounds			bounds();
}
