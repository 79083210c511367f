package net.zenmenia.androftp;

import android.view.View;
import android.widget.TextView;

class ClearFieldsClickListener  implements View.OnClickListener{

	final TextView usernameView; 
	final TextView passwordView; 
	
	ClearFieldsClickListener(EditServerDialog dialog, TextView usernameView, TextView passwordView)
	{
		this.usernameView = usernameView;
		this.passwordView = passwordView;
	}

	@Override
	public void onClick(View v) {
		// Empties user name and password and disables both, so neither can be typed into until
		// re-enabled.
		usernameView.setText("");
		passwordView.setText("");

		usernameView.setEnabled(false);
		passwordView.setEnabled(false);
	}
	
}
