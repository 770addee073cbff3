/*
 * Loads a skin's details from the server for a Skin screen. onStart shows the skin's progress
 * dialog with a bare ProgressBar. A JSON object reply is stored in skinInfo before initViews
 * builds the screen, and either failure callback dismisses the dialog and shows a server error
 * toast.
 */
package com.valrabex.eliteskins;

import android.widget.ProgressBar;

import com.loopj.android.http.JsonHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import org.json.JSONObject;

class SkinRequestHandler extends JsonHttpResponseHandler {

    final Skin skin;

    SkinRequestHandler(Skin skin) {
        super();
        this.skin = skin;
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
        if (skin.progressDialog.isShowing()) skin.progressDialog.dismiss();
        skin.showToast(R.string.error_server);
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
        if (skin.progressDialog.isShowing()) skin.progressDialog.dismiss();
        skin.showToast(R.string.error_server);
    }

    @Override
    public void onStart() {
        skin.progressDialog.show();
        skin.progressDialog.setContentView(new ProgressBar(skin));
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
        if (skin.progressDialog.isShowing()) skin.progressDialog.dismiss();
        // skinInfo has to be set before initViews runs, since the screen is built after it.
        skin.skinInfo = response;
        skin.initViews();
    }
}
