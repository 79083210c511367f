// Stand-in for Google Mobile Ads' InterstitialAd: fetches and shows nothing; a load tells its
// listener, later on the main thread, that it failed, so a screen waiting on it goes on.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public final class InterstitialAd {
    private AdListener listener;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener adListener) {
        listener = adListener;
    }

    /** The failure comes after loadAd returns, as from the real service, so callers that mark the
     * request as pending right after loadAd still hear it. */
    public void loadAd(AdRequest adRequest) {
        final AdListener current = listener;
        if (current != null) {
            new Handler(Looper.getMainLooper()).post(() -> current.onAdFailedToLoad(AdRequest.NO_FILL));
        }
    }

    /** There is never an ad to show. */
    public void show() {
    }
}
