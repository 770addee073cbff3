/*
 * Moves Main's loader progress bar one step on each timer tick. Once the bar is full and
 * Main.loaded is set, it stops the timer and shows the start button and its title.
 */
package com.valrabex.eliteskins;

import android.view.View;
import android.widget.ProgressBar;

import java.util.TimerTask;

class ProgressTimerTask extends TimerTask {
    final Main main;

    ProgressTimerTask(Main main) {
        this.main = main;
    }

    @Override
    public void run() {
        // TimerTask runs on the Timer's own thread, and views may only be touched on the UI
        // thread, so the work hops there.
        main.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ProgressBar loader = main.findViewById(R.id.loader);
                loader.incrementProgressBy(1);
                // The start button shows once the bar is full and the menu is in
                if (loader.getProgress() >= loader.getMax() && main.loaded) {
                    // If loading lags, the bar stays at its maximum and the ticks go on until
                    // loaded turns true.
                    main.loaderTimer.cancel();
                    main.findViewById(R.id.btnStart).setVisibility(View.VISIBLE);
                    main.findViewById(R.id.startTitle).setVisibility(View.VISIBLE);
                }
            }
        });
    }
}
