/*
 * Opens the premium page URL from a string resource in a viewer and finishes the activity once
 * that launch succeeds.
 */
package net.zenmenia.androftp;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

class PremiumClickListener implements View.OnClickListener {

	final InnoFTPClientActivity activity;
	
	PremiumClickListener(InnoFTPClientActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		try {
			activity.startActivity(new Intent(Intent.ACTION_VIEW,
					Uri.parse( activity.getString( R.string.premium_peldeza_url) )));
			// Skipped when no app handles the URL, because the exception is thrown first and
			// swallowed, so the activity stays open.
			activity.finish();
		} catch (ActivityNotFoundException aex) {

		}
	}
}
