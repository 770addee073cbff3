/*
 * A dialog button listener that opens a mail composer addressed to the app's R.string.mail.
 */
package com.valrabex.eliteskins;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

class MailClickListener implements DialogInterface.OnClickListener {
    final Main main;

    MailClickListener(Main main) {
        this.main = main;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // ACTION_SENDTO with a mailto: URI limits the choice of handler to mail apps.
        main.startActivity(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + main.getString(R.string.mail))));
    }
}
