package com.valrabex.eliteskins;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

class RateClickListener implements DialogInterface.OnClickListener {
    final Main main;

    RateClickListener(Main main) {
        this.main = main;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Once rated, the intro no longer shows
        main.prefs.edit().putBoolean("rate", true).apply();
        // The flag is written first, so it stays set even if no app handles the market: URI and
        // startActivity throws.
        main.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + main.getPackageName())));
    }
}
