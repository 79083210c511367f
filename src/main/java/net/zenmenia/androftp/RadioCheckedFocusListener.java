/*
 * Editor action listener that moves focus to the next view only while a given radio button is
 * checked.
 */
package net.zenmenia.androftp;

import android.view.KeyEvent;
import android.widget.RadioButton;
import android.widget.TextView;

class RadioCheckedFocusListener implements TextView.OnEditorActionListener {

	final RadioButton radio;
	final TextView nextView;
	
	RadioCheckedFocusListener(EditServerDialog dialog, RadioButton radio, TextView nextView)
	{
		this.radio = radio;
		this.nextView = nextView;
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		// When the radio is unchecked it returns false, so the action gets its default handling.
		if( radio.isChecked() ) {
			nextView.requestFocus(); 
        	return true;
		}
		
		return false;
	}
}
