// Stand-in for the ad library's rewarded video ad: a load makes it loaded; shown, it "plays" at
// once, reports the reward, then reports closed.
package com.google.android.gms.ads.reward;

import android.content.Context;

import com.google.android.gms.ads.AdRequest;

public class RewardedVideoAd {
    RewardedVideoAdListener listener;
    boolean loaded;

    public RewardedVideoAd(Context context) {}

    public void setRewardedVideoAdListener(RewardedVideoAdListener listener) {
        this.listener = listener;
    }

    public void loadAd(String adUnitId, AdRequest request) {
        loaded = true;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show() {
        if (!loaded) return;
        loaded = false;
        // The library also reports opened, started and completed, and only while the video plays.
        listener.onRewarded(new RewardItem());
        listener.onRewardedVideoAdClosed();
    }
}
