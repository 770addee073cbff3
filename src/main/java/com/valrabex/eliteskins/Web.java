/*
 * Fills the screen with a WebView, gives it a WebPageClient bound to this activity, and loads the
 * page named by the "url" extra.
 */
package com.valrabex.eliteskins;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

/**
 * Shows the "url" extra that Main.openWeb and Section.openWeb pass.
 */
public class Web extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        setContentView(webView);
        // The client is set before loadUrl, so the very first load already goes through it.
        webView.setWebViewClient(new WebPageClient(this));
        webView.loadUrl(getIntent().getStringExtra("url"));
    }
}
