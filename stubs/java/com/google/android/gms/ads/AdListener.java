// Stand-in for the ad library's listener (ads are not rebuilt): the stand-in banner calls
// onAdLoaded when it loads and the stand-in interstitial calls onAdClosed when it closes.
package com.google.android.gms.ads;

/**
 * Has no onAdFailedToLoad or onAdClicked, which the library's listener offers.
 */
public abstract class AdListener {
    public void onAdClosed() {}

    public void onAdOpened() {}

    public void onAdLoaded() {}
}
