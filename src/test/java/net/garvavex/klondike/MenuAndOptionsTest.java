/*
 * Drives KlondikeActivity and OptionsActivity under Robolectric through buttons, keys and dialog
 * presses, using the Play helpers to start the activity with preferences, tap and drag piles, and
 * read the current game. Several actions replace the Game, so tests fetch it again with
 * game(activity) afterwards. The menu is a sliding panel by default, or an AlertDialog when
 * game_menu_type is 1.
 */
package net.garvavex.klondike;

import static net.garvavex.klondike.Play.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Looper;
import android.preference.ListPreference;
import android.preference.Preference;
import android.view.KeyEvent;
import android.view.View;

import app.solitaire.game.Game;

import net.garvavex.solitaire.OptionsActivity;
import net.garvavex.solitairehd.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

/** Jobs 11 to 15: new game, undo, the menu panel and dialog, rotate, options. */
@RunWith(RobolectricTestRunner.class)
public class MenuAndOptionsTest {
	static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
	}

	/**
	 * Idles the main looper after the click, so that work the click posts, such as a dismissal, is
	 * done before the test checks anything.
	 */
	static void press(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Opens the menu with a MENU key down and returns the newest AlertDialog; its showing confirms
	 * that the dialog form is active.
	 */
	static AlertDialog openDialogMenu(KlondikeActivity activity) {
		activity.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		return dialog;
	}

	@Test
	public void refreshAndStartOverDealANewGame() {
		// Refresh deals anew: 52 cards less the 28 on the tableau leave 24 in the stock, and the
		// card drawn beforehand must sit in field 1 of the saved Klondike_dealer string.
		KlondikeActivity activity = start();
		tap(activity, game(activity).stockPile);
		int drawn = game(activity).wastePile.cardIds.get(0);
		click(activity, R.id.button_refresh);
		assertTrue(game(activity).wastePile.isEmpty());
		assertEquals(24, game(activity).stockPile.size());
		assertEquals("the old game was saved first", String.valueOf(drawn), prefs().getString("Klondike_dealer", "").split(",")[1]);

		// Start over in the dialog deals anew as well; the latest dialog staying the same object
		// shows that the menu was not reopened.
		activity = start("game_menu_type", "1");
		tap(activity, game(activity).stockPile);
		AlertDialog dialog = openDialogMenu(activity);
		press(dialog, DialogInterface.BUTTON_NEGATIVE);
		assertTrue(game(activity).wastePile.isEmpty());
		assertFalse(dialog.isShowing());
		assertSame("the menu is not opened again", dialog, ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void undoBringsBackTheGameBeforeTheLastMove() {
		KlondikeActivity activity = start();
		Game game = game(activity);
		// A two-pile table: a 6 with KS beneath it, cursor 1, is dragged onto a 7. The back button
		// must restore both piles, including that cursor.
		clearTable(game);
		lay(game, game.stacks[0], 0, card(192, 7));
		lay(game, game.stacks[1], 1, KS, card(224, 6));
		drag(activity, game.stacks[1], 1, game.stacks[0]);
		click(activity, R.id.button_back);
		assertEquals(1, game(activity).stacks[0].size());
		assertEquals(List.of(KS, card(224, 6)), game(activity).stacks[1].cardIds);
		assertEquals(1, game(activity).stacks[1].cursor);

		// With back_type 0 the back key undoes the draw instead, so the stock matches again; the
		// dialog's neutral button undoes in the same way.
		activity = start("back_type", "0");
		List<Integer> stock = cards(game(activity).stockPile);
		tap(activity, game(activity).stockPile);
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(stock, cards(game(activity).stockPile));

		activity = start("game_menu_type", "1");
		tap(activity, game(activity).stockPile);
		press(openDialogMenu(activity), DialogInterface.BUTTON_NEUTRAL);
		assertTrue(game(activity).wastePile.isEmpty());
	}

	@Test
	public void menuKeySlidesThePanelOrOpensTheDialogMenu() {
		// MENU slides the panel in, animated, and hides the info button; a second MENU hides the
		// panel, and the info button reopens it.
		KlondikeActivity activity = start();
		assertEquals(View.GONE, activity.menu.getVisibility());
		activity.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		assertEquals(View.VISIBLE, activity.menu.getVisibility());
		assertNotNull(activity.menu.getAnimation());
		assertEquals(View.GONE, activity.infoButton.getVisibility());
		activity.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		assertEquals(View.GONE, activity.menu.getVisibility());
		click(activity, R.id.button_info);
		assertEquals(View.VISIBLE, activity.menu.getVisibility());

		activity = start("game_menu_type", "1");
		AlertDialog dialog = openDialogMenu(activity);
		assertEquals("Game menu", shadowOf(dialog).getTitle().toString());
		assertEquals("Preferences", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
		assertEquals("Start over", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
		assertEquals("Undo last move", dialog.getButton(DialogInterface.BUTTON_NEUTRAL).getText().toString());
		// A MENU key down sent to the dialog itself closes it.
		dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		assertFalse(dialog.isShowing());

		dialog = openDialogMenu(activity);
		press(dialog, DialogInterface.BUTTON_POSITIVE);
		assertEquals(OptionsActivity.class.getName(), shadowOf(activity).getNextStartedActivityForResult().intent.getComponent().getClassName());

		// With the menu preference removed and both touch features reported absent, back must open
		// a new dialog menu rather than finish the activity.
		prefs().edit().remove("game_menu_type").commit();
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_TOUCHSCREEN, false);
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature("android.hardware.faketouch", false);
		activity = start();
		activity.onBackPressed();
		assertNotSame(dialog, ShadowAlertDialog.getLatestAlertDialog());
		assertTrue("no touch screen: back opens the dialog menu", ShadowAlertDialog.getLatestAlertDialog().isShowing());
		assertFalse(activity.isFinishing());
	}

	@Test
	public void rotateSwitchesOrientationAndTheGameIsKept() {
		// The rotate button asks for landscape. The landscape change must build a new Game that is
		// wider than a stack is tall and holds the same cards in every pile; a second press asks
		// for portrait.
		ActivityController<KlondikeActivity> controller = launch("auto_rotate", false, "animate_moves", false);
		KlondikeActivity activity = controller.get();
		assertEquals(View.VISIBLE, activity.rotateButton.getVisibility());
		tap(activity, game(activity).stockPile);
		Game before = game(activity);
		click(activity, R.id.button_rotate);
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());

		RuntimeEnvironment.setQualifiers("+land");
		controller.configurationChange(new Configuration(activity.getResources().getConfiguration()));
		Game after = game(activity);
		assertNotSame(before, after);
		assertTrue(after.tableWidth > after.stacks[0].bounds.height);
		for (int i = 0; i < before.piles.length; i++) {
			assertEquals(before.piles[i].cardIds, after.piles[i].cardIds);
		}
		click(activity, R.id.button_rotate);
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
	}

	@Test
	public void optionsShowTheirChoicesAndEnableWhatApplies() {
		OptionsActivity options = Robolectric.buildActivity(OptionsActivity.class).setup().get();
		assertEquals("Standard", options.scoringPreference.getSummary().toString());
		assertEquals("Leaves the game; an Undo button is shown", options.backPreference.getSummary().toString());
		assertEquals("Panel", options.gameMenuPreference.getSummary().toString());
		assertFalse(options.saveScorePreference.isEnabled());
		// Saving the score is off under standard scoring, and the scale choice is off at the
		// test's screen size.
		assertFalse("a small screen", options.scalePreference.isEnabled());

		options.scoringPreference.setValue("1");
		assertEquals("Vegas", options.scoringPreference.getSummary().toString());
		assertTrue(options.saveScorePreference.isEnabled());
		ListPreference deck = (ListPreference) options.getPreferenceScreen().findPreference("deck_type");
		deck.setValue("back_red");
		assertEquals("Red", deck.getSummary().toString());

		Preference web = options.getPreferenceScreen().findPreference("https://en.wikipedia.org/wiki/Klondike_(solitaire)");
		// Clicking the web link starts a chooser around a VIEW intent.
		options.onPreferenceTreeClick(options.getPreferenceScreen(), web);
		Intent chooser = shadowOf(options).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertEquals(Intent.ACTION_VIEW, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());

		options.onKeyUp(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU));
		assertTrue(options.isFinishing());
	}

	@Test
	public void backFromOptionsTheSettingsTakeEffect() {
		KlondikeActivity activity = start();
		Game first = game(activity);
		click(activity, R.id.button_menu);
		ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(OptionsActivity.class.getName(), request.intent.getComponent().getClassName());

		settings("left", true, "deck_type", "back_red", "use_sound", false, "back_type", "0");
		// New settings are written first, then RESULT_OK is delivered to apply them.
		shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, null);
		// Handedness, deck, sound and back key settings keep the deal while changing the layout,
		// the cached back image, the sound pool and the back button.
		Game kept = game(activity);
		for (int i = 0; i < first.piles.length; i++) {
			assertEquals("same rules, same game", first.piles[i].cardIds, kept.piles[i].cardIds);
		}
		assertTrue("left-handed: the stock on the right", kept.stockPile.bounds.left > kept.wastePile.bounds.left);
		assertEquals("images/back_red.png", activity.cardRenderer.bitmapCache.get(513).second);
		assertNull(activity.cardRenderer.soundPool);
		assertEquals("the back key undoes instead", View.GONE, activity.backButton.getVisibility());

		// Deal three changes the rules, so a new deal is expected, drawing 3 cards at a time.
		settings("deal_three", true);
		shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, null);
		assertEquals(3, game(activity).drawCount);
		assertNotEquals(first.stockPile.cardIds, game(activity).stockPile.cardIds);
	}
}
