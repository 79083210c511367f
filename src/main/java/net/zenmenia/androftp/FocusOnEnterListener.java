/*
 * Moves focus to a preset view when the keyboard's Done action fires on a text field.
 */
package net.zenmenia.androftp;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

class FocusOnEnterListener implements TextView.OnEditorActionListener {
	final TextView focusView;
	
	FocusOnEnterListener(EditServerDialog dialog, TextView focusView)
	{
		this.focusView = focusView;
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		// Returning true consumes Done; other actions return false and keep their default
		// handling.
		if (actionId == EditorInfo.IME_ACTION_DONE ) {
			this.focusView.requestFocus();
		
			return true;
		}
		
		return false;
	}
}
