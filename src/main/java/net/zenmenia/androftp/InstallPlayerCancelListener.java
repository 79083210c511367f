/*
 * Cancel button handler that finishes the install prompt activity with RESULT_CANCELED, returning
 * the activity's source path under the "path" extra.
 */
package net.zenmenia.androftp;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

class InstallPlayerCancelListener implements View.OnClickListener {

	final InstallPlayerActivity activity;
	
	InstallPlayerCancelListener(InstallPlayerActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(View v) {

		Intent intent = new Intent();
		intent.putExtra("path", activity.sourcePath);

		activity.setResult(Activity.RESULT_CANCELED, intent);

		activity.finish();

	}

}
