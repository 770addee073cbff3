// Stand-in for the ad library's interstitial ad: a load makes it loaded; shown, it "plays" at once
// and reports closed.
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {
    AdListener listener;
    boolean loaded;

    public InterstitialAd(Context context) {}

    public void setAdUnitId(String adUnitId) {}

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    /**
     * Marks the ad loaded at once and calls no listener, where the library loads later and reports
     * onAdLoaded.
     */
    public void loadAd(AdRequest request) {
        loaded = true;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public boolean isLoading() {
        return false;
    }

    public void show() {
        if (!loaded) return;
        loaded = false;
        if (listener != null) listener.onAdClosed();
    }
}
