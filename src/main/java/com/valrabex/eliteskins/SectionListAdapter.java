/*
 * Grid adapter backed directly by section.items: the count and items come from that array, and ids
 * are positions. getView inflates an item_skin view, starts a SectionImageLoader for its thumbnail
 * bounded to half of section.itemCount, fills the title and either the stats or the ad label, and
 * tags the item view with its position.
 */
package com.valrabex.eliteskins;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

class SectionListAdapter extends BaseAdapter { // Grid adapter
    final Section section;

    SectionListAdapter(Section section) {
        this.section = section;
    }

    @Override
    public int getCount() {
        return section.items.length();
    }

    @Override
    public Object getItem(int index) {
        return section.items.opt(index);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // The recycled view argument is ignored, so every call inflates a new view and starts a
        // new image task; repeat loads of a path read the cached file instead of the network.
        view = section.getLayoutInflater().inflate(R.layout.item_skin, null, false);
        // selectedItem is overwritten on each getView call, so it holds the row drawn last rather
        // than a row the user picked.
        section.selectedItem = section.items.optJSONObject(i);

        // Show thumbnail
        section.tasks.add((new SectionImageLoader(section)).execute(view.findViewById(R.id.thumbnail),
                section.selectedItem.optString("thumbnail"), null, section.itemCount / 2, section.itemCount / 2));

        // Show title
        ((TextView) view.findViewById(R.id.txtTitle)).setText(section.selectedItem.optString("title"));
        ((TextView) view.findViewById(R.id.txtTitle)).setTypeface(section.titleFont);

        // optInt yields 0 when "ads" is missing or not numeric, so such rows take the stats
        // branch.
        if (section.selectedItem.optInt("ads") == 1) { // Hide stats
            view.findViewById(R.id.imgDownloads).setVisibility(View.GONE);
            view.findViewById(R.id.txtDownloads).setVisibility(View.GONE);
            view.findViewById(R.id.txtViews).setVisibility(View.GONE);
            view.findViewById(R.id.imgViews).setVisibility(View.GONE);
        } else { // Show stats and hide advertising
            ((TextView) view.findViewById(R.id.txtViews)).setText(section.selectedItem.optString("num_views"));
            ((TextView) view.findViewById(R.id.txtDownloads)).setText(section.selectedItem.optString("num_downloads"));

            ((TextView) view.findViewById(R.id.txtViews)).setTypeface(section.textFont);
            ((TextView) view.findViewById(R.id.txtDownloads)).setTypeface(section.textFont);
            view.findViewById(R.id.txtAds).setVisibility(View.GONE);
        }

        // Set item click context
        view.findViewById(R.id.item).setTag(i);

        return view;
    }
}
