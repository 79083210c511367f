package net.zenmenia.androftp;

import android.view.View;

class FocusResetListener implements View.OnFocusChangeListener {

		final  EditServerDialog host;

		FocusResetListener(EditServerDialog host) {
			this.host = host;
		}

		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			host.isEditing = false;
		}

	}
