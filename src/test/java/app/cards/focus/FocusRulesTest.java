/*
 * Tests the keypad focus rules through CardNeighborFinder, FocusState and DPadStackDragStrategy.
 * Each test gets a fresh Game whose tableau piles are emptied and whose focusables, made under one
 * shared strategy, are registered with finder. The tests then lay single cards and check
 * directional neighbours, which piles may take the focus before and during a drag, and where the
 * focus goes from a pile that cannot take it.
 */
package app.cards.focus;

import static org.junit.Assert.*;

import app.cards.CardRenderer;
import app.solitaire.game.Game;
import app.solitaire.game.TableauPile;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The focus rules under the keys: neighbours, what may take the focus, and its redirect. */
@RunWith(RobolectricTestRunner.class)
public class FocusRulesTest {
	static final int C7 = 192 | 7, H6 = 224 | 6, S5 = 240 | 5;

	Game game;
	DPadStackDragStrategy strategy;
	CardNeighborFinder finder;

	/**
	 * Each pile is cleared before its focusable is registered, so the deal plays no part.
	 */
	@Before
	public void table() {
		CardRenderer renderer = new CardRenderer();
		renderer.cardHeight = 96;
		game = new Game(null, 73, 97, 700, 1000, false, true, 0, 1, false, false, false, false);
		strategy = new DPadStackDragStrategy(game);
		finder = new CardNeighborFinder();
		for (TableauPile pile : game.stacks) {
			pile.clear();
			finder.cards.add(pile.getFocusable(strategy));
		}
	}

	/**
	 * A focusable around a new 10 by 10 tableau pile at x, y, for geometry checks that need no
	 * game.
	 */
	static CardFocusable at(int x, int y) {
		return new CardFocusable(new TableauPile(x, y, 10, 10, 0, 0, 0));
	}

	@Test
	public void neighbourIsTheNearestAheadPreferringStraightLines() {
		CardNeighborFinder grid = new CardNeighborFinder();
		CardFocusable from = at(100, 100), behind = at(0, 100), diagonal = at(150, 150),
				straight = at(170, 100), aside = at(110, 300);
		grid.cards.add(from);
		grid.cards.add(behind);
		grid.cards.add(diagonal);
		grid.cards.add(straight);
		grid.cards.add(aside);
		// From 100,100, RIGHT expects straight at 70 px over diagonal at about 71 px. DOWN expects
		// diagonal, at 45 degrees, over aside, which is nearly straight below but 200 px away.
		// Nothing has a smaller y, so UP gives null.
		assertSame("straight beats a nearer diagonal", straight, grid.findNeighbor(from, Vector2.RIGHT));
		assertSame(behind, grid.findNeighbor(from, Vector2.LEFT));
		assertSame("within 80 degrees", diagonal, grid.findNeighbor(from, Vector2.DOWN));
		assertNull(grid.findNeighbor(from, Vector2.UP));
	}

	@Test
	public void whatTakesTheFocusDependsOnTheState() {
		TableauPile source = game.stacks[0], taker = game.stacks[1], refuser = game.stacks[2];
		source.addCard(H6);
		taker.addCard(C7);
		assertFalse("empty", refuser.getFocusable().isFocusable());
		assertTrue(taker.getFocusable().isFocusable());
		refuser.addCard(240 | 9);

		// Focusing the source sets strategy state 1 and toggling a drag sets 2; then only the
		// source and the pile that can take its H6 stay focusable.
		FocusState state = new FocusState(finder);
		state.setFocused(source.getFocusable(), false);
		assertEquals(1, strategy.state);
		source.getFocusable().toggleDrag(state, false);
		assertEquals(2, strategy.state);
		assertTrue("the source", source.getFocusable().isFocusable());
		assertTrue(taker.getFocusable().isFocusable());
		assertFalse(refuser.getFocusable().isFocusable());
		assertFalse(game.stacks[3].getFocusable().isFocusable());
	}

	@Test
	public void focusOnAPileThatCannotTakeItGoesToTheNearestThatCan() {
		// Only stacks[4] and stacks[6] hold cards; the focus set on the empty stacks[3] is
		// expected to hover stacks[4].
		game.stacks[4].addCard(S5);
		game.stacks[6].addCard(S5 - 1);
		FocusState state = new FocusState(finder);
		state.setFocused(game.stacks[3].getFocusable(), false);
		assertSame(game.stacks[4].getFocusable(), state.hovered);
	}
}
