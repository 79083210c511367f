// Stand-in for Google Mobile Ads' AdListener: the callbacks an ad reports to, empty by default.
package com.google.android.gms.ads;

public abstract class AdListener {
    /** the ad was closed */
    public void f() {
    }

    /** an ad was loaded */
    public void k() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }
}
