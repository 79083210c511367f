/*
 * Treats a completed Back press on the image wall dialog like cancel: it reports 0 rows, 0 columns
 * and scale 0 to the listener and dismisses.
 */
package net.zenmenia.androftp;

import android.content.DialogInterface;
import android.view.KeyEvent;

class BackKeyListener implements DialogInterface.OnKeyListener {
	final ImageWallDialog dialog;

	BackKeyListener(ImageWallDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public boolean onKey(DialogInterface iface, int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Only a release that was not cancelled acts and returns true; the key-down and other
			// keys return false.
			if (event.getAction() == KeyEvent.ACTION_UP && !event.isCanceled()) {
				dialog.listener.onWallSet(0, 0, 0);
				dialog.getDialog().dismiss();
				dialog.dismiss();
				return true;
			}
		}
		return false;
	}
}
