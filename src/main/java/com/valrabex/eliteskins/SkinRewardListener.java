/*
 * Rewarded video listener for the skin screen. Earning the reward sets skin.rewardPending. When
 * the video closes, the next rewarded ad is loaded while a network is available, and if the flag
 * is set a FileDownloadTask is started with skin.downloadUrl and skin.savePath and stored in
 * skin.downloadTask. The other callbacks do nothing.
 */
package com.valrabex.eliteskins;

import android.content.Context;
import android.net.ConnectivityManager;

import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.google.android.gms.ads.reward.RewardItem;

class SkinRewardListener implements RewardedVideoAdListener {
    final Skin skin;

    SkinRewardListener(Skin skin) {
        this.skin = skin;
    }

    @Override
    public void onRewarded(RewardItem rewardItem) { // Ad rewarded
        // Only the flag is set here, so the download starts later in onRewardedVideoAdClosed,
        // after the video is dismissed.
        skin.rewardPending = true;
    }

    @Override
    public void onRewardedVideoAdLoaded() {}

    @Override
    public void onRewardedVideoAdOpened() {}

    @Override
    public void onRewardedVideoStarted() {}

    @Override
    public void onRewardedVideoAdClosed() { // Load the next ad when online
        // The ad unit id is the "adMob_reward" entry of Main.appConfig, and the request reuses
        // skin.adRequest.
        if (((ConnectivityManager) skin.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo() != null)
            skin.rewardAd.loadAd(Main.appConfig.optString("adMob_reward"), skin.adRequest);

        // A video closed without earning the reward leaves the flag unset, so no download starts.
        if (skin.rewardPending)
            // Start download
            skin.downloadTask = (new FileDownloadTask(skin)).execute(new String[]{skin.downloadUrl, skin.savePath});
    }

    @Override
    public void onRewardedVideoAdLeftApplication() {}

    @Override
    public void onRewardedVideoCompleted() {}

    @Override
    public void onRewardedVideoAdFailedToLoad(int errorCode) {}
}
