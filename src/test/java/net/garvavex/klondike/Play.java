package net.garvavex.klondike;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;

import app.cards.CardRenderer;
import app.cards.engine.CardBase;
import app.cards.engine.Pile;
import app.geom.Bounds;
import app.solitaire.game.Game;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

/**
 * What a player does to KlondikeActivity in the tests: settings, touches, keys, and a look at
 * what the canvas draws.
 */
public final class Play {
	public static final int AS = 241, KS = 253, AH = 225, AD = 209, AC = 193;

	/** Card of a suit (192 clubs, 208 diamonds, 224 hearts, 240 spades) and rank. */
	public static int card(int suit, int rank) {
		return suit | rank;
	}

	public static SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("net.garvavex.solitairehd_preferences", 0);
	}

	/** Settings as key, value pairs: Boolean or String values, as the options screen stores them. */
	public static void settings(Object... pairs) {
		SharedPreferences.Editor editor = prefs().edit();
		for (int i = 0; i < pairs.length; i += 2) {
			if (pairs[i + 1] instanceof Boolean) {
				editor.putBoolean((String) pairs[i], (Boolean) pairs[i + 1]);
			} else {
				editor.putString((String) pairs[i], (String) pairs[i + 1]);
			}
		}
		editor.commit();
	}

	public static ActivityController<KlondikeActivity> launch(Object... pairs) {
		settings(pairs);
		return Robolectric.buildActivity(KlondikeActivity.class).setup();
	}

	/** Started with moves that land at once, unless the settings say otherwise. */
	public static KlondikeActivity start(Object... pairs) {
		settings("animate_moves", false);
		return launch(pairs).get();
	}

	public static Game game(KlondikeActivity activity) {
		return (Game) activity.game;
	}

	/** Empties the table and puts the whole deck in the stock, ace of clubs at the bottom. */
	public static void clearTable(Game game) {
		for (Pile pile : game.piles) {
			pile.clear();
		}
		for (int card : CardBase.ALL_CARDS) {
			game.stockPile.addCard(card);
		}
	}

	/**
	 * Takes the cards out of the stock and lays them on a pile, the face-down ones first: cursor
	 * is the first face-up card. The game keeps its 52 cards.
	 */
	public static void lay(Game game, Pile pile, int cursor, int... cards) {
		List<Integer> rest = cards(game.stockPile);
		for (int card : cards) {
			rest.remove(Integer.valueOf(card));
		}
		game.stockPile.clear();
		for (int card : rest) {
			game.stockPile.addCard(card);
		}
		pile.clear();
		for (int card : cards) {
			pile.addCard(card);
		}
		pile.cursor = cursor;
	}

	public static void touch(KlondikeActivity activity, int action, int x, int y) {
		long now = SystemClock.uptimeMillis();
		activity.canvas.onTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
	}

	/** A point inside the card at index of the pile. */
	public static int[] at(Pile pile, int index) {
		Bounds b = pile.getCardBounds(index);
		return new int[] {b.left + b.width / 2, b.top + 4};
	}

	/** A tap well after the last one, so that it is no double tap. */
	public static void tap(KlondikeActivity activity, Pile pile) {
		activity.canvas.lastTapTime = 0;
		int[] p = at(pile, Math.max(0, pile.size() - 1));
		touch(activity, MotionEvent.ACTION_DOWN, p[0], p[1]);
		touch(activity, MotionEvent.ACTION_UP, p[0], p[1]);
	}

	public static void doubleTap(KlondikeActivity activity, Pile pile) {
		tap(activity, pile);
		int[] p = at(pile, Math.max(0, pile.size() - 1));
		touch(activity, MotionEvent.ACTION_DOWN, p[0], p[1]);
		touch(activity, MotionEvent.ACTION_UP, p[0], p[1]);
	}

	/** Drags the card at index of from, with those above it, onto the top card of to. */
	public static void drag(KlondikeActivity activity, Pile from, int index, Pile to) {
		int[] p = at(from, index);
		int[] q = at(to, Math.max(0, to.size() - 1));
		activity.canvas.lastTapTime = 0;
		touch(activity, MotionEvent.ACTION_DOWN, p[0], p[1]);
		touch(activity, MotionEvent.ACTION_MOVE, (p[0] + q[0]) / 2, (p[1] + q[1]) / 2);
		touch(activity, MotionEvent.ACTION_MOVE, q[0], q[1]);
		touch(activity, MotionEvent.ACTION_UP, q[0], q[1]);
	}

	public static void key(KlondikeActivity activity, int keyCode) {
		activity.onKeyUp(keyCode, new KeyEvent(KeyEvent.ACTION_UP, keyCode));
	}

	/** The cards of a pile, bottom to top. */
	public static List<Integer> cards(Pile pile) {
		return new ArrayList<>(pile.cardIds);
	}

	/** Records each card the game draws: card id, x, y. */
	public static final class DrawLog extends CardRenderer {
		public final List<int[]> drawn = new ArrayList<>();

		public DrawLog(CardRenderer real) {
			this.cardWidth = real.cardWidth;
			this.cardHeight = real.cardHeight;
		}

		@Override
		public void drawCard(int cardId, Object canvas, int x, int y) {
			drawn.add(new int[] {cardId, x, y});
		}

		public boolean drew(int cardId, int x, int y) {
			for (int[] d : drawn) {
				if (d[0] == cardId && d[1] == x && d[2] == y) {
					return true;
				}
			}
			return false;
		}
	}

	/** Draws one frame of the game canvas and returns what was drawn. */
	public static DrawLog frame(KlondikeActivity activity) {
		DrawLog log = new DrawLog(activity.cardRenderer);
		try {
			activity.canvas.draw(new Canvas(Bitmap.createBitmap(activity.canvas.getWidth(), activity.canvas.getHeight(), Bitmap.Config.ARGB_8888)));
		} finally {
			CardBase.instance = activity.cardRenderer;
		}
		return log;
	}
}
