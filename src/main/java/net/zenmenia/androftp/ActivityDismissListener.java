/*
 * Dialog dismiss listener bound to the main client activity; its callback does nothing when the
 * dialog is dismissed.
 */
package net.zenmenia.androftp;

import android.content.DialogInterface;

class ActivityDismissListener implements DialogInterface.OnDismissListener {

		final InnoFTPClientActivity activity;
		
		ActivityDismissListener( InnoFTPClientActivity activity ) {
			this.activity = activity;
		}
		
		@Override
		public void onDismiss(DialogInterface dialog) {
		}

	}
