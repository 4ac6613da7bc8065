/*
 * Stand-in for the Google Mobile Ads SDK (AdMob), which is served here only as an AAR.
 * Every load fills, its callback on the main thread; an empty ad unit id fails to load.
 */
package com.google.android.gms.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

/**
 * The stand-in's common part of its interstitial, rewarded and app-open ads: a load that fills
 * and a show that reports the ad shown, then dismissed.
 */
public abstract class FullScreenAd {
    private FullScreenContentCallback callback;

    protected static <T> void fill(String adUnitId, T ad, AdLoadCallback<T> loadCallback) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (adUnitId == null || adUnitId.isEmpty()) {
                loadCallback.onAdFailedToLoad(new LoadAdError(1, "Invalid ad unit id", "com.google.android.gms.ads"));
            } else {
                loadCallback.onAdLoaded(ad);
            }
        });
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        this.callback = callback;
    }

    protected void present(Activity activity, Runnable whileShown) {
        if (callback != null) {
            callback.onAdShowedFullScreenContent();
        }
        whileShown.run();
        if (callback != null) {
            callback.onAdDismissedFullScreenContent();
        }
    }
}
