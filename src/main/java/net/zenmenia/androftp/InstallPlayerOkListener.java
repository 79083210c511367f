/*
 * Ok button handler that opens the activity's market URL in a viewer, then finishes the activity
 * with RESULT_OK.
 */
package net.zenmenia.androftp;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

class InstallPlayerOkListener implements View.OnClickListener {

	final InstallPlayerActivity activity;
	
	InstallPlayerOkListener(InstallPlayerActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(View v) {

		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(activity.marketUrl));

		try {
			activity.startActivity(intent);

		} catch (ActivityNotFoundException aex) {
		}

		// Reached whether or not an app handled the URL, because a missing handler is swallowed
		// above.
		activity.setResult(Activity.RESULT_OK);
		
		activity.finish();
	}

}
