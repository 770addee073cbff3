/*
 * Ad listener for the section screen that hides the admob view when the ad is opened and makes it
 * visible again whenever an ad finishes loading.
 */
package com.valrabex.eliteskins;

import android.view.View;

import com.google.android.gms.ads.AdListener;

class SectionAdListener extends AdListener {
    final Section section;

    SectionAdListener(Section section) {
        this.section = section;
    }

    @Override
    public void onAdOpened() {
        section.findViewById(R.id.admob).setVisibility(View.GONE);
    }

    @Override
    public void onAdLoaded() {
        section.findViewById(R.id.admob).setVisibility(View.VISIBLE);
    }
}
