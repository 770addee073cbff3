/*
 * Adds nothing of its own; both the constructor and onClick come from the superclass.
 */
package com.valrabex.eliteskins;

// Does nothing, as EmptyClickListener: the dialog closes by itself
class NoOpClickListener extends EmptyClickListener {
    NoOpClickListener(Main main) {
        super(main);
    }
}
