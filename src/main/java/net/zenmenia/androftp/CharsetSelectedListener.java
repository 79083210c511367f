/*
 * Reacts to a charset picked in a spinner by storing the spinner position as the default charset
 * and logging the matching charset name.
 */
package net.zenmenia.androftp;

import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import net.zenmenia.androftp.util.AppUtils;

class CharsetSelectedListener implements AdapterView.OnItemSelectedListener{

		final InnoFTPClientActivity activity;
		
		CharsetSelectedListener( InnoFTPClientActivity activity ) {
			this.activity = activity;
		}
	
		@Override
		public void onItemSelected(AdapterView parent, View view, int position,
				long id) {

			AppUtils.setDefaultCharset( position ) ; 
							
			// The log reads charsets[position], so the spinner position must be a valid index into
			// that array.
			Log.v(  "InnoFTPClientActivity" , "Select charset: " + MainApplication.getInstance().charsets[ position ]);
		}

		@Override
		public void onNothingSelected(AdapterView parent) {

		}

	}
