/*
 * Interstitial ad listener that loads the next interstitial with the skin's shared adRequest once
 * an ad closes.
 */
package com.valrabex.eliteskins;

import android.content.Context;
import android.net.ConnectivityManager;

import com.google.android.gms.ads.AdListener;

class SkinAdRetryListener extends AdListener {
    final Skin skin;

    SkinAdRetryListener(Skin skin) {
        this.skin = skin;
    }

    @Override
    public void onAdClosed() { // Load the next ad when online
        // A null active network means there is no connection, so no request is made and nothing
        // reloads until the next close.
        if (((ConnectivityManager) skin.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo() != null)
            skin.interstitialAd.loadAd(skin.adRequest);
    }
}
