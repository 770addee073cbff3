package com.valrabex.eliteskins;

import android.view.View;

import com.google.android.gms.ads.AdListener;

class SkinAdListener extends AdListener {
    final Skin skin;

    SkinAdListener(Skin skin) {
        this.skin = skin;
    }

    @Override
    public void onAdOpened() {
        // onAdOpened() removes the ad view from layout; onAdLoaded() shows it again.
        skin.findViewById(R.id.admob).setVisibility(View.GONE);
    }

    @Override
    public void onAdLoaded() {
        skin.findViewById(R.id.admob).setVisibility(View.VISIBLE);
    }
}
