/*
 * Checks the Section list screen against the skins the stub server returns. Skin rows show view
 * and download counts, while advert rows show only a label. The stored sort and the search both
 * reload the list through the server, and sharing goes through a chooser. Adverts open outside the
 * app, while skins open Skin with their web page on top unless black_ip is set, and favourites
 * mode lists the ids stored under fav keys. Counts come from the server's in-memory skins, so a
 * view recorded by Skin shows up once the list reloads.
 */
package com.valrabex.eliteskins;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SectionTest extends AppTest {

    @Test
    public void listShowsSkinsWithCountsAndAdvertsWithALabel() {
        Section section = section("Heroes");
        assertEquals(Arrays.asList("Game of the week", "Pirate", "Knight"), titles()); // newest first
        // Pirate's row shows its raw counts, 30 views and 2 downloads, not the formatted strings
        // that the Skin screen uses.
        assertEquals("30", text(row("Pirate"), R.id.txtViews));
        assertEquals("2", text(row("Pirate"), R.id.txtDownloads));
        // Skin rows hide the ads label, while the advert row hides the view count and shows the
        // label instead.
        assertEquals(View.GONE, row("Pirate").findViewById(R.id.txtAds).getVisibility());
        assertEquals(View.GONE, row("Game of the week").findViewById(R.id.txtViews).getVisibility());
        assertEquals(View.VISIBLE, row("Game of the week").findViewById(R.id.txtAds).getVisibility());
        assertNotNull(((ImageView) row("Pirate").findViewById(R.id.thumbnail)).getDrawable());
        assertNotNull(((ImageView) section.findViewById(R.id.bg)).getDrawable());
        assertEquals(View.VISIBLE, section.findViewById(R.id.admob).getVisibility());
    }

    @Test
    public void sortIsStoredAndReloadsTheList() {
        section("Heroes");
        d.tap("btnSort");
        d.tap("Most viewed");
        // Most viewed is stored as sort=1, which the stub maps to SORT[1], num_views, sorted
        // highest first; so Pirate, with 30 views, leads.
        assertEquals(1, prefs().getInt("sort", 0));
        assertEquals(Arrays.asList("Pirate", "Knight", "Game of the week"), titles());

        d.back();
        d.tap("Monsters"); // the stored order holds in every section
        d.back(); // its local page
        assertEquals(Arrays.asList("Robot", "Zombie"), titles());
    }

    @Test
    public void searchFiltersAndBackRestoresTheList() {
        Section section = section("Heroes");
        d.tap("btnFind");
        assertEquals(View.GONE, section.findViewById(R.id.txtTitle).getVisibility());
        d.type("txtFind", "kni");
        d.imeAction(EditorInfo.IME_ACTION_SEARCH);
        // The stub matches the search text case-insensitively inside titles: kni is found in
        // knight and in no other title here.
        assertEquals(Arrays.asList("Knight"), titles());
        // The first back closes only the search field. Section stays open and the full list of
        // three comes back.
        d.back();
        assertNull(d.find("txtFind"));
        assertFalse(section.isFinishing());
        assertEquals(3, titles().size());
    }

    @Test
    public void shareOffersTheShareText() {
        section("Heroes");
        d.tap("btnShare");
        // Share goes through a chooser whose wrapped EXTRA_INTENT carries share_text as its
        // EXTRA_TEXT.
        assertEquals(Intent.ACTION_CHOOSER, lastOut().getAction());
        Intent share = lastOut().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(string(R.string.share_text), share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void anAdvertOpensOutsideAndASkinOpensSkinUnderItsWebPage() {
        section("Heroes");
        // An advert row is not opened in the app; it sends an ACTION_VIEW intent with the advert's
        // store address.
        d.tap("Game of the week");
        assertEquals(Intent.ACTION_VIEW, lastOut().getAction());
        assertEquals("https://play.google.com/store/apps/details?id=com.example.othergame", lastOut().getDataString());

        d.tap("Knight"); // web_screen2 1: the skin's web page on top
        assertEquals("http://127.0.0.1:8765/web.html", d.top().getIntent().getStringExtra("url"));
        d.back();
        // Going back from the web page uncovers the Skin screen for Knight, id 1.
        assertEquals("1", ((Skin) d.top()).getIntent().getStringExtra("id"));
        d.back();

        // With black_ip stored true, the same tap opens Skin with no web page on top.
        prefs().edit().putBoolean("black_ip", true).commit();
        d.tap("Knight");
        assertTrue(d.top() instanceof Skin);
    }

    @Test
    public void favouritesModeListsTheStoredFavourites() {
        section("Favourites");
        // With no fav keys stored, the screen shows the error_fav toast and an empty list.
        assertEquals(string(R.string.error_fav), toast());
        assertTrue(titles().isEmpty());
        d.back();

        // Favourites are stored one key per skin, fav plus the id, holding the id itself. Ids 1
        // and 4 come back as Zombie then Knight because the stub returns only the listed ids,
        // ordered under sort 0 by id from highest down, so 4 comes before 1.
        prefs().edit().putString("fav1", "1").putString("fav4", "4").commit();
        d.tap("Favourites");
        Section section = (Section) d.top();
        assertEquals(Arrays.asList("Zombie", "Knight"), titles());
        assertNotNull(((ImageView) section.findViewById(R.id.bg)).getDrawable()); // bg_fav.jpg
    }

    @Test
    public void backFromASkinReloadsTheCounts() {
        section("Heroes");
        // Opening Knight records one view on the server. So after backing out of its web page and
        // its Skin, the reloaded row shows one more view than before.
        int views = Integer.parseInt(text(row("Knight"), R.id.txtViews));
        d.tap("Knight");
        d.back();
        d.back();
        assertTrue(d.top() instanceof Section);
        assertEquals(views + 1, Integer.parseInt(text(row("Knight"), R.id.txtViews)));
    }
}
