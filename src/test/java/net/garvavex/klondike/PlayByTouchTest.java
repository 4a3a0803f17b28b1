/*
 * Plays KlondikeActivity by touches on its GameCanvas and reads back the piles, score and time
 * views, sounds played and drawn frames. Most tests start with moves that land at once, empty the
 * table into the stock and lay only the cards they need, so the game still holds 52 cards. Play's
 * taps reset lastTapTime, so two taps count as a double tap only through doubleTap. The last test
 * turns animation on and waits for the action queue before checking where a card landed.
 */
package net.garvavex.klondike;

import static net.garvavex.klondike.Play.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;

import app.cards.engine.Pile;
import app.cards.engine.actions.ActionQueue;
import app.solitaire.game.Game;
import app.solitaire.game.TableauPile;

import net.garvavex.solitaire.GameCanvas;
import net.garvavex.solitairehd.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** Jobs 1 to 8: the start and play by touch on the game canvas. */
@RunWith(RobolectricTestRunner.class)
public class PlayByTouchTest {
	/**
	 * D6 is 208 | 6 = 214, H4 is 224 | 4 = 228.
	 */
	static final int C7 = card(192, 7), H6 = card(224, 6), S5 = card(240, 5), D6 = card(208, 6), H4 = card(224, 4);

	@Test
	public void startDealsAFreshGame() {
		KlondikeActivity activity = start();
		Game game = game(activity);
		// The stock's 24 cards and the columns' 1 + 2 + ... + 7 = 28 go into one set; a size of 52
		// shows no card was dealt twice.
		Set<Integer> deck = new HashSet<>(game.stockPile.cardIds);
		for (int i = 0; i < 7; i++) {
			assertEquals(i + 1, game.stacks[i].size());
			assertEquals("only the top card is face up", i, game.stacks[i].cursor);
			deck.addAll(game.stacks[i].cardIds);
		}
		assertEquals(24, game.stockPile.size());
		assertEquals(52, deck.size());
		assertTrue(game.wastePile.isEmpty());
		for (Pile foundation : game.foundations) {
			assertTrue(foundation.isEmpty());
		}
		assertTrue(activity.timeView.getText().toString().matches("Time: \\d+"));
		assertEquals("Score: 0", activity.scoreView.getText().toString());
	}

	/**
	 * Native graphics mode makes Robolectric render real pixels, which the getPixel checks need.
	 */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void aCachedCanvasShowsEveryFrameAndDrawsStraightWithoutACache() {
		KlondikeActivity activity = start();
		GameCanvas canvas = activity.canvas;
		canvas.useCache = true;
		int w = canvas.getWidth(), h = canvas.getHeight();
		// With needsRedraw false, draw has to copy the freshly built cache rather than paint the
		// table again, so a non-zero corner pixel shows the cache reached the view.
		canvas.rebuildCache(w, h, true);
		canvas.needsRedraw = false;
		Bitmap view = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		canvas.draw(new Canvas(view));
		assertNotEquals("a redraw the system asks for shows the cache", 0, view.getPixel(w - 1, h - 1));

		// A width of 5000 is over the 4096 limit, so the cache is dropped and the green table is
		// painted straight onto the view.
		canvas.layout(0, 0, 5000, h);
		assertNull("no cache over 4096", canvas.cacheBitmap);
		view = Bitmap.createBitmap(5000, h, Bitmap.Config.ARGB_8888);
		canvas.draw(new Canvas(view));
		assertEquals(Color.rgb(0, 128, 0), view.getPixel(4999, h - 1));
	}

	@Test
	public void tapOnTheStockDrawsOneOrThreeCardsWithTheTock() {
		KlondikeActivity activity = start();
		Game game = game(activity);
		List<Integer> stock = cards(game.stockPile);
		tap(activity, game.stockPile);
		// Index 23 is the top of 24 cards; a one-card draw moves only it.
		assertEquals(stock.subList(23, 24), cards(game.wastePile));
		assertEquals(23, game.stockPile.size());
		assertTrue(shadowOf(activity.soundPool).wasResourcePlayed(R.raw.tock));

		activity = start("deal_three", true);
		game = game(activity);
		stock = cards(game.stockPile);
		tap(activity, game.stockPile);
		// Three cards are turned one by one, so the old top ends at the bottom of the waste.
		assertEquals(Arrays.asList(stock.get(23), stock.get(22), stock.get(21)), cards(game.wastePile));
	}

	@Test
	public void tapOnTheEmptyStockRestocksForOneHundredPoints() {
		KlondikeActivity activity = start();
		Game game = game(activity);
		List<Integer> stock = cards(game.stockPile);
		for (int i = 0; i < 24; i++) {
			tap(activity, game.stockPile);
		}
		// After 24 taps the stock is empty and draws id 258 in its place.
		assertTrue(frame(activity).drew(258, game.stockPile.bounds.left, game.stockPile.bounds.top));
		game.score = 150;
		// A restock costs 100 points: 150 becomes 50, and the waste returns to the stock in its
		// first order.
		tap(activity, game.stockPile);
		assertEquals(stock, cards(game.stockPile));
		assertTrue(game.wastePile.isEmpty());
		assertEquals(50, game.score);
	}

	@Test
	public void vegasLimitsTheRestocks() {
		// Vegas scoring with three-card draw: eight taps turn all 24 cards, and a ninth tap on the
		// empty stock restocks only while restocks are left, so four rounds count two.
		KlondikeActivity activity = start("scoring_type", "1", "deal_three", true);
		Game game = game(activity);
		int restocks = 0;
		for (int round = 0; round < 4; round++) {
			for (int i = 0; i < 8; i++) {
				tap(activity, game.stockPile);
			}
			tap(activity, game.stockPile);
			restocks += game.stockPile.isEmpty() ? 0 : 1;
		}
		assertEquals("two restocks with three-card draw", 2, restocks);

		// With one-card draw, 24 taps empty the stock and the 25th finds no restock; the stock
		// then draws id 260 instead of 258.
		activity = start("scoring_type", "1", "deal_three", false, "save_session", false);
		game = game(activity);
		for (int i = 0; i < 25; i++) {
			tap(activity, game.stockPile);
		}
		assertTrue("no restock with one-card draw", game.stockPile.isEmpty());
		assertTrue(frame(activity).drew(260, game.stockPile.bounds.left, game.stockPile.bounds.top));
	}

	@Test
	public void draggedCardsLandOnAPileThatTakesThemElseGoBack() {
		KlondikeActivity activity = start();
		Game game = game(activity);
		clearTable(game);
		TableauPile t0 = game.stacks[0], t1 = game.stacks[1], t2 = game.stacks[2];
		// Seven of clubs alone, six of hearts under five of spades, six of diamonds alone, four of
		// hearts on the waste, ace to three of spades on a foundation.
		lay(game, t0, 0, C7);
		lay(game, t1, 0, H6, S5);
		lay(game, t2, 0, D6);
		lay(game, game.wastePile, 0, H4);
		lay(game, game.foundations[0], 0, card(240, 1), card(240, 2), card(240, 3));

		// Dragging from index 0 carries the whole run: the red six goes on the black seven, the
		// five with it.
		drag(activity, t1, 0, t0);
		assertEquals(Arrays.asList(C7, H6, S5), cards(t0));
		assertTrue(t1.isEmpty());

		drag(activity, t2, 0, t0);
		assertEquals("refused: not one rank lower", Arrays.asList(D6), cards(t2));

		// The four of hearts goes on the black five and the three of spades on the red four, so
		// cards come back from both the waste and a foundation.
		drag(activity, game.wastePile, 0, t0);
		drag(activity, game.foundations[0], 2, t0);
		assertEquals(Arrays.asList(C7, H6, S5, H4, card(240, 3)), cards(t0));

		int[] p = at(t0, 4);
		touch(activity, MotionEvent.ACTION_DOWN, p[0], p[1]);
		// A release 3 px from the press is too short a drag, so the card goes back to the column.
		touch(activity, MotionEvent.ACTION_UP, p[0] + 3, p[1] + 3);
		assertEquals("a short drag puts the card back", 5, t0.size());
	}

	@Test
	public void theCardLeftOnTopTurnsUpAndAnEmptyColumnTakesAKing() {
		KlondikeActivity activity = start();
		Game game = game(activity);
		clearTable(game);
		TableauPile t0 = game.stacks[0], t1 = game.stacks[1], t2 = game.stacks[2];
		lay(game, t0, 0, C7);
		lay(game, t1, 1, KS, H6);
		lay(game, t2, 0, card(224, 12));
		// Taking the six off leaves the face-down king on top, which turns up: the cursor becomes
		// 0.
		drag(activity, t1, 1, t0);
		assertEquals(0, t1.cursor);
		assertTrue(t1.getSlot(0).isFaceUp());

		// The king goes to the empty fourth column; afterwards the queen of hearts (224 | 12) is
		// refused by the column the king left empty.
		drag(activity, t1, 0, game.stacks[3]);
		assertEquals(Arrays.asList(KS), cards(game.stacks[3]));
		assertEquals(0, game.stacks[3].cursor);
		drag(activity, t2, 0, t1);
		assertEquals("only a king on an empty column", 1, t2.size());
	}

	@Test
	public void doubleTapSendsTheTopCardToAFoundation() {
		KlondikeActivity activity = start();
		Game game = game(activity);
		clearTable(game);
		lay(game, game.wastePile, 0, AD);
		lay(game, game.stacks[0], 0, C7, card(208, 2));
		// The ace of diamonds goes up from the waste, then the two of diamonds follows it onto the
		// same foundation.
		doubleTap(activity, game.wastePile);
		doubleTap(activity, game.stacks[0]);
		assertEquals(Arrays.asList(AD, card(208, 2)), cards(game.foundations[0]));
		assertTrue(game.wastePile.isEmpty());
		assertEquals(Arrays.asList(C7), cards(game.stacks[0]));
	}

	@Test
	public void autoMovesSendSafeCardsUpAfterADrawAndAMove() {
		KlondikeActivity activity = start("enable_auto_moves", true);
		Game game = game(activity);
		clearTable(game);
		lay(game, game.stacks[0], 0, C7);
		lay(game, game.stacks[1], 0, H6);
		List<Integer> stock = cards(game.stockPile);
		// The stock is rebuilt with the ace of clubs last, so one tap turns it; with auto moves on
		// it goes straight to a foundation and the waste stays empty.
		stock.remove(Integer.valueOf(AC));
		stock.add(AC);
		lay(game, game.stockPile, 0, stock.stream().mapToInt(Integer::intValue).toArray());

		tap(activity, game.stockPile);
		assertEquals(Arrays.asList(AC), cards(game.foundations[0]));
		assertTrue(game.wastePile.isEmpty());

		// Both cards face up; moving the six onto the seven then makes the auto move send the ace
		// of hearts up.
		lay(game, game.stacks[2], 0, card(208, 9), AH);
		drag(activity, game.stacks[1], 0, game.stacks[0]);
		assertEquals(Arrays.asList(AH), cards(game.foundations[1]));
	}

	@Test
	public void animatedMovesGlideAndAKeyFinishesThem() throws Exception {
		// Launched without start, so animate_moves stays true.
		KlondikeActivity activity = launch("animate_moves", true).get();
		Game game = game(activity);
		clearTable(game);
		TableauPile t0 = game.stacks[0], t1 = game.stacks[1];
		lay(game, t0, 0, C7);
		lay(game, t1, 0, H6);

		int[] p = at(t1, 0);
		touch(activity, MotionEvent.ACTION_DOWN, p[0], p[1]);
		// Released at y 400 over no pile, the six glides back: the column stays empty and a frame
		// draws it more than 50 px below the column's top.
		touch(activity, MotionEvent.ACTION_MOVE, p[0], 400);
		touch(activity, MotionEvent.ACTION_UP, p[0], 400);
		assertTrue("on its way back", t1.isEmpty());
		boolean drawnOnTheWay = false;
		for (int[] d : frame(activity).drawn) {
			drawnOnTheWay |= d[0] == H6 && d[2] > t1.bounds.top + 50;
		}
		assertTrue(drawnOnTheWay);
		// A key finishes the glide and does nothing else, so no focus navigator is made.
		key(activity, KeyEvent.KEYCODE_DPAD_LEFT);
		assertEquals(Arrays.asList(H6), cards(t1));
		assertNull("the key did nothing else", game.focusNavigator);

		drag(activity, t1, 0, t0);
		assertEquals(1, t0.size());
		// The move has not landed yet; waiting out the running action's duration and idling the
		// main looper lets it finish.
		Thread.sleep(ActionQueue.getInstance().current.duration + 20);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(30));
		assertEquals(Arrays.asList(C7, H6), cards(t0));
	}
}
