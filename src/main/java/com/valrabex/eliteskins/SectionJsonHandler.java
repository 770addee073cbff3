/*
 * Handles the section's JSON item request. onStart shows the progress dialog with a bare
 * ProgressBar as its content, and both failure overloads and onSuccess dismiss it; failures just
 * show a server error toast. On success the "items" array replaces section.items, the grid's
 * adapter is notified, and reloadOnBack is set when the search field is visible.
 */
package com.valrabex.eliteskins;

import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ProgressBar;

import com.loopj.android.http.JsonHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import org.json.JSONObject;

class SectionJsonHandler extends JsonHttpResponseHandler {
    final Section section;

    SectionJsonHandler(Section section) {
        this.section = section;
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
        if (section.progressDialog.isShowing()) section.progressDialog.dismiss();
        section.showToast(R.string.error_server);
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
        if (section.progressDialog.isShowing()) section.progressDialog.dismiss();
        section.showToast(R.string.error_server);
    }

    @Override
    public void onStart() {
        section.progressDialog.show(); // Show fetching dialog
        section.progressDialog.setContentView(new ProgressBar(section));
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
        if (section.progressDialog.isShowing()) section.progressDialog.dismiss();

        // The adapter reads section.items directly, so assigning the array and then calling
        // notifyDataSetChanged is what makes the grid redraw. An empty result while the screen's
        // "fav" extra is 1 gets its own toast.
        section.items = response.optJSONArray("items");
        ((BaseAdapter) section.grid.getAdapter()).notifyDataSetChanged();

        // Reload on back
        section.reloadOnBack = section.findViewById(R.id.txtFind).getVisibility() == View.VISIBLE;

        // Check if there are no items
        if (section.items.length() == 0 && section.getIntent().getIntExtra("fav", 0) == 1)
            section.showToast(R.string.error_fav);
    }
}
