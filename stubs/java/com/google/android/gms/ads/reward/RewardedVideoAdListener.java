// Stand-in for the ad library's rewarded-ad listener: a(item) rewarded, K() closed; the others
// are never called by the stand-in.
package com.google.android.gms.ads.reward;

import com.google.android.gms.internal.wb;

public interface RewardedVideoAdListener {
    void a(wb rewardItem);

    void H();

    void I();

    void J();

    void K();

    void L();

    void R();

    void onRewardedVideoAdFailedToLoad(int errorCode);
}
