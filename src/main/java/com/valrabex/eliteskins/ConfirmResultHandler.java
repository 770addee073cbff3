/*
 * Handles the JSON reply to a confirmation request for a Skin screen: a successful JSON object
 * reply sets the skin's result to 100 without reading the response.
 */
package com.valrabex.eliteskins;

import com.loopj.android.http.JsonHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import org.json.JSONObject;

class ConfirmResultHandler extends JsonHttpResponseHandler {

    final Skin skin;

    ConfirmResultHandler(Skin skin) {
        super();
        this.skin = skin;
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
        skin.setResult(100);
    }

}
