// Stand-in for the ad library's entry point: it hands out the stand-in rewarded video ad.
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.reward.RewardedVideoAd;

public class MobileAds {
    public static RewardedVideoAd getRewardedVideoAdInstance(Context context) {
        // Returns a new ad on every call, where the library hands out one shared instance.
        return new RewardedVideoAd(context);
    }
}
