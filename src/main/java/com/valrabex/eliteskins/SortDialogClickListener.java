/*
 * Handles a choice in the sort dialog: the chosen option index becomes section.sortOrder, is saved
 * under "sort" in preferences, and the items are reloaded.
 */
package com.valrabex.eliteskins;

import android.content.DialogInterface;

class SortDialogClickListener implements DialogInterface.OnClickListener {
    final Section section;

    SortDialogClickListener(Section section) {
        this.section = section;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();

        // Sort items
        section.sortOrder = which;
        // apply() writes to disk asynchronously, so loadItems runs without waiting for the write.
        section.prefs.edit().putInt("sort", section.sortOrder).apply();
        section.loadItems();
    }
}
