package app.solitaire.menu;

import android.content.DialogInterface;

import net.garvavex.klondike.KlondikeActivity;
import net.garvavex.solitairehd.R;

/**
 * The buttons of the dialog menu: Preferences, Start over and Undo last move. None of them opens
 * the menu again.
 */
public class MenuButtonListener implements DialogInterface.OnClickListener {
	public final KlondikeActivity activity;

	public MenuButtonListener(KlondikeActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		switch (which) {
		case DialogInterface.BUTTON_POSITIVE:
			// Opens the options, as the menu button does
			activity.onClick(activity.findViewById(R.id.button_menu));
			break;
		case DialogInterface.BUTTON_NEGATIVE:
			// Saves the game and deals a new one, as the refresh button does
			activity.game.saveState();
			activity.setupGame(false);
			break;
		case DialogInterface.BUTTON_NEUTRAL:
			activity.undoMove();
			break;
		}
	}
}
