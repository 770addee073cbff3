/*
 * Handles the reply of an IP lookup: if its "query" field is one of the entries in the config's
 * comma-separated black_ip list, a persistent black_ip flag is set in Main's preferences.
 */
package com.valrabex.eliteskins;

import com.loopj.android.http.JsonHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.util.Arrays;

import org.json.JSONObject;

class BlackIpResponseHandler extends JsonHttpResponseHandler {
    final Main main;

    BlackIpResponseHandler(Main main) {
        this.main = main;
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
        // config "black_ip" is a comma-separated list of addresses
        if (Arrays.asList(Main.appConfig.optString("black_ip").split(",")).contains(response.optString("query")))
            main.prefs.edit().putBoolean("black_ip", true).commit();
    }
}
