package net.zenmenia.androftp;

import android.view.View;
import android.widget.TextView;

class ClearFieldsClickListener  implements View.OnClickListener{

	final TextView nameView; 
	final TextView hostView; 
	
	ClearFieldsClickListener(EditServerDialog host, TextView nameView, TextView hostView)
	{
		this.nameView = nameView;
		this.hostView = hostView;
	}

	@Override
	public void onClick(View v) {
		// Empties name and host and disables both, so neither can be typed into until re-enabled.
		nameView.setText("");
		hostView.setText("");

		nameView.setEnabled(false);
		hostView.setEnabled(false);
	}
	
}
