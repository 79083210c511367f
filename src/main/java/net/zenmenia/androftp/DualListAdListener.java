/*
 * Ad listener set on each banner by AdLoadHandler; its close, failure and load callbacks take no
 * action.
 */
package net.zenmenia.androftp;

import com.google.android.gms.ads.AdListener;

class DualListAdListener extends AdListener {

	DualListAdListener(AdLoadHandler handler) {
	}

	@Override
	public void onAdClosed() {
	}
	
	@Override
	public void onAdFailedToLoad(int errorCode) {
	}
	
	@Override
	public void onAdLoaded() {
		
	}
}
