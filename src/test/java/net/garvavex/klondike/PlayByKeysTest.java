/*
 * Drives KlondikeActivity by keys alone and checks which pile's focusable the focus navigator
 * hovers, which run of a column is selected, and what a frame draws. Each test calls table first.
 * It starts a game with moves that land at once, sweeps every card into the stock, and lays a
 * seven of clubs on the first column and a face-down king under a face-up six and five on the
 * second. Key presses go through onKeyUp, so each one is handled as a release.
 */
package net.garvavex.klondike;

import static net.garvavex.klondike.Play.*;
import static org.junit.Assert.*;

import android.view.KeyEvent;

import app.cards.focus.CardFocusable;
import app.geom.Point2;
import app.solitaire.game.Game;
import app.solitaire.game.TableauPile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/** Jobs 16 and 17: the focus, and moves by the D-pad and Enter. */
@RunWith(RobolectricTestRunner.class)
public class PlayByKeysTest {
	/**
	 * A card is its suit base ORed with its rank: clubs 192 and 7 give 199, hearts 224 and 6 give
	 * 230.
	 */
	static final int C7 = card(192, 7), H6 = card(224, 6), S5 = card(240, 5);

	KlondikeActivity activity;
	Game game;
	TableauPile t0, t1;

	void table() {
		activity = start();
		game = game(activity);
		clearTable(game);
		t0 = game.stacks[0];
		t1 = game.stacks[1];
		// Cursor 0 makes the lone seven face up; cursor 1 on the second column leaves the king
		// face down, so the six and five form the face-up run.
		lay(game, t0, 0, C7);
		lay(game, t1, 1, KS, H6, S5);
	}

	@Test
	public void arrowsMoveTheFocusAndUpDownChangeTheSelectedRun() {
		table();
		key(activity, KeyEvent.KEYCODE_DPAD_RIGHT);
		assertSame("the first pile that can take the focus", t0.focusable, game.focusNavigator.hovered);
		assertTrue(frame(activity).drew(8449, t0.bounds.left, t0.bounds.top));

		key(activity, KeyEvent.KEYCODE_DPAD_RIGHT);
		CardFocusable column = t1.focusable;
		assertSame(column, game.focusNavigator.hovered);
		assertEquals("the whole face-up run", 1, column.index);
		// Down starts the selected run one card lower, at the five alone.
		key(activity, KeyEvent.KEYCODE_DPAD_DOWN);
		assertEquals(2, column.index);
		// The mark drawn on the first column earlier is no longer drawn at the six once the run
		// starts below it.
		assertFalse(frame(activity).drew(8449, t1.getCardBounds(1).left, t1.getCardBounds(1).top));
		key(activity, KeyEvent.KEYCODE_DPAD_UP);
		assertEquals(1, column.index);

		// Up from the top of the face-up run has no card left, so the focus moves to the stock.
		key(activity, KeyEvent.KEYCODE_DPAD_UP);
		assertSame("no more cards: the focus goes to the pile above", game.stockPile.focusable, game.focusNavigator.hovered);
	}

	@Test
	public void enterLiftsArrowsCarryAndEnterPutsDown() {
		table();
		key(activity, KeyEvent.KEYCODE_DPAD_RIGHT);
		key(activity, KeyEvent.KEYCODE_DPAD_RIGHT);
		// Enter lifts the run from the selected index 1, leaving only the king.
		key(activity, KeyEvent.KEYCODE_ENTER);
		assertEquals(Arrays.asList(KS), cards(t1));
		key(activity, KeyEvent.KEYCODE_DPAD_LEFT);
		assertSame(t0.focusable, game.focusNavigator.hovered);
		Point2 over = t0.getCardPoint(1);
		// The lifted six is drawn one card spacing below the slot where it would land on the first
		// column.
		assertTrue(frame(activity).drew(H6, over.x, over.y + game.pileFocusHandler.cardSpacing()));

		// The red six goes on the black seven; the king left alone turns up, so the cursor becomes
		// 0.
		key(activity, KeyEvent.KEYCODE_ENTER);
		assertEquals(Arrays.asList(C7, H6, S5), cards(t0));
		assertEquals("turned up", 0, t1.cursor);
		assertSame("the focus follows the move", t0.focusable, game.focusNavigator.hovered);

		key(activity, KeyEvent.KEYCODE_DPAD_CENTER);
		key(activity, KeyEvent.KEYCODE_DPAD_RIGHT);
		assertSame("a pile that refuses can't be reached", t0.focusable, game.focusNavigator.hovered);
		key(activity, KeyEvent.KEYCODE_SPACE);
		assertEquals("put back", Arrays.asList(C7, H6, S5), cards(t0));
	}

	@Test
	public void enterOnTheStockDraws() {
		table();
		int top = game.stockPile.cardIds.get(game.stockPile.size() - 1);
		key(activity, KeyEvent.KEYCODE_DPAD_UP);
		key(activity, KeyEvent.KEYCODE_DPAD_UP);
		assertSame(game.stockPile.focusable, game.focusNavigator.hovered);
		key(activity, KeyEvent.KEYCODE_ENTER);
		assertEquals(Arrays.asList(top), cards(game.wastePile));
		assertSame(game.stockPile.focusable, game.focusNavigator.hovered);
	}
}
