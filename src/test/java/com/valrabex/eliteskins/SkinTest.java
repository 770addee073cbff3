/*
 * Checks the Skin detail screen against the stub server: the details shown and the view recorded
 * on opening, and the download that waits for the rewarded ad unless show_admob_reward is 0. It
 * also covers the download error when the server is down, the dialog that starts the game only
 * once a launcher activity for it exists, and storing and removing a favourite. Download counts
 * are the server's in-memory ones, so each download raises what the next opening shows.
 */
package com.valrabex.eliteskins;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class SkinTest extends AppTest {

    /**
     * Reads the download count as an int from the skin's JSON. A missing field gives an empty
     * string from optString, and parseInt then throws.
     */
    int downloads(Skin skin) {
        return Integer.parseInt(skin.skinInfo.optString("num_downloads"));
    }

    @Test
    public void detailsShowAndTheViewIsRecorded() {
        Skin skin = skin("Knight");
        assertEquals("Knight", d.text("txtTitle"));
        // Views and downloads appear through the views and downloads format strings, filled with
        // the raw counts from the skin's JSON.
        assertEquals(string(R.string.views, skin.skinInfo.optString("num_views")), d.text("txtViews"));
        assertEquals(string(R.string.downloads, skin.skinInfo.optString("num_downloads")), d.text("txtDownloads"));
        assertNotNull(((ImageView) skin.findViewById(R.id.bg)).getDrawable());
        assertNotNull(((ImageView) skin.findViewById(R.id.thumbnail)).getDrawable());
        assertEquals(1, ((ViewGroup) skin.findViewById(R.id.admob)).getChildCount());
        // Skin has set result code 100 by the time it is shown.
        assertEquals(100, shadowOf(skin).getResultCode());
    }

    @Test
    public void downloadSavesTheFileAfterTheRewardedAdOrAtOnce() throws Exception {
        Skin skin = skin("Knight");
        int downloads = downloads(skin);
        // With the stub rewarded ad, the reward and the close are both reported inside show
        // itself, so no wait is needed before checking the file.
        d.tap("btnDownload");
        assertTrue(skin.rewardPending); // the ad played and rewarded
        File saved = new File(skin.savePath);
        // The saved bytes must equal knight.png, which the stub server hands out as a plain file
        // from its data folder.
        assertArrayEquals(Files.readAllBytes(new File("stubs/data/skins/knight.png").toPath()), Files.readAllBytes(saved.toPath()));
        // The file lands in a folder named Download, and the download_done dialog names this same
        // savePath.
        assertEquals("Download", saved.getParentFile().getName());
        assertNotNull(d.find(string(R.string.download_done, skin.savePath)));
        d.tap(string(R.string.download_close));
        d.back();
        d.tap("Knight");
        d.back();
        // The stub raised num_downloads on the download, so reopening Knight shows the old count
        // plus one.
        assertEquals(downloads + 1, downloads((Skin) d.top()));

        // Setting show_admob_reward to 0 in the live config skips the rewarded ad: rewardPending
        // stays false, yet the file is still saved.
        Main.appConfig.put("show_admob_reward", "0");
        d.back();
        d.tap("Pirate");
        // Like Knight, Pirate opens under its web page, and this back uncovers its Skin.
        d.back();
        skin = (Skin) d.top();
        d.tap("btnDownload");
        assertFalse(skin.rewardPending);
        assertTrue(new File(skin.savePath).exists());
    }

    @Test
    public void aFailedDownloadShowsErrorDownload() {
        skin("Knight");
        // With the server stopped, the download request fails and only the error_download toast
        // follows.
        StubServer.stop();
        d.tap("btnDownload");
        assertEquals(string(R.string.error_download), toast());
    }

    @Test
    public void theDialogOpensTheGameWhenInstalled() {
        skin("Knight");
        d.tap("btnDownload");
        d.tap(string(R.string.download_open));
        // No launcher activity is known yet for the game's package, so download_open gives
        // error_open.
        assertEquals(string(R.string.error_open), toast());

        ResolveInfo game = new ResolveInfo();
        game.activityInfo = new ActivityInfo();
        game.activityInfo.packageName = "com.example.blockgame";
        game.activityInfo.name = "com.example.blockgame.Main";
        // Registering a launcher activity for com.example.blockgame lets the same button start it,
        // as the component of the last outgoing intent shows.
        shadowOf(d.app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage("com.example.blockgame"), game);
        d.tap("btnDownload");
        d.tap(string(R.string.download_open));
        assertEquals("com.example.blockgame", lastOut().getComponent().getPackageName());
    }

    @Test
    public void favouriteIsStoredAndRemovedAndSeenInFavourites() {
        skin("Knight");
        d.tap("btnFav");
        // The favourite is stored under fav1 with value 1, Knight's id, and the button switches to
        // fav_remove.
        assertEquals("1", prefs().getString("fav1", null));
        assertEquals(string(R.string.fav_remove), d.text("btnFav"));
        d.back();
        d.back();
        d.tap("Favourites");
        assertEquals(Arrays.asList("Knight"), titles());

        // Knight opens under its web page again. After the back, a second tap on btnFav removes
        // fav1 and restores fav_add.
        d.tap("Knight");
        d.back();
        d.tap("btnFav");
        assertFalse(prefs().contains("fav1"));
        assertEquals(string(R.string.fav_add), d.text("btnFav"));
    }
}
