/*
 * Forwards the clicked index of a slide interval dialog to its listener, then dismisses both the
 * built dialog and the fragment that owns it.
 */
package net.zenmenia.androftp;

import android.content.DialogInterface;

class ChoiceDialogClickListener  implements DialogInterface.OnClickListener {

	final SlideIntervalDialog dialog;

	ChoiceDialogClickListener( SlideIntervalDialog dialog ) {
		this.dialog = dialog;
	}
	
		@Override
		public void onClick(DialogInterface dialogInterface, int which) {
			
			// which is passed on unchanged, so the listener gets the raw index the framework
			// reports.
			this.dialog.listener.onResult( which );
			
			this.dialog.getDialog().dismiss();
			this.dialog.dismiss();
		}

}
