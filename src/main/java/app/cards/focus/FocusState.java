/*
 * Tracks which Focusable holds the focus, with hovered as the attached one, attaching and
 * detaching targets as the focus moves. When asked to focus a target that refuses, it falls back
 * to the nearest focusable one. While disabled it only records the requested target in focused.
 * Enabling again hands that record to focusFirst, which keeps it if still focusable or else picks
 * the first focusable entry of the finder's list.
 */
package app.cards.focus;

import app.geom.Bounds;
import java.util.Iterator;

public class FocusState {
	public Focusable					focused, hovered;
	public int							lastKey;
	public boolean						enabled = true;
	public CardNeighborFinder			finder;
	public long							lastKeyTime;
	
	public FocusState(CardNeighborFinder finder) {
		this.finder = finder;
		lastKey = -1;
	}
	
	/**
	 * Clearing runs before enabled goes false, so the hovered target is still detached.
	 */
	public void setEnabled(boolean isEnabled) {
		if(isEnabled != enabled) {
			if(isEnabled == false) {
				clear();
				enabled = false;
			}
			else {
				enabled = true;
				focusFirst();
			}
		}
	}
	
	public void clear() {
		if(enabled == false) {
			focused = null;
		}
		else {
			setFocused(null, false);
		}
	}
	
	public final void focusFirst() {
		Focusable focus = focused;
		if(focus == null || focus.isFocusable() == false) {
			focus = null;
			Iterator<Focusable> iterator = finder.cards.iterator();
			while(iterator.hasNext()) {
				Focusable card = iterator.next();
				if(card.isFocusable()) {
					focus = card;
					break;
				}
			}
			setFocused(focus, false);
		}
		else {
			setFocused(focused, false);
		}
	}
	
	public void focus(Focusable card) {
		setFocused(card, false);
	}
	
	public void setFocused(Focusable card, boolean force) {
		if(enabled == false) {
			focused = card;
		}
		else {
			// Refocusing the current target does nothing unless force is set, in which case it is
			// detached and reattached.
			if(card == hovered) {
				if(force == false) {
					return;
				}
			}
			else {
				// Records the previously hovered target before it is detached.
				focused = hovered;
			}
			if(hovered != null) {
				hovered.detach(this);
			}
			if(card != null && card.isFocusable() == false) {
				// Move the focus to the nearest focusable card instead.
				Focusable target = null;
				CardNeighborFinder finder = this.finder;
				if(finder != null) {
					final Bounds bounds = card.bounds();
					final int x = bounds.left + (bounds.width / 2);
					final int y = bounds.top + (bounds.height / 2);
					double shortest = Double.MAX_VALUE;
					// Plain centre-to-centre distance picks the substitute here, with no direction
					// filter, and ties keep the earlier entry in the finder's list.
					for(Focusable candidate: finder.cards) {
						if(candidate != card && candidate.isFocusable()) {
							Bounds d = candidate.bounds();
							final int nx = d.left + (d.width / 2);
							final int ny = d.top + (d.height / 2);
							final int dx = nx - x;
							final int dy = ny - y;
							double distance = Math.sqrt((double) ((dx * dx) + (dy * dy)));
							if(target == null || distance < shortest) {
								target = candidate;
								shortest = distance;
							}
						}
					}
				}
				if(target != null) {
					focus(target);
				}
				else {
					// The detached card is no longer hovered, so it can be asked for again.
					hovered = null;
				}
			}
			else {
				hovered = card;
				if(card != null) {
					card.attach(this);
				}
			}
			// Any focus change forgets the last key.
			lastKey = -1;
		}
	}
}
