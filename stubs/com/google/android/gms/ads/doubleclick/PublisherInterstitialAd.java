/*
 * Plain stand-in for the interstitial ad: loading makes it ready, and showing spends it; no ad is
 * drawn.
 */
package com.google.android.gms.ads.doubleclick;

import android.content.Context;

public class PublisherInterstitialAd {

    private boolean loaded;

    public PublisherInterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    /**
     * Ready at once here, whereas the real ad becomes loaded only after an asynchronous fetch
     * succeeds.
     */
    public void loadAd(PublisherAdRequest request) {
        loaded = true;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show() {
        loaded = false;
    }
}
