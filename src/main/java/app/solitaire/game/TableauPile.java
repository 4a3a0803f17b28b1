/*
 * Models a vertical column in which cards below cursor are drawn with backCard at the face-down
 * spacing and the rest at the face-up spacing, all measured from the pile's top-left corner.
 * render, getCardAt, getCardBounds and onTouch each rebuild the same layout. A card at index i
 * sits at top + min(i, cursor) * faceDown + max(0, i - cursor) * faceUp. The rule fields set in
 * the constructor pick the branches of canAccept and isValidDragPair, and canDragFrom, isRunValid
 * and onTouch build on isValidDragPair to decide which runs may leave the column.
 */
package app.solitaire.game;

import app.cards.CardRenderer;
import app.cards.engine.CardBase;
import app.cards.engine.Pile;
import app.geom.Bounds;
import app.geom.Point2;
import java.util.List;

public class TableauPile extends Pile {


	/**
	 * With these rules a non-empty column takes a card one rank lower and of the other colour, and
	 * an empty one takes only rank 13. Runs must follow the same pattern.
	 */
	public TableauPile(int topX, int topY, int cardWidth, int cardHeight, int faceUpOffset, int faceDownOffset, int bottomY) {
		super(topX, topY, cardWidth, cardHeight);
		this.faceUpOffset = faceUpOffset;
		this.faceDownOffset = faceDownOffset;
		this.backCard = 513;
		this.acceptCardsTypeRule = 3;
		this.acceptCardsValueRule = 2;
		this.acceptCardsEmptyStackRule = 2;
		this.dragCardsTypeRule = 3;
		this.dragCardsValueRule = 2;
	}

	/**
	 * Either id being -1 counts as a valid pair, so the first card of a run always passes. With
	 * the constructor's rules, current must be one rank below previous and of the other colour.
	 * Unknown rule values throw AssertionError.
	 */
	public final boolean isValidDragPair(int previousCardId, int currentCardId) {
		if (previousCardId != -1 && currentCardId != -1) {
			int prevRank = CardBase.getRank(previousCardId);
			// The current rank comes from the id's low four bits, while the previous rank uses
			// getRank.
			int currRank = currentCardId & 15;
			switch (this.dragCardsValueRule) {
				case 1:
					if (currRank != prevRank + 1) {
						return false;
					}
					break;
				case 2:
					if (currRank != prevRank - 1) {
						return false;
					}
					break;
				default:
					throw new AssertionError((Object)("Unknown dragCardsValueRule: " + this.dragCardsValueRule));
			}

			switch (this.dragCardsTypeRule) {
				case 1:
					return true;
				case 2:
					if (CardBase.oppositeColors(currentCardId, previousCardId)) {
						return false;
					}
					break;
				case 3:
					if (!CardBase.oppositeColors(currentCardId, previousCardId)) {
						return false;
					}
					break;
				case 4:
					if ((previousCardId & 240) != (currentCardId & 240)) {
						return false;
					}
					break;
				default:
					throw new AssertionError((Object)("Unknown dragCardsTypeRule: " + this.dragCardsTypeRule));
			}

			return true;
		} else {
			// A missing neighbour never breaks a run.
			return true;
		}
	}

	@Override
	public boolean canAccept(int[] cards) {
		// Only the first dragged card is checked, so cards must be non-empty; the order of the
		// rest is left to the drag checks.
		int draggedCard = cards[0];
		int draggedRank = CardBase.getRank(draggedCard);
		int targetCard;
		int targetRank;
		if (this.cardIds.size() == 0) {
			switch (this.acceptCardsEmptyStackRule) {
				case 1:
					break;
				case 2:
					if (draggedRank != 13) {
						return false;
					}
					break;
				default:
					throw new AssertionError((Object)("Unknown acceptCardsEmptyStackRule: " + this.acceptCardsEmptyStackRule));
			}
		} else {
			targetCard = this.cardIds.get(this.cardIds.size() - 1);
			// With the constructor's rules, a top card whose low four bits are 8 accepts a dragged
			// card of rank 7 in the other colour.
			targetRank = targetCard & 15;
			switch (this.acceptCardsValueRule) {
				case 1:
					if (draggedRank != targetRank + 1) {
						return false;
					}
					break;
				case 2:
					if (draggedRank != targetRank - 1) {
						return false;
					}
					break;
				default:
					throw new AssertionError((Object)("Unknown acceptCardsValueRule: " + this.acceptCardsValueRule));
			}

			switch (this.acceptCardsTypeRule) {
				case 1:
					return true;
				case 2:
					return !CardBase.oppositeColors(draggedCard, targetCard);
				case 3:
					return CardBase.oppositeColors(draggedCard, targetCard);
				case 4:
					return (draggedCard & 240) == (targetCard & 240);
				default:
					throw new AssertionError((Object)("Unknown acceptCardsTypeRule: " + this.acceptCardsTypeRule));
			}
		}

		// This point is reached only for an empty column whose card passed the empty-stack rule.
		return true;
	}

	@Override
	public int getTopCard() {
		int returnVal;
		if (this.cardIds.size() == 0) {
			returnVal = 0;
		} else {
			returnVal = this.cardIds.get(this.cardIds.size() - 1);
		}

		return returnVal;
	}

	@Override
	public int getCardAt(int x, int y) {
		int tmpCard = 0;
		if (this.cardIds.size() != 0) {
			int currY = this.bounds.top;
			int faceUpOffsetScaled = this.getFaceUpSpacing();
			int faceDownOffsetScaled = this.getFaceDownSpacing();

			int currCardRenderY;
			// These loops step down to the last card's top edge, and only that card is hit-tested;
			// x is not checked. With top 100, cursor 2, spacings 10 and 20 and five cards, the top
			// card spans 160 to 160 plus the card height.
			for(currCardRenderY = 0; currCardRenderY < this.cursor; ++currCardRenderY) {
				currY += faceDownOffsetScaled;
			}

			for(currCardRenderY = this.cursor; currCardRenderY < this.cardIds.size() - 1; ++currCardRenderY) {
				currY += faceUpOffsetScaled;
			}

			if (y >= currY && y <= currY + ((CardRenderer)CardBase.instance).cardHeight) {
				tmpCard = this.cardIds.get(this.cardIds.size() - 1);
			}
		}

		return tmpCard;
	}

	@Override
	public boolean canDragFrom(int baseIndex) {
		int prevCardId = -1;
		boolean accepted = true;

		// Walks from the top card down to baseIndex, passing the deeper card as previous, so each
		// step checks that the card above is one rank lower. The first step pairs with -1 and
		// always passes.
		for(int i = this.cardIds.size() - 1; i >= baseIndex; --i) {
			int currCardId = this.cardIds.get(i);
			if (!this.isValidDragPair(currCardId, prevCardId)) {
				accepted = false;
				break;
			}

			prevCardId = currCardId;
		}

		return accepted;
	}

	@Override
	public Bounds render(Object ctx) {
		int i;
		int topY;
		// An empty column draws only the 8449 overlay, and only when slot 0 is highlighted.
		if (this.isEmpty()) {
			if (this.getSlot(0).highlighted) {
				CardBase.instance.drawCard(8449, ctx, this.bounds.left, this.bounds.top);
			}
		} else {
			topY = this.bounds.top;
			int faceUpOffsetScaled = this.getFaceUpSpacing();
			int faceDownOffsetScaled = this.getFaceDownSpacing();
			boolean highlighted = false;

			// highlighted latches: once one slot is highlighted, every later card also gets
			// the 8449 overlay.
			for(i = 0; i < this.cursor; ++i) {
				if (!highlighted) {
					highlighted = this.getSlot(i).highlighted;
				}

				// Cards below cursor draw backCard rather than their own id.
				CardBase.instance.drawCard(this.backCard, ctx, this.bounds.left, topY);
				if (highlighted) {
					CardBase.instance.drawCard(8449, ctx, this.bounds.left, topY);
				}

				topY += faceDownOffsetScaled;
			}

			for(i = this.cursor; i < this.cardIds.size(); ++i) {
				if (!highlighted) {
					highlighted = this.getSlot(i).highlighted;
				}

				CardBase.instance.drawCard(this.cardIds.get(i), ctx, this.bounds.left, topY);
				if (highlighted) {
					CardBase.instance.drawCard(8449, ctx, this.bounds.left, topY);
				}

				topY += faceUpOffsetScaled;
			}
		}

		// Bounds.EMPTY is returned whatever was drawn.
		return Bounds.EMPTY;
	}

	@Override
	public Bounds getCardBounds(int index) {
		int aggregateHeight;
		// For cursor 2 and spacings 10 and 20, index 4 gives 2*10 + 2*20 = 60 and index 1 gives
		// 10.
		if (index >= this.cursor) {
			aggregateHeight = this.getFaceDownSpacing() * this.cursor;
			int faceUpCount = index - this.cursor;
			aggregateHeight += this.getFaceUpSpacing() * faceUpCount;
		} else {
			aggregateHeight = this.getFaceDownSpacing() * index;
		}

		return new Bounds(this.bounds.left, this.bounds.top + aggregateHeight, ((CardRenderer)CardBase.instance).cardWidth, ((CardRenderer)CardBase.instance).cardHeight);
	}

	@Override
	public int onTouch(int x, int y, boolean down, boolean up, Point2 clickPt, List droppedCardIds) {
		if (!up && this.cardIds.size() > 0) {
			int originY = this.bounds.top;
			int faceUpOffset = this.getFaceUpSpacing();
			int faceDownOffset = this.getFaceDownSpacing();
			int visibleCardHeight = ((CardRenderer)CardBase.instance).cardHeight;

			// originY ends one face-up step past the last card, so each subtraction below lands on
			// the top edge of card i.
			for(int i = 0; i < this.cursor; ++i) {
				originY += faceDownOffset;
			}

			for(int i = this.cursor; i < this.cardIds.size(); ++i) {
				originY += faceUpOffset;
			}

			for(int i = this.cardIds.size() - 1; i >= this.cursor; --i) {
				originY -= faceUpOffset;
				// Cards are tested from the top down, so where spans overlap the higher card wins.
				// The card at cursor also catches any y above it, including the backCard area.
				if ((i == this.cursor || y >= originY) && y <= originY + visibleCardHeight) {
					// A touch on a card whose run is broken returns 0 and moves nothing.
					if (this.isRunValid(i)) {
						int dropCount = this.cardIds.size() - i;

						// Removing at i repeatedly shifts the next card down into i, so
						// droppedCardIds receives the run bottom first, in column order.
						for(int j = 0; j < dropCount; ++j) {
							droppedCardIds.add(this.cardIds.get(i));
							this.cardIds.remove(i);
						}

						clickPt.x = x - this.bounds.left;
						// clickPt is the offset of the touch from the grabbed card's top-left
						// corner.
						clickPt.y = y - originY;
						return 4;
					}

					return 0;
				}
			}
		}

		return 0;
	}

	/**
	 * Checks each card from baseIndex to the end against the one below it, so a lone card always
	 * passes; ranks 9, 8, 7 in alternating colours pass.
	 */
	public final boolean isRunValid(int baseIndex) {
		boolean isAscending = true;
		int prevCardId = -1;

		for(int i = baseIndex; i < this.cardIds.size(); ++i) {
			int cardId = this.cardIds.get(i);
			if (!this.isValidDragPair(prevCardId, cardId)) {
				isAscending = false;
				break;
			}

			prevCardId = cardId;
		}

		return isAscending;
	}

	public final float getScale() {
		return 1.0F;
	}

	/**
	 * getScale is fixed at 1, so both spacings equal the raw offsets.
	 */
	public int getFaceDownSpacing() {
		return Math.round((float)this.faceDownOffset * this.getScale());
	}

	public int getFaceUpSpacing() {
		return Math.round((float)this.faceUpOffset * this.getScale());
	}

	public int faceUpOffset;
	public int faceDownOffset;
	public int backCard;
	public int acceptCardsTypeRule;
	public int acceptCardsValueRule;
	public int acceptCardsEmptyStackRule;
	public int dragCardsTypeRule;
	public int dragCardsValueRule;
}
