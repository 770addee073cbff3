/*
 * Once the root view has a size, this sets section.itemCount to the root's smaller side and starts
 * a SectionImageLoader for the bg view, bounded to an itemCount square. The path is "bg_fav.jpg"
 * when the "fav" extra is 1 and the "bg" extra otherwise.
 */
package com.valrabex.eliteskins;

class SectionLayoutRunnable implements Runnable {
    final Section section;

    SectionLayoutRunnable(Section section) {
        this.section = section;
    }

    @Override
    public void run() {
        // A 1080x1920 root gives 1080, and SectionListAdapter bounds thumbnails to half of this
        // value, here 540.
        section.itemCount = Math.min(section.findViewById(R.id.root).getWidth(), section.
                findViewById(R.id.root).getHeight());
        section.tasks.add((new SectionImageLoader(section)).execute(section.findViewById(R.id.bg), section.getIntent().
                getIntExtra("fav", 0) == 1 ? "bg_fav.jpg" : section.getIntent().getStringExtra("bg"),
                null, section.itemCount, section.itemCount));
    }
}
