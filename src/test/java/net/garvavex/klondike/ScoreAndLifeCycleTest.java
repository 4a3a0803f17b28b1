/*
 * Checks standard, Vegas and no scoring, the win with its bonus and falling cards, the save on
 * stop and the resume on the next launch, and the clock while paused. Tests set score, timeOffset
 * and lastTime straight on Game to reach a known state, then play by touch and call tick so the
 * game advances and the score and time views update.
 */
package net.garvavex.klondike;

import static net.garvavex.klondike.Play.*;
import static org.junit.Assert.*;

import android.view.View;

import app.cards.engine.CardBase;
import app.cards.engine.Clock;
import app.cards.engine.Pile;
import app.solitaire.game.Game;

import net.garvavex.solitairehd.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;

/** Jobs 9, 10, 18 and 19: score and time, the win, save and resume, pause. */
@RunWith(RobolectricTestRunner.class)
public class ScoreAndLifeCycleTest {
	static final int C7 = card(192, 7), H6 = card(224, 6), S5 = card(240, 5);

	@Test
	public void standardScoringPaysForMovesAndChargesForTime() {
		KlondikeActivity activity = start();
		Game game = game(activity);
		clearTable(game);
		lay(game, game.stacks[0], 0, C7);
		lay(game, game.wastePile, 0, H6);
		lay(game, game.stacks[1], 0, AD);
		// Ace to five of spades on the last foundation, so the five can be dragged back down and
		// up again.
		lay(game, game.foundations[3], 0, AS, card(240, 2), card(240, 3), card(240, 4), S5);
		game.score = 100;
		drag(activity, game.wastePile, 0, game.stacks[0]);
		// Waste to tableau pays 5, tableau to foundation 10, and foundation to tableau costs 15:
		// 100, 105, 115, 100.
		assertEquals("waste to tableau", 105, game.score);
		doubleTap(activity, game.stacks[1]);
		assertEquals("tableau to foundation", 115, game.score);
		drag(activity, game.foundations[3], 4, game.stacks[0]);
		assertEquals("foundation to tableau", 100, game.score);

		// Ten seconds added to the elapsed time cost 2 points at the next move: 100 + 10 - 2 = 108
		// for the five of spades going back up.
		game.timeOffset += 10000;
		drag(activity, game.stacks[0], 2, game.foundations[3]);
		assertEquals("2 points for 10 s", 108, game.score);
		activity.tick();
		assertEquals("Score: 108", activity.scoreView.getText().toString());
	}

	@Test
	public void vegasIsMoneyCarriedOverWithSaveScore() {
		KlondikeActivity activity = start("scoring_type", "1", "save_score", true);
		Game game = game(activity);
		// Vegas starts at -52 and shows the money as -$52 in the color 0xFF800000; an ace to a
		// foundation pays 5, giving -47.
		assertEquals(-52, game.score);
		assertEquals("Score: -$52", activity.scoreView.getText().toString());
		assertEquals(0xFF800000, activity.scoreView.getCurrentTextColor());
		clearTable(game);
		lay(game, game.wastePile, 0, AS);
		doubleTap(activity, game.wastePile);
		assertEquals(-47, game.score);

		// A new game with save_score on starts from the carried -47 less another 52, so -99.
		activity.findViewById(R.id.button_refresh).performClick();
		assertEquals("carried over", -99, game(activity).score);
	}

	@Test
	public void noScoringShowsADashAndNoTimerHidesTheTime() {
		// Scoring type "2" shows a dash, and use_timer false hides the time view.
		KlondikeActivity activity = start("scoring_type", "2", "use_timer", false);
		assertEquals("Score: -", activity.scoreView.getText().toString());
		assertEquals(View.GONE, activity.timeView.getVisibility());
		assertEquals(View.VISIBLE, start("use_timer", true).timeView.getVisibility());
	}

	@Test
	public void theWinAddsTheBonusBouncesTheCardsAndStopsTheClock() {
		KlondikeActivity activity = start();
		Game game = game(activity);
		clearTable(game);
		for (int suit = 0; suit < 4; suit++) {
			// Each foundation takes a block of 13 from ALL_CARDS, the last only 12, so one king of
			// spades is left for the double tap that wins.
			int[] cards = Arrays.copyOfRange(CardBase.ALL_CARDS, suit * 13, suit * 13 + (suit == 3 ? 12 : 13));
			lay(game, game.foundations[suit], 0, cards);
		}
		lay(game, game.stacks[0], 0, KS);
		// Moving timeOffset by 140000 less the elapsed time makes the elapsed time exactly 140 s.
		game.timeOffset = 140000 - game.getElapsedTime() + game.timeOffset;
		doubleTap(activity, game.stacks[0]);
		assertTrue(game.finished);
		assertEquals("10 for the move, 700000 / 140 s", 5010, game.score);

		// The first tick after the win shows the menu and pauses the clock, so pauseStart is set.
		activity.tick();
		assertEquals(View.VISIBLE, activity.menu.getVisibility());
		assertNotEquals(0L, Clock.pauseStart);
		long clock = Clock.accumulated;
		boolean bounced = false;
		// Ticks run until the foundations are empty, at most 100000; every 50th tick a frame is
		// checked for a card below the foundation row.
		for (int tick = 0; tick < 100000 && !allEmpty(game.foundations); tick++) {
			activity.tick();
			if (tick % 50 == 0) {
				for (int[] drawn : frame(activity).drawn) {
					bounced |= drawn[2] > game.foundations[0].bounds.top + game.foundations[0].bounds.height;
				}
			}
		}
		assertTrue(allEmpty(game.foundations));
		assertTrue("cards fall below the foundations", bounced);
		assertEquals(clock, Clock.accumulated);
		assertEquals(5010, game.score);
	}

	/**
	 * True for an empty array, false as soon as one pile has a card.
	 */
	static boolean allEmpty(Pile[] piles) {
		for (Pile pile : piles) {
			if (!pile.isEmpty()) {
				return false;
			}
		}
		return true;
	}

	@Test
	public void stoppingSavesTheGameAndTheNextStartResumesIt() {
		ActivityController<KlondikeActivity> controller = launch("animate_moves", false);
		Game game = game(controller.get());
		tap(controller.get(), game.stockPile);
		tap(controller.get(), game.stockPile);
		game.score = 30;
		// timeOffset and lastTime move together so the game counts 60 s more played.
		game.timeOffset += 60000;
		game.lastTime += 60000;
		// Pause then stop saves the game; the next launch with no setting changes resumes it, with
		// the same piles, cursors, score and time.
		controller.pause().stop();

		Game resumed = game(launch().get());
		for (int i = 0; i < game.piles.length; i++) {
			assertEquals(game.piles[i].cardIds, resumed.piles[i].cardIds);
			assertEquals(game.piles[i].cursor, resumed.piles[i].cursor);
		}
		assertEquals(30, resumed.score);
		assertTrue(resumed.getElapsedTime() >= 60000);

		// With the saved first column overwritten by "0", the next launch deals a fresh game
		// instead of resuming.
		settings("Klondike_stack_0", "0");
		Game dealt = game(launch().get());
		assertEquals(24, dealt.stockPile.size());
		assertTrue(dealt.wastePile.isEmpty());
		assertTrue("a new game's time", dealt.getElapsedTime() < 60000);
	}

	@Test
	public void theClockDoesNotRunWhileThePlayIsPaused() throws Exception {
		ActivityController<KlondikeActivity> controller = launch();
		Game game = game(controller.get());
		controller.get().tick();
		int before = game.getElapsedTime();
		controller.pause();
		// The 400 ms asleep while paused is not counted: elapsed time stays put, and after resume
		// it has grown by less than 300 ms.
		Thread.sleep(400);
		controller.get().tick();
		assertEquals(before, game.getElapsedTime());
		controller.resume();
		controller.get().tick();
		assertTrue(game.getElapsedTime() - before < 300);
	}
}
