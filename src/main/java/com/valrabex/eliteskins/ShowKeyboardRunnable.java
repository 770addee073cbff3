/*
 * Asks the input method manager to show the soft keyboard for the section's txtFind field, passing
 * no flags.
 */
package com.valrabex.eliteskins;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;

class ShowKeyboardRunnable implements Runnable {
    final Section section;

    ShowKeyboardRunnable(Section section) {
        this.section = section;
    }

    @Override
    public void run() {
        (((InputMethodManager) section.getSystemService(Context.INPUT_METHOD_SERVICE)))
                .showSoftInput(section.findViewById(R.id.txtFind), 0);
    }
}
