/*
 * Interstitial ad callbacks for the document reader: a loaded ad is shown at once, while closing
 * or failing clears adRequested, which lets RemoteDocHandler stop waiting and open the file.
 */
package net.zenmenia.androftp;

import com.google.android.gms.ads.AdListener;

class RemoteDocAdListener extends AdListener {

	final RemoteDocReaderActivity activity;

	RemoteDocAdListener(RemoteDocReaderActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onAdClosed() {
		activity.adRequested = false;
	}

	@Override
	public void onAdFailedToLoad(int errorCode) {
		activity.adRequested = false;
	}

	@Override
	public void onAdLoaded() {
		activity.interstitialAd.show();
	}
}
