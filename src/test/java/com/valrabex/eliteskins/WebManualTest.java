/*
 * Checks the Manual screen's title and back button, and how the Web screen handles addresses. It
 * loads the url extra in its WebView, hands tel: links to the dialer, turns Play Store pages into
 * market links and closes, and lets ordinary pages load in place.
 */
package com.valrabex.eliteskins;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WebManualTest extends AppTest {

    @Test
    public void manualShowsItsTitleAndBackCloses() {
        menu();
        d.tap("How to install");
        assertEquals("How to install", d.text("txtTitle"));
        assertNotNull(d.text(string(R.string.manual)));
        d.tap("btnBack");
        assertTrue(d.top() instanceof Main);
    }

    @Test
    public void webLoadsItsUrlAndHandsMarketAndTelLinksOut() {
        menu();
        // The first Heroes tap only sends out its market link, so it takes the second tap to reach
        // the Web screen.
        d.tap("Heroes");
        d.back();
        d.tap("Heroes");
        Web web = (Web) d.top();
        // The WebView is the first child of the content frame.
        WebView view = (WebView) ((ViewGroup) web.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("http://127.0.0.1:8765/web.html", shadowOf(view).getLastLoadedUrl());

        // Returning true means the WebView does not load the tel: link itself; an ACTION_DIAL
        // intent goes out for it instead.
        assertTrue(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "tel:+100200300"));
        d.settle();
        assertEquals(Intent.ACTION_DIAL, lastOut().getAction());
        assertEquals("tel:+100200300", lastOut().getDataString());
        // The answer is false for the local page, so the WebView loads it itself.
        assertFalse(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "http://127.0.0.1:8765/web.html"));

        // A Play Store page is caught as it starts loading: its market link goes out and Web
        // closes, leaving Section on top.
        shadowOf(view).getWebViewClient().onPageStarted(view, "https://play.google.com/store/apps/details?id=com.example.game", null);
        d.settle();
        assertEquals("market://details?id=com.example.game", lastOut().getDataString());
        assertTrue(d.top() instanceof Section);
    }
}
