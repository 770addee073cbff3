/*
 * Shows Main's admob container when a banner ad loads and hides it once the ad is opened, so the
 * slot appears only when there is an ad in it.
 */
package com.valrabex.eliteskins;

import android.view.View;

import com.google.android.gms.ads.AdListener;

class AdVisibilityListener extends AdListener {
    final Main main;

    AdVisibilityListener(Main main) {
        this.main = main;
    }

    @Override
    public void onAdOpened() {
        main.findViewById(R.id.admob).setVisibility(View.GONE);
    }

    @Override
    public void onAdLoaded() {
        main.findViewById(R.id.admob).setVisibility(View.VISIBLE);
    }
}
