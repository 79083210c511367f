// Stand-in for Google Mobile Ads' MobileAds: an ad service, so initialising it does nothing.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {
    private MobileAds() {
    }

    public static void initialize(Context context, String applicationCode) {
    }
}
