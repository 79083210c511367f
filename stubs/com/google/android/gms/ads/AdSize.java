// Stand-in for Google Mobile Ads' AdSize: only names a banner size, as nothing is fetched or shown.
package com.google.android.gms.ads;

public final class AdSize {
    /** the banner size */
    public static final AdSize j = new AdSize();

    private AdSize() {
    }
}
