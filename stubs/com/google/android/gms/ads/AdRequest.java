// Stand-in for Google Mobile Ads' AdRequest and its Builder: a request that nothing sends.
package com.google.android.gms.ads;

public final class AdRequest {
    /** The error code that a listener gets: no ad to show. */
    static final int NO_FILL = 3;

    private AdRequest() {
    }

    public static final class Builder {
        public Builder addTestDevice(String deviceId) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
