/*
 * Shows a grid of items for one section, or for the user's favorites, loaded from the server with
 * a POST whose parameters are signed by a SHA-1 hash. loadItems builds the request from intent
 * extras, the saved sort order, favorite ids kept in preferences and any search text, then passes
 * the response to SectionJsonHandler, while SectionListAdapter feeds the grid; both receive this
 * activity. Tapping an item opens an external link or the skin screen, and remote config and a
 * start date can also open a web page. Returning from the skin screen with result 100 reloads the
 * list, and onDestroy stops requests, cancels tasks and recycles cached bitmaps.
 */
package com.valrabex.eliteskins;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class Section extends Activity {

    GridView grid;
    Toast toast;
    Typeface titleFont, textFont;
    int sortOrder, itemCount;
    /**
     * Item views carry their index into this array as a tag, and onClick reads the item back
     * through that index.
     */
    JSONArray items = new JSONArray();
    JSONObject selectedItem;
    /**
     * clearBitmapCache casts every value to Bitmap and recycles it, so only non-null bitmaps may
     * be stored here; the field is null after onDestroy.
     */
    HashMap bitmapCache = new HashMap();
    /**
     * Every entry is cast to AsyncTask and cancelled in cancelTasks; the list is null after
     * onDestroy.
     */
    List tasks = new ArrayList();
    SharedPreferences prefs;
    AdView adView;
    AdRequest adRequest;
    ProgressDialog progressDialog;
    /**
     * The shown code only ever sets this to true, once a search is submitted; from then on,
     * leaving search mode with Back reloads the list without the search filter.
     */
    boolean reloadOnBack;
    AsyncHttpClient httpClient = new AsyncHttpClient();

    /**
     * Keys are sorted so the hash input has a fixed order. For example, {sort=0, id="7"} gives
     * keys [id, sort], so the values "7" and 0 are joined with the separator string, hashed with
     * SHA-1 and sent as "hash". A null map sends only the hash of an empty join. Keys must be
     * Strings because of the cast.
     */
    static RequestParams buildParams(HashMap map){
        List data = new ArrayList();
        RequestParams params = new RequestParams((Map<String, String>)null);
        if(map != null){
            List keys = new ArrayList(map.keySet());
            Collections.sort(keys);
            for(int i = 0; i < keys.size(); i++){ //add passed data
                params.put((String) keys.get(i), map.get(keys.get(i)));
                data.add(map.get(keys.get(i)));
            }
        }
        //add hash
        params.put("hash", sha1(TextUtils.join("HASH_SALT_PLACEHOLDER", data)));
        return params;
    }

    /**
     * Returns upper-case hex of the MD5 of the string's default-charset bytes, or null if MD5 is
     * unavailable. OR-ing 0x100 forces three hex digits and substring(1,3) keeps the last two, so
     * 0x0A becomes "10a" and then "0a".
     */
    static String md5(String s){
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.update(s.getBytes());
            byte messageDigest[] = digest.digest();
            StringBuffer hexString = new StringBuffer();
            for (int i=0; i<messageDigest.length; i++)
                hexString.append(Integer.toHexString((0xFF & messageDigest[i]) | 0x100).substring(1,3));
            return hexString.toString().toUpperCase(Locale.ENGLISH);
        } catch (NoSuchAlgorithmException e) {
        }
        return null;
    }

    /**
     * Favorites mode (intent extra fav == 1) sends the comma-joined values of every preference
     * whose key starts with "fav" as "items". The order follows the preferences map, and with no
     * favorites the value is an empty string. Otherwise the section id extra is sent as "id".
     */
    void loadItems(){
        HashMap data = new HashMap();
        data.put("sort", sortOrder);
        String key, value;
        int fav = getIntent().getIntExtra("fav", 0);
        if(fav == 1){
            List favItems = new ArrayList();
            for(Map.Entry<String, ?> entry : prefs.getAll().entrySet()) { //search for favorites
                if(entry.getKey().startsWith("fav"))
                    favItems.add(entry.getValue().toString());
            }
            key = "items";
            value = TextUtils.join(",", favItems);
        }
        else{
            key = "id";
            value = getIntent().getStringExtra("id");
        }
        data.put(key, value);
        // Search text is sent only while the search field is visible, so text left in a hidden
        // field does not filter the list.
        if(findViewById(R.id.txtFind).getVisibility() == View.VISIBLE) data.put("find", ((EditText)findViewById(R.id.txtFind)).getText().toString());
        httpClient.post(this, getString(R.string.server) + "app/section.php", buildParams(data), new SectionJsonHandler(this));

    }

    /**
     * Cancelling the previous toast makes rapid calls replace the current message instead of
     * queueing behind it.
     */
    void showToast(int id){
        if(toast != null) toast.cancel();
        toast = Toast.makeText(this, getString(id), Toast.LENGTH_SHORT);
        ((TextView)toast.getView().findViewById(android.R.id.message)).setGravity(Gravity.CENTER);
        toast.show();
    }

    /**
     * Returns lower-case hex of the SHA-1 of the UTF-8 bytes, or an empty string on any exception.
     * Adding 0x100 makes each byte 256..511, i.e. three hex digits; dropping the first keeps a
     * zero-padded pair, so byte 5 gives 261, "105" and then "05".
     */
    static String sha1(String s) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-1");
            digest.update(s.getBytes("UTF-8"));
            byte[] hash = digest.digest();
            StringBuilder hexDigest = new StringBuilder();
            for (byte aHash : hash) hexDigest.append(Integer.toString((aHash & 0xff) + 0x100, 16).substring(1)); //bytes to hex string
            return hexDigest.toString();
        }
        catch (Exception e) {
        }
        return "";
    }

    void setupBanner(){
        // Config flags count as on only when they equal the string "1".
        if(Main.appConfig.optString("show_admob_banner").equals("1")) { //check if banner is enabled
            AdRequest.Builder adBuilder = new AdRequest.Builder();
            if(Main.appConfig.optString("admob_test").equals("1")) { //test devices
                adBuilder.addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB");
                // In test mode this device is also registered, using the MD5 of its ANDROID_ID as
                // the test device id.
                adBuilder.addTestDevice(md5(Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID)));
            }
            adRequest = adBuilder.build();
            adView = new AdView(this);
            adView.setAdUnitId(Main.appConfig.optString("adMob_banner"));
            adView.setAdSize(AdSize.SMART_BANNER);
            (( ViewGroup ) findViewById(R.id.admob)).addView(adView);

            adView.setAdListener(new SectionAdListener(this));
            adView.loadAd(adRequest);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 100 matches the startActivityForResult call in onClick, and result code 100
        // from the skin screen triggers a reload.
        if (requestCode == 100 && resultCode == 100) { //back from skin screen
            loadItems();
        }
    }

    /**
     * Removing through the iterator avoids a ConcurrentModificationException. Because the field
     * ends as null, a second call would throw, so this may run only once, from onDestroy.
     */
    void clearBitmapCache(){
        for (Iterator it = bitmapCache.entrySet().iterator(); it.hasNext();) {
            Map.Entry pairs = (Map.Entry)it.next();
            Bitmap b = (Bitmap) pairs.getValue();
            b.recycle();
            it.remove();
        }
        bitmapCache.clear();
        bitmapCache = null;
    }

    void openWeb(String url){
        startActivity(new Intent(this, Web.class).putExtra("url", url));
    }


    /**
     * cancel(true) may interrupt running tasks. Like clearBitmapCache, this nulls its list and may
     * run only once.
     */
    void cancelTasks(){
        for (int i = 0; i < tasks.size(); i++){
            ((AsyncTask)tasks.get(i)).cancel(true);
            tasks.set(i, null);
        }
        tasks.clear();
        tasks = null;
    }

    boolean isOnline() {
        ConnectivityManager cm = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        // Returns false when there is no active network, not only when it is disconnected.
        return netInfo != null && netInfo.isConnected();
    }

    @Override
    public void onBackPressed() {
        // Back first leaves search mode by restoring the title and hiding the keyboard, and
        // reloads only if a search was submitted; offline, it shows a toast and keeps the current
        // list.
        if(findViewById(R.id.txtFind).getVisibility() == View.VISIBLE){ //exit search
            findViewById(R.id.txtFind).setVisibility(View.GONE);
            findViewById(R.id.txtTitle).setVisibility(View.VISIBLE);
            if(this.getCurrentFocus()!= null){
                InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(), 0);
            }
            if(isOnline()) { //check internet
                if (reloadOnBack) loadItems();
            }
            else{
                showToast(R.string.error_inet);
            }
        }
        else super.onBackPressed();
    }

    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btnBack:
                onBackPressed();
                break;
            case R.id.btnShare:
                startActivity(Intent.createChooser(new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, getString(R.string.share_text)), getString(R.string.share_title)));
                break;
            case R.id.item:
                // The tag holds the item's index as text; a tag that is not numeric throws
                // NumberFormatException here.
                selectedItem = items.optJSONObject(Integer.parseInt(v.getTag().toString()));
                if(selectedItem.optInt("ads") == 1){ //external link
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(selectedItem.optString("url_web"))));
                }
                else{ //skin
                    // The skin screen starts first, so a web page opened below appears on top of
                    // it.
                    startActivityForResult(new Intent(this, Skin.class).putExtra("id", selectedItem.optString("id")), 100);
                    // A web page opens only when the "black_ip" preference is absent and today is
                    // after web_date, read as dd.MM.yyyy. A date that cannot be parsed skips this
                    // step without a message, and a web_screen2 value outside 1 to 3 opens
                    // nothing.
                    if(!prefs.contains("black_ip")) { //user not in black list
                        try {
                            Date today = new Date();
                            SimpleDateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy", Locale.getDefault()); //string to date format
                            Date sdate = dateFormat.parse(Main.appConfig.optString("web_date")); //get show web view start date
                            if (today.after(sdate)) { //check if webview enabled
                                switch (Integer.parseInt(Main.appConfig.optString("web_screen2"))){ //switch between different options
                                    case 1: //only web
                                        openWeb(selectedItem.optString("url_web"));
                                        break;
                                    case 2: //only local
                                        openWeb(selectedItem.optString("url_local"));
                                        break;
                                    case 3: //both
                                        // Mode 3 alternates through load_web2, which defaults to
                                        // true. The first tap opens url_web, or url_local when
                                        // offline, and the next opens url_local.
                                        if(prefs.getBoolean("load_web2", true)){
                                            openWeb(isOnline() ? selectedItem.optString("url_web") : selectedItem.optString("url_local"));
                                            prefs.edit().putBoolean("load_web2", false).apply();
                                        }
                                        else{
                                            openWeb(selectedItem.optString("url_local"));
                                            prefs.edit().putBoolean("load_web2", true).apply();
                                        }
                                        break;
                                }
                            }
                        } catch (ParseException e) {
                        }
                    }
                }
                break;
            case R.id.btnFind:
                findViewById(R.id.txtFind).setVisibility(View.VISIBLE);
                findViewById(R.id.txtTitle).setVisibility(View.GONE);
                findViewById(R.id.txtFind).requestFocus();
                // Showing the keyboard is posted so it runs after the field has become visible and
                // taken focus.
                findViewById(R.id.txtFind).post(new Runnable() {
                    public void run() {
                        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
                        inputMethodManager.toggleSoftInputFromWindow(findViewById(R.id.txtFind).getApplicationWindowToken(), InputMethodManager.SHOW_FORCED, 0);
                    }
                });
            break;
            case R.id.btnSort:
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setSingleChoiceItems(R.array.sort, sortOrder, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int n) {
                        // One expression updates sortOrder and saves it before the reload. The
                        // dialog preselects the current order.
                        prefs.edit().putInt("sort", sortOrder = n).apply();
                        loadItems();
                        dialog.dismiss();
                    }
                });
                builder.create().show();
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Preferences are loaded before any call to loadItems, which needs them in favorites mode.
        setContentView(R.layout.section);

        findViewById(R.id.txtFind).setVisibility(View.GONE);

        ((EditText)findViewById(R.id.txtFind)).setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    loadItems();
                    if (getCurrentFocus() != null) {
                        InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
                    }
                    reloadOnBack = true;
                    return true;
                }
                return false;
            }
        });

        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        sortOrder = prefs.getInt("sort", 0); //get current sorting type

        titleFont = Typeface.createFromAsset(getAssets(), "font_title.ttf");
        Typeface.createFromAsset(getAssets(), "font_button.ttf"); //loaded but not used
        textFont = Typeface.createFromAsset(getAssets(), "font_text.ttf");

        ((TextView)findViewById(R.id.txtTitle)).setText(getIntent().getStringExtra("title")); //section title
        ((TextView)findViewById(R.id.txtTitle)).setTypeface(titleFont);

        progressDialog = new ProgressDialog(this);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setCancelable(false);

        // Offline, only a toast is shown: no items load and the grid, layout tweaks and banner are
        // not set up, so adView stays null.
        if(isOnline()) { //check internet
            loadItems();
            findViewById(R.id.root).post(new SectionLayoutRunnable(this));
            findViewById(R.id.bg).post(new Runnable(){
                @Override
                public void run() {
                    // Measured width is known only after layout, hence the posted runnable; a
                    // 1080-pixel-wide background gets a height of 216.
                    findViewById(R.id.bg).getLayoutParams().height = findViewById(R.id.bg).getMeasuredWidth() / 5;
                    findViewById(R.id.bg).requestLayout();
                }
            });
            grid = findViewById(R.id.grid);
            grid.setAdapter(new SectionListAdapter(this));
            setupBanner();
        }
        else{
            showToast(R.string.error_inet);
        }
    }

    @Override
    protected void onDestroy() {
        // Requests and tasks are stopped before the bitmap cache is recycled, and the progress
        // dialog is dismissed so its window does not outlive the activity.
        httpClient.cancelAllRequests(true);
        cancelTasks();
        clearBitmapCache();
        if(progressDialog.isShowing()) progressDialog.dismiss();
        // adView is null when the device was offline in onCreate or the banner is disabled in
        // config.
        if(adView != null) {
            adView.setAdListener(null);
            adView.destroy();
            adView = null;
        }
        adRequest = null;
        super.onDestroy();
    }
}
