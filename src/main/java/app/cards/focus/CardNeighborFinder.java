package app.cards.focus;

import app.geom.Bounds;
import java.util.ArrayList;
import java.util.List;

/**
 * Picks the focusable card whose bounds centre is nearest in a direction. A zero direction, or a
 * candidate sharing the same centre, gives a dot product of 0 and is skipped, so the division
 * below never sees a zero length.
 */
public class CardNeighborFinder {
	public final List<Focusable>			cards = new ArrayList<Focusable>();
	
	// Finds the focusable card that lies closest in the given direction.
	public final Focusable findNeighbor(Focusable card, Vector2 direction) {
		final Bounds bounds = card.bounds();
		// Centres use integer division, so left 10 and width 5 give 12.
		final int x = bounds.left + (bounds.width / 2);
		final int y = bounds.top + (bounds.height / 2);
		Focusable result = null;
		double min = Double.MAX_VALUE;
		for(Focusable candidate: cards) {
			if(candidate != card && candidate.isFocusable()) {
				Bounds cbounds = candidate.bounds();
				final int cx = cbounds.left + (cbounds.width / 2);
				final int cy = cbounds.top + (cbounds.height / 2);
				
				// Don't consider targets that lie exactly 90 degrees or to
				// the "dorsal" side of the input direction.
				final int dx = cx - x;
				final int dy = cy - y;
				// This is still the raw dot product. It is only positive when the angle is under
				// 90 degrees.
				double cosAlpha = (direction.dx * dx) + (direction.dy * dy);
				if(cosAlpha <= 0.0) {
					continue;
				}
				
				// Don't consider targets that lie to far to the "side".
				final double length = Math.sqrt((double) ((dx * dx) + (dy * dy)));
				cosAlpha /= (length * direction.getLength());
				final double alpha = Math.acos(cosAlpha);
				// This is an 80 degree cutoff.
				if(alpha > (Math.PI * 80.0) / 180.0) {
					continue;
				}
				
				// Calculate mix of orthogonal and diagonal distance.
				// 0 if the target lies straight along the direction, 1 if it lies perpendicular.
				final double mixFactor = Math.sin(alpha);
				
				// Calculate weighted distance so that orthogonal movement is preferred
				// over diagonal movement.
				final double weightedLength = length * (1 + mixFactor);
				// On ties, the earlier card in list order wins.
				if(result == null || weightedLength < min) {
					result = candidate;
					min = weightedLength;
				}
			}
		}
		return result;
	}
}
