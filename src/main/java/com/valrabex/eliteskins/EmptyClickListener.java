/*
 * A dialog button listener with an empty body, for buttons whose only effect is to dismiss the
 * dialog.
 */
package com.valrabex.eliteskins;

import android.content.DialogInterface;

// The dialog closes by itself
class EmptyClickListener implements DialogInterface.OnClickListener {
    final Main main;

    EmptyClickListener(Main main) {
        this.main = main;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {}
}
