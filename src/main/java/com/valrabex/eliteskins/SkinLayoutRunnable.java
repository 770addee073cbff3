/*
 * Takes the larger side of the skin screen's root view as a square bound and starts two
 * ImageLoadTask runs, one for the bg view and one for the thumbnail view, with paths from
 * skinInfo. Both tasks are added to skin.tasks.
 */
package com.valrabex.eliteskins;

// Show background and thumbnail images
class SkinLayoutRunnable implements Runnable {
    final Skin skin;

    SkinLayoutRunnable(Skin skin) {
        this.skin = skin;
    }

    @Override
    public void run() {
        // Unlike the section screen, the larger side is used, so a 1080x1920 root gives 1920x1920
        // bounds for both images.
        int maxSize = Math.max(skin.findViewById(R.id.root).getWidth(), skin.findViewById(R.id.root).getHeight());

        // Show background
        skin.tasks.add((new ImageLoadTask(skin)).execute(skin.findViewById(R.id.bg),
                skin.skinInfo.optString("bg"), null, maxSize, maxSize));

        // Show thumbnail
        skin.tasks.add((new ImageLoadTask(skin)).execute(skin.findViewById(R.id.thumbnail),
                skin.skinInfo.optString("thumbnail"), null, maxSize, maxSize));
    }
}
