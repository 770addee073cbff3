/*
 * Base for the app's tests. Each test gets a fresh Device, and the helpers tap through the app to
 * reach the menu, a section or a skin, then read the list rows and toasts. The navigation helpers
 * build on each other in order, from menu to section to skin, and each returns the activity left
 * on top.
 */
package com.valrabex.eliteskins;

import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.robolectric.shadows.ShadowToast;

/** The tests drive the app from its launcher activity on a Device, against the stub server. */
abstract class AppTest {
    Device d;

    @Before
    public void device() throws Exception {
        d = new Device();
    }

    @After
    public void quit() {
        d.quit(); // Main's loader timer ticks on otherwise
    }

    SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(d.app);
    }

    String string(int id, Object... args) {
        return d.app.getString(id, args);
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /**
     * The latest intent that left the app; throws IndexOutOfBoundsException if none has left yet.
     */
    Intent lastOut() {
        return d.left.get(d.left.size() - 1);
    }

    /** Launches the app and gets past Start, the intro and the policy to the menu. */
    Main menu() {
        Main main = (Main) d.launch();
        d.tap("btnStart");
        d.tap("btnIntroLater");
        d.tap("btnDecline");
        return main;
    }

    /** A section from the menu (the first page on top of it is a Play Store link, which leaves the app). */
    Section section(String title) {
        menu();
        d.tap(title);
        return (Section) d.top();
    }

    /** A skin of section Heroes, under the web page that opens on top of it. */
    Skin skin(String title) {
        section("Heroes");
        d.tap(title);
        d.back();
        return (Skin) d.top();
    }

    /**
     * Only the grid's current child views count, in child order.
     */
    List<View> rows() {
        ViewGroup grid = d.top().findViewById(R.id.grid);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < grid.getChildCount(); i++) rows.add(grid.getChildAt(i));
        return rows;
    }

    List<String> titles() {
        List<String> titles = new ArrayList<>();
        for (View row : rows()) titles.add(text(row, R.id.txtTitle));
        return titles;
    }

    /**
     * The first row whose title matches exactly, case included, or null if none does.
     */
    View row(String title) {
        for (View row : rows()) if (text(row, R.id.txtTitle).equals(title)) return row;
        return null;
    }

    /**
     * Throws if the id is missing under parent or does not belong to a TextView.
     */
    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }
}
