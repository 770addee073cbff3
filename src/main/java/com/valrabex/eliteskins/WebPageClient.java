/*
 * Steers navigation in the Web screen's WebView. Play Store app pages are rewritten to the market:
 * scheme and opened outside the app, and the screen then closes. tel: links open the dialer, and
 * all other URLs load in the WebView.
 */
package com.valrabex.eliteskins;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.regex.Pattern;

class WebPageClient extends WebViewClient {

    final Web web;

    WebPageClient(Web web) {
        super();
        this.web = web;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        String market = null;
        // Everything after the details prefix becomes the market URI, so an id followed by other
        // query parameters such as hl keeps them all.
        if (url.toLowerCase().startsWith("http://play.google.com/store/apps/details?id=")) {
            market = "market://details?id=" + url.split(Pattern.quote("http://play.google.com/store/apps/details?id="))[1];
        } else {
            if (url.toLowerCase().startsWith("https://play.google.com/store/apps/details?id=")) {
                market = "market://details?id=" + url.split(Pattern.quote("https://play.google.com/store/apps/details?id="))[1];
            }
        }
        if (market != null) {
            // Loading stops before the store opens and the Web activity finishes, so the store
            // page is not shown in the WebView.
            view.stopLoading();
            web.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(market)));
            web.finish();
        }
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Returning true keeps tel: links out of the WebView; false lets the WebView load the URL
        // itself.
        if (url.startsWith("tel:")) {
            Intent dialIntent = new Intent(Intent.ACTION_DIAL);
            dialIntent.setData(Uri.parse(url));
            web.startActivity(dialIntent);
            return true;
        }
        return false;
    }

}
