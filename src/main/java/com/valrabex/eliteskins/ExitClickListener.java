/*
 * A dialog button listener that finishes the Main activity it was built with, closing that screen.
 */
package com.valrabex.eliteskins;

import android.content.DialogInterface;

class ExitClickListener implements DialogInterface.OnClickListener {
    final Main main;

    ExitClickListener(Main main) {
        this.main = main;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        main.finish();
    }
}
