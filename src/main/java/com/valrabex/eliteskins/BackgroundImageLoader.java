/*
 * Loads bg_main.jpg into Main's bg view in the background, bounded on both sides by the view's
 * larger side, and keeps the task in Main.tasks.
 */
package com.valrabex.eliteskins;

import android.view.View;

// Show background
class BackgroundImageLoader implements Runnable {
    final Main main;

    BackgroundImageLoader(Main main) {
        this.main = main;
    }

    @Override
    public void run() {
        View bg = main.findViewById(R.id.bg);
        // A view 1080 wide and 1920 high gives 1920 for both bounds; before layout both sizes read
        // 0.
        int maxSize = Math.max(bg.getWidth(), bg.getHeight());
        main.tasks.add((new MainImageLoader(main)).execute(bg, "bg_main.jpg", null, maxSize, maxSize));
    }
}
