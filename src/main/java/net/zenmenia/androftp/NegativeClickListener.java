/*
 * Negative-button click handler for the edit server dialog; it only writes a debug log line and
 * changes no state.
 */
package net.zenmenia.androftp;

import android.content.DialogInterface;
import android.util.Log;

class NegativeClickListener implements DialogInterface.OnClickListener {

	final EditServerDialog fragment;

	NegativeClickListener(EditServerDialog fragment) {
		this.fragment = fragment;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		Log.d("InnoFTPClientActivity", "doNegativeClick");
	}
}
