/*
 * Receives the app configuration from the server. On success the JSON becomes the shared static
 * Main.appConfig, and then the IP lookup and the main menu load start, in that order. Either
 * failure overload only shows the server error toast.
 */
package com.valrabex.eliteskins;

import com.loopj.android.http.JsonHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import org.json.JSONObject;

class ConfigResponseHandler extends JsonHttpResponseHandler {
    final Main main;

    ConfigResponseHandler(Main main) {
        this.main = main;
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
        main.showToast(R.string.error_server);
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
        main.showToast(R.string.error_server);
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
        // Stored before the two calls, so both of them read the new config.
        Main.appConfig = response;
        main.fetchIpInfo();
        main.loadMainMenu();
    }
}
