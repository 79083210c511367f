/*
 * Broadcast receiver for the next and previous media actions. It turns the intent's path extra
 * into a file name and asks the server fragment to play the adjacent video in the current listing.
 */
package net.zenmenia.androftp.browser;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import net.zenmenia.androftp.util.AppUtils;

class MediaIntentReceiver extends BroadcastReceiver{
	private static final String TAG_MODULE = "ServerManagerFragment";

	final ServerManagerFragment fragment;
	MediaIntentReceiver(ServerManagerFragment fragment){
		this.fragment = fragment;
	}
    @Override public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        String path = null;
        try {
			// The extra is URL-decoded as UTF-8 and reduced to a file name. A missing extra or a
			// decoding failure leaves path null, in which case neither action runs.
			String extra = intent.getStringExtra("path");
			if(extra != null)
				path = AppUtils.getFileName(URLDecoder.decode(extra, "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			Log.v(TAG_MODULE, "UnsupportedEncodingException: "+e.toString());
		}

		Log.v(TAG_MODULE, "mIntentReceiver "+path);
        // Both actions post their runnable with zero delay.
        if("peldeza.smb.action.next".equals(action)) {
            if(path != null)
        	  ServerManagerFragment.playNextMedia(fragment, path, 0);
         } else if("peldeza.smb.action.previous".equals(action)) {
            if(path != null)
        	  ServerManagerFragment.playPrevMedia(fragment, path, 0);
          }
    }
}
