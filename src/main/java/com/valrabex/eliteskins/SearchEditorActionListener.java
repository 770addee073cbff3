/*
 * Reloads the section's items when the keyboard's search action is pressed in a text field.
 */
package com.valrabex.eliteskins;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

class SearchEditorActionListener implements TextView.OnEditorActionListener {
    final Section section;

    SearchEditorActionListener(Section section) {
        this.section = section;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Only the search action is consumed; any other action returns false, so the editor's
        // default handling still applies to it.
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            section.loadItems();
            return true;
        }
        return false;
    }
}
