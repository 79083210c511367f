/*
 * Moves focus to focusView when the keyboard's Done action fires and consumes that action; the
 * dialog argument is not kept.
 */
package net.zenmenia.androftp;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

class FocusOnImeDoneListener implements TextView.OnEditorActionListener {

	final TextView focusView;
	
	FocusOnImeDoneListener(EditServerDialog dialog, TextView focusView)
	{
		this.focusView = focusView;
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		// Any other action returns false, so its default handling still runs.
		if (actionId == EditorInfo.IME_ACTION_DONE ) {
			this.focusView.requestFocus();
		
			return true;
		}
		
		return false;
	}
}
