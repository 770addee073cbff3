/*
 * Handles the JSON reply to a request made for a Skin screen: any successful JSON object reply
 * sets the skin's result code to 100, and its body is ignored.
 */
package com.valrabex.eliteskins;

import com.loopj.android.http.JsonHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import org.json.JSONObject;

class ApplyResultHandler extends JsonHttpResponseHandler {

    final Skin skin;

    ApplyResultHandler(Skin skin) {
        super();
        this.skin = skin;
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
        skin.setResult(100);
    }

}
