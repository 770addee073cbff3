/*
 * Dialog button handler that launches the installed app named by the "package" entry of the skin's
 * skinInfo JSON, or shows an error toast.
 */
package com.valrabex.eliteskins;

import android.content.DialogInterface;
import android.content.Intent;

class OpenAppClickListener implements DialogInterface.OnClickListener {
    final Skin skin;

    OpenAppClickListener(Skin skin) {
        this.skin = skin;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Intent intent = skin.getPackageManager().getLaunchIntentForPackage(skin.skinInfo.optString("package"));

        // getLaunchIntentForPackage returns null when the package is not installed or has no
        // launchable activity, and the toast covers that case.
        if (intent != null)
            skin.startActivity(intent);
        else
            skin.showToast(R.string.error_open);
    }
}
