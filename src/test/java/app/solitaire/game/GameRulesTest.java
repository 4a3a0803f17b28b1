/*
 * Tests the play rules on games that differ only in scoring mode and timer: what tableau and
 * foundation piles accept, what the automatic foundation move takes, stock draws and restocks,
 * score floors, the win bonus and time charge, and pile saves. Piles are set up directly with lay,
 * so each test states its own table.
 */
package app.solitaire.game;

import static org.junit.Assert.*;

import app.cards.CardRenderer;
import app.cards.engine.Pile;
import app.cards.engine.actions.ActionQueue;
import app.geom.Point2;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The rules the play rests on: what piles take, auto moves, restocks, score, win, saves. */
@RunWith(RobolectricTestRunner.class)
public class GameRulesTest {
	/**
	 * A suit value ORed with a rank from 1 to 13 makes a card id, so HEARTS | 6 is 230.
	 */
	static final int CLUBS = 192, DIAMONDS = 208, HEARTS = 224, SPADES = 240;

	Game game;

	@Before
	public void table() {
		CardRenderer renderer = new CardRenderer();
		renderer.cardWidth = 73;
		renderer.cardHeight = 97;
		game = newGame(0, true);
	}

	/**
	 * Scoring 0 is standard, 1 Vegas and 2 none, as the score test shows.
	 */
	static Game newGame(int scoring, boolean timer) {
		return new Game(null, 73, 97, 700, 1000, false, timer, scoring, 1, false, false, true, false);
	}

	/**
	 * The last card given ends up on top; with no cards the pile is only emptied.
	 */
	static void lay(Pile pile, int... cards) {
		pile.clear();
		for (int card : cards) {
			pile.addCard(card);
		}
	}

	@Test
	public void tableauTakesOneRankLowerOfTheOtherColourAndAKingWhenEmpty() {
		TableauPile pile = game.stacks[0];
		assertTrue(pile.canAccept(new int[] {SPADES | 13}));
		assertFalse(pile.canAccept(new int[] {HEARTS | 12}));
		lay(pile, CLUBS | 7);
		assertTrue(pile.canAccept(new int[] {HEARTS | 6, CLUBS | 5}));
		assertTrue(pile.canAccept(new int[] {DIAMONDS | 6}));
		assertFalse("same colour", pile.canAccept(new int[] {SPADES | 6}));
		assertFalse("not one lower", pile.canAccept(new int[] {HEARTS | 5}));

		// isRunValid(i) checks the cards from i to the top: from 1, HEARTS 8, CLUBS 7, CLUBS 6
		// fails at the two clubs; CLUBS 6 alone, from 3, passes.
		lay(pile, SPADES | 9, HEARTS | 8, CLUBS | 7, CLUBS | 6);
		assertFalse(pile.isRunValid(1));
		assertTrue(pile.isRunValid(3));
		lay(pile, SPADES | 9, HEARTS | 8, CLUBS | 7, DIAMONDS | 6);
		assertTrue(pile.isRunValid(0));
	}

	@Test
	public void foundationTakesAnAceThenTheSameSuitOneUpOneCardAtATime() {
		FoundationPile foundation = game.foundations[0];
		assertFalse(foundation.canAccept(new int[] {HEARTS | 2}));
		assertTrue(foundation.canAccept(new int[] {HEARTS | 1}));
		lay(foundation, HEARTS | 1);
		assertTrue(foundation.canAccept(new int[] {HEARTS | 2}));
		assertFalse(foundation.canAccept(new int[] {DIAMONDS | 2}));
		assertFalse(foundation.canAccept(new int[] {HEARTS | 3}));
		assertFalse(foundation.canAccept(new int[] {HEARTS | 2, CLUBS | 1}));
	}

	@Test
	public void autoMovesTakeAcesAndTwosAndOnlyTheNextCardOfTheLowestFoundation() {
		// The move is queued on the shared ActionQueue; polling it both checks its target and
		// takes it off the queue.
		lay(game.stacks[0], SPADES | 2);
		assertFalse("no foundation takes a two before its ace", game.moveToFoundation(game.stacks[0]));
		lay(game.stacks[0], CLUBS | 1);
		assertTrue(game.moveToFoundation(game.stacks[0]));
		assertEquals(game.foundations[0], ActionQueue.getInstance().pending.poll().target);

		lay(game.foundations[0], HEARTS | 1, HEARTS | 2, HEARTS | 3, HEARTS | 4);
		lay(game.foundations[1], CLUBS | 1, CLUBS | 2, CLUBS | 3);
		lay(game.foundations[2], DIAMONDS | 1, DIAMONDS | 2, DIAMONDS | 3);
		lay(game.foundations[3], SPADES | 1, SPADES | 2);
		// With the foundations at 4, 3, 3 and 2, a 5 of hearts is refused but the 3 of spades,
		// next on the lowest, is taken and leaves its pile at once. Once spades reach 3, the 4 of
		// diamonds qualifies.
		lay(game.stacks[1], HEARTS | 5);
		assertFalse("a foundation is more than one below", game.moveToFoundation(game.stacks[1]));
		lay(game.stacks[1], SPADES | 3);
		assertTrue("the next card of the lowest", game.moveToFoundation(game.stacks[1]));
		assertTrue(game.stacks[1].isEmpty());
		lay(game.foundations[3], SPADES | 1, SPADES | 2, SPADES | 3);
		lay(game.stacks[1], DIAMONDS | 4);
		assertTrue(game.moveToFoundation(game.stacks[1]));
		assertFalse("empty source", game.moveToFoundation(game.stacks[1]));
	}

	@Test
	public void stockRestocksOnlyWhileRestocksAreLeft() {
		// With 1 restock and four cards, the first tap draws 4, 3 and 2 and the second draws 1,
		// each returning 2. A tap on the empty stock returns 3 and turns the waste back in its
		// first order; once the stock is empty with no restock left, a tap returns 0.
		WastePile waste = new WastePile(0, 0, 73, 97, 10);
		StockPile stock = new StockPile(0, 0, 73, 97, waste, 1, 3);
		lay(stock, CLUBS | 1, CLUBS | 2, CLUBS | 3, CLUBS | 4);
		List<Integer> none = new ArrayList<>();
		assertEquals(2, stock.onTouch(0, 0, false, true, new Point2(0, 0), none));
		assertEquals(2, stock.onTouch(0, 0, false, true, new Point2(0, 0), none));
		assertEquals(Arrays.asList(CLUBS | 4, CLUBS | 3, CLUBS | 2, CLUBS | 1), waste.cardIds);
		assertEquals(3, stock.onTouch(0, 0, false, true, new Point2(0, 0), none));
		assertEquals(Arrays.asList(CLUBS | 1, CLUBS | 2, CLUBS | 3, CLUBS | 4), stock.cardIds);
		assertEquals("a press alone does nothing", 0, stock.onTouch(0, 0, true, false, new Point2(0, 0), none));
		stock.onTouch(0, 0, false, true, new Point2(0, 0), none);
		stock.onTouch(0, 0, false, true, new Point2(0, 0), none);
		assertEquals("no restock left", 0, stock.onTouch(0, 0, false, true, new Point2(0, 0), none));
		assertTrue(stock.isEmpty());
	}

	@Test
	public void scoreFloorsDependOnTheMode() {
		// Standard stops at 0 and Vegas goes below it, -52 - 5 = -57; mode 2 ignores the addition.
		game.score = 5;
		game.addScore(-15);
		assertEquals("standard stops at 0", 0, game.score);
		Game vegas = newGame(1, true);
		vegas.score = -52;
		vegas.addScore(-5);
		assertEquals(-57, vegas.score);
		Game none = newGame(2, true);
		none.score = 0;
		none.addScore(10);
		assertEquals(0, none.score);
		game.score = -100000;
		game.addScore(10);
		assertEquals(-100000, game.score);
	}

	@Test
	public void checkWinAddsTheBonusOnceAndChargesTimeOnlyInStandardWithTheTimer() {
		// CLUBS + 16 * i steps through 192, 208, 224 and 240, filling one suit from ace to king on
		// each foundation.
		for (int i = 0; i < 4; i++) {
			lay(game.foundations[i]);
			for (int rank = 1; rank <= 13; rank++) {
				game.foundations[i].addCard((CLUBS + 16 * i) | rank);
			}
		}
		game.score = 0;
		// Shifts timeOffset so that getElapsedTime reads 140000 ms; checkWin is called twice, yet
		// the score must reach only 5000.
		game.timeOffset = 140000 - game.getElapsedTime() + game.timeOffset;
		game.checkWin();
		game.checkWin();
		assertTrue(game.finished);
		assertEquals(5000, game.score);

		// Without a win, standard scoring with the timer on is charged for 25 s, taking 10 to 8;
		// the other three cases keep 10.
		for (int scoring = 0; scoring <= 1; scoring++) {
			for (boolean timer : new boolean[] {true, false}) {
				Game played = newGame(scoring, timer);
				played.score = 10;
				played.timeOffset = 25000;
				played.checkWin();
				assertEquals(scoring == 0 && timer ? 8 : 10, played.score);
				assertFalse(played.finished);
			}
		}
	}

	@Test
	public void savedPilesHoldTheCardsOfADragInProgress() {
		TableauPile source = game.stacks[0];
		lay(source, SPADES | 9, HEARTS | 8);
		source.cursor = 1;
		int[] dragged = {CLUBS | 7};
		// The source saves its cursor, then its own cards, then the dragged cards as though still
		// in place.
		assertEquals("1," + (SPADES | 9) + "," + (HEARTS | 8) + "," + (CLUBS | 7), source.saveState(source, dragged));
		assertEquals("0", game.stacks[1].saveState(source, dragged));

		TableauPile restored = game.stacks[2];
		// restoreState returns the number of cards restored: 3 here, with cursor 1, and 0 for
		// null.
		assertEquals(3, restored.restoreState(source.saveState(source, dragged)));
		assertEquals(1, restored.cursor);
		assertEquals(0, restored.restoreState(null));
		assertEquals(4, restored.slots.size());
	}

	@Test
	public void stockKeepsItsRestocksLeftInTheSave() {
		StockPile vegas = new StockPile(0, 0, 73, 97, game.wastePile, 2, 3);
		vegas.recyclesLeft = 1;
		lay(vegas, CLUBS | 1);
		String saved = vegas.saveState(null, null);
		StockPile resumed = new StockPile(0, 0, 73, 97, game.wastePile, 2, 3);
		// The Vegas stock brings back recyclesLeft 1 from its save; the unlimited one keeps
		// Integer.MAX_VALUE even though its saved text begins with 0.
		assertEquals(1, resumed.restoreState(saved));
		assertEquals(1, resumed.recyclesLeft);

		StockPile unlimited = new StockPile(0, 0, 73, 97, game.wastePile, Integer.MAX_VALUE, 1);
		unlimited.restoreState("0," + (CLUBS | 1));
		assertEquals(Integer.MAX_VALUE, unlimited.recyclesLeft);
	}
}
