package app.solitaire.menu;

import android.content.DialogInterface;

import net.garvavex.klondike.KlondikeActivity;

/**
 * Redraws the game once the dialog menu is gone.
 */
public class MenuDismissListener implements DialogInterface.OnDismissListener {
	public final KlondikeActivity activity;

	public MenuDismissListener(KlondikeActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		activity.canvas.invalidateCanvas();
	}
}
