/*
 * Clears the dialog's isEditing flag on every focus change, gained or lost, which stops
 * CopyTextOnKeyListener copying text.
 */
package net.zenmenia.androftp;

import android.view.View;

class FocusResetListener implements View.OnFocusChangeListener {

		final  EditServerDialog dialog;

		FocusResetListener(EditServerDialog dialog) {
			this.dialog = dialog;
		}

		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			dialog.isEditing = false;
		}

	}
