/*
 * Stand-in for the Google Mobile Ads SDK (AdMob), which is served here only as an AAR.
 * Every load fills, its callback on the main thread; an empty ad unit id fails to load.
 */
package com.google.android.gms.ads;

public class AdRequest {
    private AdRequest() {
    }

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
