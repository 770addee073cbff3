package com.valrabex.eliteskins;

import android.content.Context;
import android.net.ConnectivityManager;

import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.google.android.gms.internal.wb;

class SkinRewardListener implements RewardedVideoAdListener {
    final Skin skin;

    SkinRewardListener(Skin skin) {
        this.skin = skin;
    }

    @Override
    public void a(wb rewardItem) { // Ad rewarded
        skin.rewardPending = true;
    }

    @Override
    public void H() {}

    @Override
    public void I() {}

    @Override
    public void J() {}

    @Override
    public void K() { // Load the next ad when online
        if (((ConnectivityManager) skin.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo() != null)
            skin.rewardAd.a(Main.appConfig.optString("adMob_reward"), skin.adRequest);

        if (skin.rewardPending)
            // Start download
            skin.downloadTask = (new FileDownloadTask(skin)).execute(new String[]{skin.downloadUrl, skin.savePath});
    }

    @Override
    public void L() {}

    @Override
    public void R() {}

    @Override
    public void onRewardedVideoAdFailedToLoad(int i) {}
}
