/*
 * Handles message 0 by replacing the activity's banner ad and loading an ad into it; other message
 * codes are ignored. Work goes ahead only while the network is available and adLoadPending is set.
 * The flag is cleared first, so each pending request yields at most one load, even when the
 * R.id.ad_duallist container turns out to be missing.
 */
package net.zenmenia.androftp;

import android.os.Handler;
import android.os.Message;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import net.zenmenia.androftp.util.AppUtils;

class AdLoadHandler extends Handler {
	final DualListActivity activity;

	@Override
	public void handleMessage(Message msg) {
		if (msg.what == 0) {
			// Without a network, return without clearing adLoadPending, so a later message can
			// still load the ad.
			if (!AppUtils.isNetworkAvailable(activity)) {
				return;
			}

			if (!activity.adLoadPending) {
				return;
			}

			activity.adLoadPending = false;

			activity.adContainer = activity.findViewById(R.id.ad_duallist);

			if (activity.adContainer == null) {
				return;
			}

			// Create the adView.
			if (activity.adView != null) {
				// remove it from tabactivity
				activity.adContainer.removeView(activity.adView);

				// The old banner is detached, emptied and destroyed before the new one is made, so
				// the container holds one AdView at a time.
				activity.adView.removeAllViews();
				activity.adView.destroy();
				activity.adView = null;
			}
			activity.adView = new AdView(activity);

			activity.adView.setAdUnitId(MainApplication.getInstance().getAdUnitId());
			activity.adView.setAdSize(AdSize.BANNER);

			if (activity.adView == null) {
				return;
			}

			activity.adView.setAdListener(new DualListAdListener(this));

			// add new adview back
			activity.adContainer.addView(activity.adView);

			// The request is built once and kept on the activity, so later reloads reuse it.
			if (activity.adRequest == null) {
				// Create an ad request.
				activity.adRequest = new AdRequest.Builder()
						.build();
			}
			if (activity.adRequest == null) {
				return;
			}

			activity.adView.loadAd(activity.adRequest);
		}
	}

	AdLoadHandler(DualListActivity activity) {
		this.activity = activity;
	}
}
