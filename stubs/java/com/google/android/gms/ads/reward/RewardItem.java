// Stand-in for the ad library's reward item; it carries nothing.
package com.google.android.gms.ads.reward;

public class RewardItem {
}
