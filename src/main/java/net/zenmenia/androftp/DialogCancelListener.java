/*
 * Cancel button for the image wall dialog: reports zeros to its listener, like Back, then
 * dismisses getDialog() and the dialog.
 */
package net.zenmenia.androftp;

import android.view.View;

class DialogCancelListener implements View.OnClickListener {
	final ImageWallDialog dialog;

	DialogCancelListener(ImageWallDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		dialog.listener.onWallSet(0, 0, 0);
		dialog.getDialog().dismiss();
		dialog.dismiss();
	}
}
