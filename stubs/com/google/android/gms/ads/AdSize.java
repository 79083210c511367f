// Stand-in for Google Mobile Ads' AdSize: only names a banner size, as nothing is fetched or shown.
package com.google.android.gms.ads;

public final class AdSize {
    public static final AdSize BANNER = new AdSize();

    private AdSize() {
    }
}
