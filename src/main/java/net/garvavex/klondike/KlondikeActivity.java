package net.garvavex.klondike;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import app.cards.CardRenderer;
import app.cards.GameActivity;
import app.cards.engine.Screen;
import app.cards.engine.Clock;
import app.cards.engine.actions.ActionQueue;
import app.cards.focus.Vector2;
import app.cards.focus.CardNeighborFinder;
import app.cards.focus.FocusState;
import app.cards.focus.Focusable;
import app.cards.focus.DPadStackDragStrategy;
import app.solitaire.game.FoundationPile;
import app.solitaire.game.Game;
import app.solitaire.game.PileInputHandler;
import app.solitaire.game.TableauPile;
import app.geom.DeviceUtils;
import app.solitaire.menu.MenuButtonListener;
import app.solitaire.menu.MenuDismissListener;
import app.solitaire.menu.MenuKeyListener;

import net.garvavex.solitaire.GameCanvas;
import net.garvavex.solitaire.OptionsActivity;
import net.garvavex.solitairehd.R;

/*
 * Main activity of our game application
 */
public class KlondikeActivity extends GameActivity implements
		View.OnClickListener {

	// Class attributes..
	public String deckType; // Deck card images type
	public float density; // Screen density
	public Screen game; // The running game
	public GameCanvas canvas; // Reference to the game view

	// Class state/settings
	public boolean adShown; // Ad shown in this round of the game?

	public boolean useTimer; // Use a timer in the game?
	public boolean enableAutoMoves; // Allow automatic moves in the game?
	public boolean animateMoves; // Animate moves in the game?
	public boolean dealThree; // Show three cards at a time from the stock?
	public boolean saveScore; // Save the user score (vegas mode)?
	public boolean portrait; // Portrait mode?
	public int scoringType; // Scoring type in the game
	public int backType; // Screen hardkey back button type
	public int gameMenuType; // Game menu type (panel/dialog box)

	// Some text labels cached
	public String scoreLabel, timeLabel;

	// References to game menu panel/status bars..
	public ViewGroup menu, statusBar;
	public TextView timeView, scoreView;
	public View infoButton, rotateButton, backButton;

	/**
	 * Event that updates the Klondike game.
	 */
	@Override
	public void tick() {
		Clock.updateClock();

		// There is no game before the first setupGame call.
		if (game == null)
			return;

		if (((Game) game).finished) {
			// adShown makes this block run once per finished game.
			if (!adShown) {
				// A bit of code to show ads...
				SharedPreferences.Editor editor = prefs.edit();

				editor.putBoolean("ad_ready", true);

				editor.commit();

				// Game ended, pause the clock and show the menu/status bar..
				if (Clock.pauseStart == 0L)
					Clock.pauseStart = System.currentTimeMillis();
				canvas.setClearCanvas(false);
				menu.setVisibility(View.VISIBLE);
				updateStatusBar();
				updateLabels();
				adShown = true; // one time thing
			}
		} else {
			// Resetting here lets the next finish trigger the end-of-game block again.
			adShown = false;
			canvas.setClearCanvas(true);
			updateLabels();
		}

		// Update the game and draw game graphics
		if (game.animate())
			canvas.invalidateCanvas();
	}

	/**
	 * Call this method when the game needs to be started or restarted
	 * 
	 * @param useSavedGame
	 *            Use a saved game (if it exists) or start a new one
	 */
	public final void setupGame(boolean useSavedGame) {
		// Retrieve current settings..
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		density = dm.density;
		portrait = dm.heightPixels > dm.widthPixels;

		// Preferences
		useTimer = prefs.getBoolean("use_timer", true);
		enableAutoMoves = prefs.getBoolean("enable_auto_moves",
				false);
		animateMoves = prefs.getBoolean("animate_moves", true);
		// A stored value that is not a number makes parseInt throw here and in the lines below.
		scoringType = Integer.parseInt(prefs.getString(
				"scoring_type", "0"));
		backType = Integer.parseInt(prefs.getString("back_type", "1"));
		dealThree = prefs.getBoolean("deal_three", false);
		deckType = prefs.getString("deck_type", "back_beach");
		// Menu type is dialogbox for a device without touch screen
		gameMenuType = isTelevision ? 1
				: Integer
						.parseInt(prefs
								.getString(
										"game_menu_type",
										!DeviceUtils
												.hasTouchScreen(KlondikeActivity.this) ? "1"
												: "0"));

		boolean leftHanded = prefs.getBoolean("left", false);
		boolean useSound = prefs.getBoolean("use_sound", true);
		boolean autoScale = prefs.getBoolean("scale", true);
		boolean autoRotate = prefs.getBoolean("auto_rotate", true);
		boolean vegasMode = prefs.getBoolean("save_score", false);
		boolean fullScreen = prefs.getBoolean("full_screen", false);

		// Safety check for Vegas mode
		if (game != null && saveScore != vegasMode
				&& scoringType == 1)
			useSavedGame = false;
		saveScore = vegasMode;

		// Adjust the Vegas mode score (in case something was wrong)
		if (!vegasMode && scoringType == 1) {
			prefsEditor = prefs.edit();
			putIntSetting("vegas_score", 0);
			prefsEditor.commit();
			prefsEditor = null;
		}

		// Layout view for the score/time..
		if (useTimer)
			timeView.setVisibility(View.VISIBLE);
		else
			timeView.setVisibility(View.GONE);

		// Scoring type 2 hides the score. Any value other than 0, 1 or 2 leaves the visibility as
		// it was.
		switch (scoringType) {
		case 2:
			scoreView.setVisibility(View.GONE);
			break;

		case 0:
		case 1:
			scoreView.setVisibility(View.VISIBLE);
			break;
		}

		// The ticker stays stopped while the game is replaced. It is posted again only after the
		// new game, bitmaps and Clock reset are in place.
		stopTicker();

		// Playfield height without the status bar
		int heightWhenVisible = dm.heightPixels - (int) ((fullScreen ? 32 : 52) * dm.density);

		// Playfield size in pixels...
		int newWidth = dm.widthPixels, newHeight = heightWhenVisible;
		// The wide layout is used when width / height <= 1.6. For example, 720 x 1176 gives 0.61
		// (wide), while 1920 x 1176 gives 1.63 (not wide).
		boolean useWideLayout = ((float) newWidth / (float) newHeight) <= 1.6F;

		// Create a new game instance
		game = new Game(this, cardWidth, cardHeight, newWidth, newHeight,
				!autoScale, useTimer, scoringType, dealThree ? 3 : 1,
				useWideLayout, leftHanded, enableAutoMoves, animateMoves);
		((Game) game).vegas = saveScore;

		// Check whether this game needs to show a menu button
		if (gameMenuType != 1 && needsMenuButton)
			menu.setVisibility(View.VISIBLE);
		else
			menu.setVisibility(View.GONE);
		// The info button is shown exactly when the menu panel is hidden.
		infoButton
				.setVisibility(menu.getVisibility() == View.VISIBLE ? View.GONE
						: View.VISIBLE);

		if (autoRotate) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
			rotateButton.setVisibility(View.GONE);
		} else {
			// Only a sensor orientation is replaced, locking the screen to its current shape. A
			// fixed orientation chosen with the rotate button is kept.
			if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_SENSOR) {
				setRequestedOrientation(dm.widthPixels > dm.heightPixels ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
						: ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			}
			rotateButton.setVisibility(View.VISIBLE);
		}

		// Window flags
		Window wnd = getWindow();
		// The opposite flag is cleared before adding, so the two full screen flags are never both
		// set.
		if (fullScreen) {
			wnd.clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		} else {
			wnd.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			getWindow().addFlags(
					WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
		}

		// On-screen back button shown or hidden...
		backButton.setVisibility(backType == 1 ? View.VISIBLE : View.GONE);

		// Load the new card bitmaps (if necessary)
		CardRenderer renderer = cardRenderer;
		// The value is truncated to whole pixels, for example 1.5 x 71 gives 106.
		int cardSize = (int) (game.scale * cardWidth);
		String deck = deckType;
		// A null sound pool in the renderer is how sound is turned off.
		renderer.soundPool = useSound ? soundPool : null;
		renderer.context = this;
		// Bitmaps are reloaded only when the card size changed, nothing is loaded yet, or the deck
		// differs. Sound and activity references are refreshed on every call regardless.
		if (renderer.bitmapWidth != cardSize || !renderer.loaded
				|| renderer.deckType != deck) {
			renderer.deckType = deck;
			renderer.loaded = true;
			renderer.bitmapWidth = cardSize;
			// Clearing first keeps bitmaps of an old size or deck from surviving next to the new
			// ones.
			renderer.bitmapCache.clear();
			renderer.loadCardBitmap(194, this, "images/c2.png", cardSize);
			renderer.loadCardBitmap(195, this, "images/c3.png", cardSize);
			renderer.loadCardBitmap(196, this, "images/c4.png", cardSize);
			renderer.loadCardBitmap(197, this, "images/c5.png", cardSize);
			renderer.loadCardBitmap(198, this, "images/c6.png", cardSize);
			renderer.loadCardBitmap(199, this, "images/c7.png", cardSize);
			renderer.loadCardBitmap(200, this, "images/c8.png", cardSize);
			renderer.loadCardBitmap(201, this, "images/c9.png", cardSize);
			renderer.loadCardBitmap(202, this, "images/ct.png", cardSize);
			renderer.loadCardBitmap(193, this, "images/ca.png", cardSize);
			renderer.loadCardBitmap(203, this, "images/cj.png", cardSize);
			renderer.loadCardBitmap(205, this, "images/ck.png", cardSize);
			renderer.loadCardBitmap(204, this, "images/cq.png", cardSize);
			renderer.loadCardBitmap(210, this, "images/d2.png", cardSize);
			renderer.loadCardBitmap(211, this, "images/d3.png", cardSize);
			renderer.loadCardBitmap(212, this, "images/d4.png", cardSize);
			renderer.loadCardBitmap(213, this, "images/d5.png", cardSize);
			renderer.loadCardBitmap(214, this, "images/d6.png", cardSize);
			renderer.loadCardBitmap(215, this, "images/d7.png", cardSize);
			renderer.loadCardBitmap(216, this, "images/d8.png", cardSize);
			renderer.loadCardBitmap(217, this, "images/d9.png", cardSize);
			renderer.loadCardBitmap(218, this, "images/dt.png", cardSize);
			renderer.loadCardBitmap(209, this, "images/da.png", cardSize);
			renderer.loadCardBitmap(219, this, "images/dj.png", cardSize);
			renderer.loadCardBitmap(221, this, "images/dk.png", cardSize);
			renderer.loadCardBitmap(220, this, "images/dq.png", cardSize);
			renderer.loadCardBitmap(226, this, "images/h2.png", cardSize);
			renderer.loadCardBitmap(227, this, "images/h3.png", cardSize);
			renderer.loadCardBitmap(228, this, "images/h4.png", cardSize);
			renderer.loadCardBitmap(229, this, "images/h5.png", cardSize);
			renderer.loadCardBitmap(230, this, "images/h6.png", cardSize);
			renderer.loadCardBitmap(231, this, "images/h7.png", cardSize);
			renderer.loadCardBitmap(232, this, "images/h8.png", cardSize);
			renderer.loadCardBitmap(233, this, "images/h9.png", cardSize);
			renderer.loadCardBitmap(234, this, "images/ht.png", cardSize);
			renderer.loadCardBitmap(225, this, "images/ha.png", cardSize);
			renderer.loadCardBitmap(235, this, "images/hj.png", cardSize);
			renderer.loadCardBitmap(237, this, "images/hk.png", cardSize);
			renderer.loadCardBitmap(236, this, "images/hq.png", cardSize);
			renderer.loadCardBitmap(242, this, "images/s2.png", cardSize);
			renderer.loadCardBitmap(243, this, "images/s3.png", cardSize);
			renderer.loadCardBitmap(244, this, "images/s4.png", cardSize);
			renderer.loadCardBitmap(245, this, "images/s5.png", cardSize);
			renderer.loadCardBitmap(246, this, "images/s6.png", cardSize);
			renderer.loadCardBitmap(247, this, "images/s7.png", cardSize);
			renderer.loadCardBitmap(248, this, "images/s8.png", cardSize);
			renderer.loadCardBitmap(249, this, "images/s9.png", cardSize);
			renderer.loadCardBitmap(250, this, "images/st.png", cardSize);
			renderer.loadCardBitmap(241, this, "images/sa.png", cardSize);
			renderer.loadCardBitmap(251, this, "images/sj.png", cardSize);
			renderer.loadCardBitmap(253, this, "images/sk.png", cardSize);
			renderer.loadCardBitmap(252, this, "images/sq.png", cardSize);
			renderer.loadCardBitmap(257, this, "images/stack.png", cardSize);
			renderer.loadCardBitmap(258, this, "images/flip.png", cardSize);
			renderer.loadCardBitmap(260, this, "images/noflip.png", cardSize);
			renderer.loadCardBitmap(513, this, "images/" + deck + ".png", cardSize);
			renderer.loadCardBitmap(8449, this, "images/highlight.png", cardSize);

			// Card size is taken from one of the loaded bitmaps, capped
			Bitmap sample = renderer.bitmapCache.get(194).first;
			renderer.cardHeight = sample.getHeight();
			// Wide card bitmaps are capped to a fixed 160 x 345 size, and the height is forced to
			// that value rather than scaled from the sample. For example, a 200 x 290 sample ends
			// up as 160 x 345.
			if ((renderer.cardWidth = sample.getWidth()) > 160) {
				renderer.cardWidth = 160;
				renderer.cardHeight = 345;
			}
			Log.d("Solitaires", "Using card width " + renderer.cardWidth
					+ ", height " + renderer.cardHeight);
		}

		// A new or resumed game starts with no pause pending and no paused time accumulated.
		Clock.pauseStart = 0; // reset the pause clock values
		Clock.pausedTotal = 0;

		Clock.updateClock(); // update the clock values
		// Load a saved game from file (if one exists)
		useSavedGame = !((Game) game).finished && useSavedGame;
		game.startGame(useSavedGame);

		// Resume the ticker event handler
		handler.post(ticker);

		canvas.setGame(game);
		canvas.setClearCanvas(true);
		canvas.invalidateCanvas();
	}

	/**
	 * Display the game menu (hidden)
	 * 
	 * @param toHide
	 *            Hide the game menu?
	 */
	public final void showGameMenu(boolean toHide) {
		// Check the type of menu
		if (usesDialogMenu()) {
			boolean usePopup = !(game == null || ((Game) game).finished);

			// Change the main label of the dialog..
			String label = getResources().getString(
					R.string.game_menu_title);

			// Create and setup the menu dialog box..
			MenuButtonListener buttonListener = new MenuButtonListener(this); // listener
																				// for
																				// buttons
																				// in
																				// menu
			MenuDismissListener dismissListener = new MenuDismissListener(this); // listener
																					// for
																					// dismissing
			MenuKeyListener keyListener = new MenuKeyListener(this); // listener
																		// for key
																		// presses

			AlertDialog.Builder builder = new AlertDialog.Builder(
					KlondikeActivity.this);
			AlertDialog menuDialog = builder.create();

			menuDialog.setTitle(label); // game menu

			menuDialog.setOnDismissListener(dismissListener);
			menuDialog.setOnKeyListener(keyListener);

			// All three dialog buttons share one listener.
			menuDialog.setButton(getResources().getString(
					R.string.game_menu_preferences), buttonListener);
			menuDialog.setButton2(getResources().getString(
					R.string.game_menu_start_over), buttonListener);
			menuDialog.setButton3(getResources().getString(
					R.string.game_menu_undo_last_move), buttonListener);

			menuDialog.setIcon(R.mipmap.icon);
			menuDialog.show();

			return; // return, no other responsibility to the panel this function works
					// with.
		}

		// This menu (status/menu bar hide..)
		if (needsMenuButton) {
			menu.setVisibility(View.VISIBLE);
			canvas.requestFocus();
			updateStatusBar();
		} else { // don't need a menu button
			// Get the animation definitions from XML..
			Animation animation = AnimationUtils.loadAnimation(this,
					toHide ? R.anim.slide_out_bottom
							: R.anim.slide_in_bottom);

			menu.startAnimation(animation);
			menu.setVisibility(toHide ? View.GONE : View.VISIBLE);

			if (toHide) {
				// delay refresh by 1/4 second so animation finishes
				Runnable mMyRunnable = new Runnable() {
					@Override
					public void run() {
						refreshStatusBar(KlondikeActivity.this);
					}
				};

				menu.postDelayed(mMyRunnable, 250L);
			} else
				updateStatusBar();
		}
	}

	/**
	 * Undo the last move by using the backtracker (integrates moving for auto
	 * moves too)
	 */
	public final void undoMove() {
		if (game != null) {
			((Game) game).clearFocus(false);
			// Queued actions are flushed before the saved game is started again.
			ActionQueue.getInstance().finishPending();

			game.startGame(true);
		}

		canvas.invalidateCanvas();
	}

	/**
	 * Method for updating labels inside the game status bar.
	 */
	public final void updateLabels() {
		// Update statistics display
		timeView.setText(timeLabel + game.getElapsedTime() / 1000);

		int score = ((Game) game).score;
		// A score of -100000 or scoring type 2 shows "-". In scoring type 1 the score shows as
		// money: -25 becomes "-$25" and 30 becomes "$30". Negative scores are drawn in red.
		if (score != -100000 && ((Game) game).scoringType != 2) {
			if (score < 0) {
				scoreView.setTextColor(0xFF800000);
				scoreView
						.setText(((Game) game).scoringType == 1 ? scoreLabel
								+ "-$" + (-score) : scoreLabel + score);
			} else {
				scoreView.setTextColor(android.graphics.Color.BLACK);
				scoreView
						.setText(((Game) game).scoringType == 1 ? scoreLabel
								+ "$" + score : scoreLabel + score);
			}
		} else {
			scoreView.setText(scoreLabel + "-");
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d(keyPrefix, "Options exited, result: " + resultCode);
		super.onActivityResult(requestCode, resultCode, data);

		// Reinitialize the game
		boolean useSavedGame = useTimer == prefs.getBoolean(
				"use_timer", true)
				&& scoringType == Integer.parseInt(prefs.getString(
						"scoring_type", "0"))
				&& dealThree == prefs.getBoolean("deal_three", false); // keep
																		// the
																		// game
																		// only
																		// if the
																		// rules
																		// didn't
																		// change

		if (useSavedGame && !((Game) game).finished) {
			// saveState() is called on the current game only when that game will be resumed.
			game.saveState();
		} else
			useSavedGame = false;

		setupGame(useSavedGame);
	}

	@Override
	public void onClick(View view) {
		boolean showMenu = false;

		switch (view.getId()) {
		case R.id.button_info:
			if (!isMenuPanelVisible())
				showGameMenu(false);
			break;
		case R.id.button_menu:
			// The ticker stops while options are open. onActivityResult restarts it through
			// setupGame. The early return skips the redraw and menu handling below.
			startActivityForResult(
					new Intent(getBaseContext(), OptionsActivity.class), 0);
			stopTicker();

			// Hide the menu panel unless it is always shown
			if (!((Game) game).finished && !needsMenuButton)
				menu.setVisibility(View.GONE);

			updateStatusBar();
			return;

		case R.id.button_refresh:
			game.saveState();
			// Always starts a new game, then slides the panel out.
			setupGame(false);
			showMenu = true;
			break;

		case R.id.button_rotate:
			// Rotation only toggles orientation on an unfinished game: a portrait screen goes to
			// landscape and the reverse.
			if (((Game) game).finished == false) {
				DisplayMetrics dm = new DisplayMetrics();
				getWindowManager().getDefaultDisplay().getMetrics(dm);
				setRequestedOrientation(dm.widthPixels < dm.heightPixels ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
						: ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			}
			break;

		case R.id.button_back:
			if (!((Game) game).finished)
				undoMove();
			showMenu = true;
			break;
		}

		canvas.invalidateCanvas();

		if (showMenu)
			showGameMenu(true);
	}

	@Override
	public void onConfigurationChanged(Configuration config) {
		// The game is rebuilt for the new configuration and resumed unless it has finished.
		if (!((Game) game).finished) {
			game.saveState();
		}
		super.onConfigurationChanged(config);
		setupGame(!((Game) game).finished);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Dialog menu style?
		boolean usesDialogMenu = usesDialogMenu();
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			// Override menu button behavior
			if (((Game) game).finished && isMenuPanelVisible())
				return true;

			toggleMenu();
			return true; // Already handled
		} else if ((isMenuPanelVisible() && usesDialogMenu)) {
			return super.onKeyDown(keyCode, event);
		} else if (keyCode == KeyEvent.KEYCODE_BACK
				&& (isTelevision || (isMenuPanelVisible() && usesDialogMenu))) {
			if (!((Game) game).finished)
				toggleMenu();
			return false;
		} else if (keyCode == KeyEvent.KEYCODE_BACK && backType == 0) {
			if (!((Game) game).finished)
				undoMove();
			return false;
		} else {
			Log.d(keyPrefix, "Key down: " + keyCode);
		}

		// Send it up
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Dialog menu style?
		boolean usesDialogMenu = usesDialogMenu();
		if ((isMenuPanelVisible() && usesDialogMenu)) {
			return super.onKeyUp(keyCode, event);
		}

		// Codes used here are 0 for select and 1 to 4 for left, right, up and down. -1 means the
		// key goes to the superclass.
		int callType = -1;

		if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
			callType = 3; // up
		} else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
			callType = 4; // down
		} else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
			callType = 1; // left
		} else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
			callType = 2; // right
		} else if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER
				|| keyCode == KeyEvent.KEYCODE_ENTER
				|| keyCode == KeyEvent.KEYCODE_SPACE) {
			callType = 0; // enter
		}

		if (callType != -1) {
			boolean handled = false;

			// Don't do anything while animating...
			if (!ActionQueue.getInstance().finishPending()) {
				Game klondike = (Game) game;

				// Build the focus navigation over all piles on first use
				if (klondike.focusNavigator == null) {
					CardNeighborFinder group = new CardNeighborFinder();
					klondike.pileFocusHandler = new DPadStackDragStrategy(klondike);
					for (FoundationPile pile : klondike.foundations)
						group.cards.add(pile.getFocusable(klondike.pileFocusHandler));
					for (TableauPile pile : klondike.stacks)
						group.cards.add(pile.getFocusable(klondike.pileFocusHandler));
					group.cards.add(klondike.wastePile.getFocusable(klondike.pileFocusHandler));
					PileInputHandler stockHandler = klondike.stockFocusHandler = new PileInputHandler(klondike);
					group.cards.add(klondike.stockPile.getFocusable(stockHandler));
					klondike.focusNavigator = new FocusState(group);
				}

				FocusState navigator = klondike.focusNavigator;
				// The first navigation key only activates the focus or selects the default item.
				// It does not move.
				if (navigator.hovered == null) {
					if (!navigator.enabled)
						navigator.setEnabled(true);
					else
						navigator.focusFirst();
					handled = true;
				} else if (navigator.enabled) {
					// Same key twice within 300 ms counts as a double click
					long now = System.currentTimeMillis();
					boolean doubleClick;
					// The same key within 300 ms counts as a double click. The stored key is then
					// reset, so presses at 0, 250 and 400 ms give single, double, single.
					if (navigator.lastKey == callType
							&& now - navigator.lastKeyTime <= 300L) {
						navigator.lastKeyTime = 0L;
						navigator.lastKey = -1;
						doubleClick = true;
					} else
						doubleClick = false;
					if (!doubleClick) {
						navigator.lastKey = callType;
						navigator.lastKeyTime = now;
					}

					if (callType == 0) {
						handled = navigator.hovered.toggleDrag(navigator, doubleClick);
					} else {
						boolean consumed;
						Vector2 direction;
						if (callType == 1) {
							consumed = navigator.hovered.canMovePrevious(navigator);
							direction = Vector2.LEFT;
						} else if (callType == 2) {
							consumed = navigator.hovered.canMoveNext(navigator);
							direction = Vector2.RIGHT;
						} else if (callType == 3) {
							consumed = navigator.hovered.movePrevious(navigator);
							direction = Vector2.UP;
						} else {
							consumed = navigator.hovered.moveNext(navigator);
							direction = Vector2.DOWN;
						}

						// When the current item does not use the direction itself, focus jumps to
						// the neighbouring pile in that direction. With no neighbour, nothing
						// moves.
						if (consumed) {
							handled = true;
						} else {
							// Move the focus to the neighbouring pile
							CardNeighborFinder group = navigator.finder;
							if (group != null) {
								Focusable next = group.findNeighbor(navigator.hovered, direction);
								if (next != null) {
									navigator.setFocused(next, false);
									handled = true;
								}
							}
						}
					}
				}
			} else
				handled = true; // Event was handled, one way or
								// another

			// We may need to do some game drawing
			if (handled) {
				// Refresh the game state and redraw
				game.animate();
				canvas.invalidateCanvas();
			}

			// Navigation keys are always reported as consumed, even when nothing happened.
			return true;
		} else {
			Log.d(keyPrefix, "Key up: " + keyCode);
		}

		// Send it up
		return super.onKeyUp(keyCode, event);
	}

	/*
	 * Default application constructor
	 */
	public KlondikeActivity() {
		super("Klondike");
	}

	/*
	 * Fire a refresh in the status bar of the game menu
	 */
	public static void refreshStatusBar(KlondikeActivity ka) {
		ka.updateStatusBar();
	}

	/*
	 * Accessor method for checking whether the menu is visible
	 * 
	 * @return The visibility of the game menu.
	 */
	public final boolean isMenuPanelVisible() {
		// For the dialog menu type this is always false.
		return !usesDialogMenu()
				&& menu.getVisibility() == View.VISIBLE;
	}

	/*
	 * Flip the visibility of the game menu by using an animation..
	 */
	public final void toggleMenu() {
		// The current panel visibility is passed as toHide, so a visible panel slides out and a
		// hidden one slides in.
		showGameMenu(isMenuPanelVisible());
	}

	/*
	 * Update layout of the status bar
	 */
	public final void updateStatusBar() {
		// Extra padding is used only in portrait with the panel, rotate and back buttons all
		// visible. For example, at density 2 that is 82 px instead of 10 px.
		if (portrait && menu.getVisibility() == View.VISIBLE
				&& rotateButton.getVisibility() == View.VISIBLE
				&& backButton.getVisibility() == View.VISIBLE)
			statusBar.setPadding(0, 0, 0, (int) (41 * density)); // room for
																	// the menu
																	// buttons
		else
			statusBar.setPadding(0, 0, 0, (int) (5 * density)); // regular
																// margin
		infoButton
				.setVisibility(menu.getVisibility() == View.VISIBLE ? View.GONE
						: View.VISIBLE);
	}

	/*
	 * Back key shows the dialog menu on devices without a touch screen
	 */
	@Override
	@SuppressLint("NewApi")
	public void onBackPressed() {
		// Click behavior in game (if no visible menu)
		boolean usesTouchScreen = DeviceUtils
				.hasTouchScreen(KlondikeActivity.this);
		// Without a touch screen, with the dialog menu type, back opens the menu instead of
		// leaving the activity.
		if (!usesTouchScreen && usesDialogMenu()) {
			toggleMenu(); // Show menu instead of exiting..
			return;
		}

		super.onBackPressed();
	}

	/**
	 * Call this function the very first time the application starts to allow
	 * the game to load/process past game state from preferences store
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Basic view setup
		super.onCreate(savedInstanceState);
		init();

		// Load audio assets we'll be using in the game (tock playback)
		soundPool.load(this, R.raw.tock, 0);

		// Set the view for this activity (see res/layout/main.xml)
		setContentView(R.layout.main);
		// The views must be looked up before setupGame, which uses all of them.
		canvas = (GameCanvas) findViewById(R.id.canvas);
		menu = (ViewGroup) findViewById(R.id.menu);
		timeView = (TextView) findViewById(R.id.label_time);
		scoreView = (TextView) findViewById(R.id.label_score);
		statusBar = (ViewGroup) findViewById(R.id.status_bar);

		// Attach listeners for the restart and menu buttons
		findViewById(R.id.button_menu).setOnClickListener(this);
		findViewById(R.id.button_refresh).setOnClickListener(this);
		infoButton = findViewById(R.id.button_info);
		rotateButton = findViewById(R.id.button_rotate);
		backButton = findViewById(R.id.button_back);
		infoButton.setOnClickListener(this);
		rotateButton.setOnClickListener(this);
		backButton.setOnClickListener(this);

		// Render the initial labels for the status area
		scoreLabel = getResources().getString(R.string.score) + " ";
		timeLabel = getResources().getString(R.string.time) + " ";

		// Set everything up - resume the saved session if enabled
		setupGame(prefs.getBoolean("save_session", true));
	}

	/**
	 * Callback for when the activity is stopped
	 */
	@Override
	public void onStop() {
		super.onStop();
		game.saveState();
	}

	/**
	 * Whether the game menu is shown as a dialog box
	 * 
	 * @return True for the dialog box menu type.
	 */
	public final boolean usesDialogMenu() {
		return gameMenuType == 1;
	}
}
