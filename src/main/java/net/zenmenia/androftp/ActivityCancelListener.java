/*
 * Dialog cancel listener bound to the main client activity; its callback ignores every cancel
 * event.
 */
package net.zenmenia.androftp;

import android.content.DialogInterface;

class ActivityCancelListener implements DialogInterface.OnCancelListener {
		
		final InnoFTPClientActivity activity;

		ActivityCancelListener( InnoFTPClientActivity activity ) {
			this.activity = activity;
		}

		@Override
		public void onCancel(DialogInterface dialog) {

		}

	}
