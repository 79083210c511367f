package net.zenmenia.androftp;

import android.os.Handler;
import android.os.Message;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import net.zenmenia.androftp.util.AppUtils;

/**
 * Builds and loads a banner ad on message 0. Other message codes are ignored.
 */
class AboutAdHandler extends Handler {
        final About activity;

        AboutAdHandler(About activity) {
            this.activity = activity;
        }

        /**
         * Handle a message after a delay.
         */
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                // Show ADs
                if (!AppUtils.isNetworkAvailable(this.activity)) return;
                if (this.activity.adView != null) return;

                // Create an ad. - Admob
                this.activity.adView = new AdView(this.activity);
                this.activity.adView.setAdUnitId(MainApplication.getInstance().getAdUnitId());
                this.activity.adView.setAdSize(AdSize.BANNER);

                // Add the AdMobView in
                LinearLayout layout = this.activity.findViewById(R.id.ad_mainLayout);
                layout.addView(this.activity.adView);

                // Initiate a generic request to load it with an ad and show it
                AdRequest adRequest = new AdRequest.Builder().build();

                this.activity.adView.loadAd(adRequest);
            }
        }
    }
