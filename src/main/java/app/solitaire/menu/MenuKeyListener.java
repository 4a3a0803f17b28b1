package app.solitaire.menu;

import android.content.DialogInterface;
import android.view.KeyEvent;

import net.garvavex.klondike.KlondikeActivity;

/**
 * The MENU key closes the dialog menu, as it opened it.
 */
public class MenuKeyListener implements DialogInterface.OnKeyListener {
	public final KlondikeActivity activity;

	public MenuKeyListener(KlondikeActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		if (keyCode != KeyEvent.KEYCODE_MENU) {
			return false;
		}
		// The menu opens on key down, so it closes on key down too.
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			dialog.dismiss();
		}
		return true;
	}
}
