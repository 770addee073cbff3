/*
 * Drives the launch screen and the main menu under Robolectric against the stub server, checking
 * the loader, the offline and server-down errors, and the menu built after btnStart. It also
 * covers the policy and permission steps with the preferences they store, the intro's rate and
 * mail dialogs, the exit prompt, and where each menu item leads. Preferences, the static
 * Main.appConfig and the stopped or running server all carry over from step to step within a test,
 * so a second launch sees what the first one stored.
 */
package com.valrabex.eliteskins;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.yandex.metrica.YandexMetrica;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class MainTest extends AppTest {

    @Test
    public void launchFillsTheLoaderThenShowsStart() {
        Main main = (Main) d.launch();
        ProgressBar loader = main.findViewById(R.id.loader);
        // The bar is full when launch returns: progress equals max, whatever max is.
        assertEquals(loader.getMax(), loader.getProgress());
        assertNotNull(d.find("btnStart"));
        assertNotNull(d.find("startTitle"));
        // Four menu entries are held after launch, the same four whose titles the start test reads
        // back in order.
        assertEquals(4, main.menuItems.length());
    }

    @Test
    public void launchOfflineShowsErrorInet() {
        ConnectivityManager cm = (ConnectivityManager) d.app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the app must stop at the error_inet toast and never reach the
        // start button.
        shadowOf(cm).setActiveNetworkInfo(null);
        d.launch();
        assertEquals(string(R.string.error_inet), toast());
        assertNull(d.find("btnStart"));
    }

    @Test
    public void launchWithoutServerShowsErrorServer() {
        // StubServer.stop closes the HTTP server, so every request from the app fails and
        // error_server shows instead of the start screen.
        StubServer.stop();
        d.launch();
        assertEquals(string(R.string.error_server), toast());
        assertNull(d.find("btnStart"));
    }

    @Test
    public void appActivatesAnalytics() {
        assertTrue(d.app instanceof App);
        YandexMetrica.reportEvent("test"); // throws unless activated
    }

    @Test
    public void startBuildsTheMenuBannerPolicyAndIntro() {
        Main main = (Main) d.launch();
        d.tap("btnStart");
        ViewGroup list = main.findViewById(R.id.list);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) titles.add(text(list.getChildAt(i), R.id.btn));
        assertEquals(Arrays.asList("Heroes", "Monsters", "Favourites", "How to install"), titles);
        assertNotNull(((ImageView) main.findViewById(R.id.bg)).getDrawable());
        // The admob container holds exactly one child, the banner view put into it.
        assertEquals(1, ((ViewGroup) d.find("admob")).getChildCount());
        assertNotNull(d.find("txtPolicy"));
        assertNotNull(d.find("btnIntroLater"));
    }

    @Test
    public void acceptingThePolicyAsksForLocationThenStorage() {
        d.launch();
        d.tap("btnStart");
        d.tap("btnIntroLater");
        d.tap("btnAccept");
        // Accepting the policy first asks with request code 100. Only a granted answer there
        // stores policy=true and goes on to ask for WRITE_EXTERNAL_STORAGE.
        assertEquals(100, d.permissionRequest().requestCode);
        d.answer(true);
        assertTrue(prefs().getBoolean("policy", false));
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, d.permissionRequest().requestedPermissions[0]);
        d.answer(true);

        d.launch(); // stored: no panel, storage already granted
        d.tap("btnStart");
        assertNull(d.find("txtPolicy"));
        assertNull(d.permissionRequest());
    }

    @Test
    public void decliningThePolicyOrLocationStoresNothing() {
        d.launch();
        d.tap("btnStart");
        d.tap("btnIntroLater");
        d.tap("btnAccept");
        // Refusing the code 100 request stores no policy key at all, and the app then makes a
        // request with code 200.
        d.answer(false);
        assertFalse(prefs().contains("policy"));
        assertEquals(200, d.permissionRequest().requestCode);
        d.answer(false);

        d.launch();
        d.tap("btnStart");
        d.tap("btnIntroLater");
        // Declining skips the code 100 request and goes straight to code 200, again without
        // storing policy.
        d.tap("btnDecline");
        assertNull(d.find("txtPolicy"));
        assertFalse(prefs().contains("policy"));
        assertEquals(200, d.permissionRequest().requestCode);
    }

    @Test
    public void introYesRatesTheAppAndEndsTheIntro() {
        d.launch();
        d.tap("btnStart");
        d.tap("btnIntroYes");
        // The rate dialog is found by its text. Its yes button stores rate=true and sends out the
        // app's own market link.
        assertNotNull(d.find(string(R.string.rate)));
        d.tap(string(R.string.rate_yes));
        assertTrue(prefs().getBoolean("rate", false));
        assertEquals("market://details?id=com.valrabex.eliteskins", lastOut().getDataString());

        d.launch();
        d.tap("btnStart");
        // With rate stored, the next start shows no intro.
        assertNull(d.find("btnIntroYes"));
    }

    @Test
    public void introNoOffersMailAndLaterCloses() {
        d.launch();
        d.tap("btnStart");
        d.tap("btnIntroNo");
        // mail_yes sends an ACTION_SENDTO intent whose data is mailto: followed by the mail
        // string.
        d.tap(string(R.string.mail_yes));
        assertEquals(Intent.ACTION_SENDTO, lastOut().getAction());
        assertEquals("mailto:" + string(R.string.mail), lastOut().getDataString());

        d.launch();
        d.tap("btnStart");
        d.tap("btnIntroLater");
        // Later only closes the intro: no dialog stays open and rate stays unset.
        assertTrue(d.dialogs().isEmpty());
        assertFalse(prefs().contains("rate"));
    }

    @Test
    public void backAsksBeforeExiting() {
        menu();
        d.back();
        // exit_no keeps Main on top. A second back answered with exit_yes leaves no activity at
        // all.
        d.tap(string(R.string.exit_no));
        assertTrue(d.top() instanceof Main);
        d.back();
        d.tap(string(R.string.exit_yes));
        assertNull(d.top());
    }

    @Test
    public void menuItemsOpenManualFavouritesAndSectionsWithTheirWebPage() {
        menu();
        d.tap("How to install");
        // How to install opens Manual and passes its menu title as the title extra.
        assertEquals("How to install", ((Manual) d.top()).getIntent().getStringExtra("title"));
        d.back();
        d.tap("Favourites");
        // Favourites opens its screen with the fav extra at 1, where 0 is only the fallback when
        // the extra is absent.
        assertEquals(1, d.top().getIntent().getIntExtra("fav", 0));
        d.back();

        d.tap("Heroes"); // web_screen1 3: the web page first, a Play Store link, which leaves for the market
        assertEquals("1", d.top().getIntent().getStringExtra("id"));
        assertEquals("market://details?id=com.example.skinpack", lastOut().getDataString());
        d.back();
        d.tap("Heroes"); // then the local page
        assertEquals("http://127.0.0.1:8765/web.html", ((Web) d.top()).getIntent().getStringExtra("url"));
    }

    @Test
    public void aListedAddressIsBlackListedAndGetsNoWebPage() throws Exception {
        // The key is planted beforehand so the next assertion shows that launch removed it, not
        // merely that it was never written.
        prefs().edit().putBoolean("black_ip", true).commit();
        menu();
        assertFalse(prefs().contains("black_ip")); // cleared at launch; 127.0.0.1 is not listed

        // Nulling the static config makes the loop below wait for this launch's config instead of
        // finding the previous one's.
        Main.appConfig = null;
        d.open(d.app.getPackageManager().getLaunchIntentForPackage(d.app.getPackageName()), null, -1);
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        while (Main.appConfig == null) { // one task at a time: the config is in, the IP service's answer not yet
            // When nothing is queued, the loop sleeps 5 ms instead of spinning, which gives work
            // posted from other threads time to arrive.
            if (looper.isIdle()) Thread.sleep(5);
            else looper.runOneTask();
        }
        Main.appConfig.put("black_ip", "203.0.113.7,127.0.0.1");
        d.settle();
        assertTrue(prefs().getBoolean("black_ip", false));
        d.tap("btnStart");
        d.tap("btnIntroLater");
        d.tap("btnDecline");
        // The size is read before Heroes and must not grow across the tap. In the unlisted case
        // the first Heroes tap ends with a market link in lastOut(), whereas a listed device goes
        // straight to Section.
        int out = d.left.size();
        d.tap("Heroes");
        assertTrue(d.top() instanceof Section);
        assertEquals(out, d.left.size());
    }
}
