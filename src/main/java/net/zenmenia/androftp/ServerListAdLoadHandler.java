/*
 * Handler that loads a banner ad into the main activity when it receives message code 0. It goes
 * on only when the network is available and the activity's adLoadPending flag is set. Any earlier
 * AdView is removed and destroyed, then a new banner is added to ad_mainLayout. The ad request is
 * built once, kept on the activity and reused for later loads.
 */
package net.zenmenia.androftp;

import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import net.zenmenia.androftp.util.AppUtils;

class ServerListAdLoadHandler extends Handler {
	final InnoFTPClientActivity activity;

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.os.Handler#handleMessage(android.os.Message)
	 */
	@Override
	public void handleMessage(Message msg) {
		if (msg.what != 0)
			return;

		if (!AppUtils.isNetworkAvailable( activity )) {
			return;
		}

		if (!activity.adLoadPending) {
			return;
		}
		// Cleared before loading, so later messages do nothing until the activity sets the flag
		// again.
		activity.adLoadPending = false;

		Log.v( "InnoFTPClientActivity", "Start loading AD");

		// Replace any previous AdView with a new one and load a request.
		LinearLayout adMainLayout = activity
				.findViewById(R.id.ad_mainLayout);

		if (activity.adView != null) {
			adMainLayout.removeView(activity.adView);
			
			activity.adView.removeAllViews();

			activity.adView.destroy();

			activity.adView = null;
		}

		activity.adView = new AdView(activity);
		activity.adView.setAdUnitId(MainApplication.getInstance()
				.getAdUnitId());
		activity.adView.setAdSize(AdSize.BANNER);
		adMainLayout.addView(activity.adView);

		if (activity.adRequest == null) {
			if (MainApplication.getInstance().getString(
					R.string.ads_app_id).startsWith("TEST")) {

				final String TEST_DEVICE_ID = "YOUR_TEST_DEVICE_ID";
				activity.adRequest = new AdRequest.Builder()
						.addTestDevice(TEST_DEVICE_ID).build();

			} else {
				activity.adRequest = new AdRequest.Builder().build();
			}
		}
		activity.adView.loadAd(activity.adRequest);

	}

    ServerListAdLoadHandler(InnoFTPClientActivity activity) {
		super() ;
		this.activity = activity;
	}
}
