/*
 * Editor action listener that never consumes an action: it returns false, so default handling
 * always runs.
 */
package net.zenmenia.androftp;

import android.view.KeyEvent;
import android.widget.TextView;

class NoOpEditorActionListener  implements TextView.OnEditorActionListener{

	NoOpEditorActionListener(EditServerDialog dialog)
	{
		
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
    	
    	return false;
	}
}
