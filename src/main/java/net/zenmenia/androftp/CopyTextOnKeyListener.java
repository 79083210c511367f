/*
 * Mirrors one text field into another on every key event while the server dialog is in editing
 * mode.
 */
package net.zenmenia.androftp;

import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

class CopyTextOnKeyListener  implements View.OnKeyListener {
	final EditServerDialog dialog;
	final TextView target;
	final TextView source;

	CopyTextOnKeyListener(EditServerDialog dialog, TextView target, TextView source)
	{
		this.dialog = dialog;
		this.target = target;
		this.source = source;
	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		// Outside editing mode the key is ignored; either way false is returned, so the key still
		// reaches its normal handling.
		if( dialog.isEditing ){
			target.setText(source.getText().toString());
			target.invalidate();
		}
		
		return false;
	}
}
