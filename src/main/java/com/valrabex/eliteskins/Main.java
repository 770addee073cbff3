/*
 * Runs the start screen. onCreate shows a timed loader and requests the remote configuration.
 * buildMenu reads appConfig and menuItems, which must be set before it runs, and turns each menu
 * entry into a button. onClick handles the policy panel and the intro dialog's choices; for any
 * other view it opens the section whose index is stored in the view's tag, possibly followed by a
 * web page chosen from the configuration. buildParams signs the requests sent to the server.
 * onDestroy cancels requests, tasks and the timer, recycles cached bitmaps and releases the banner
 * ad.
 */
package com.valrabex.eliteskins;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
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
import java.util.Timer;

import org.json.JSONArray;
import org.json.JSONObject;

public class Main extends Activity {

    static JSONArray cachedArray;
    /**
     * Remote configuration read by showAdBanner, buildMenu and openSection. It is static, so every
     * Main instance shares it, and those methods dereference it without a null check.
     */
    static JSONObject appConfig;

    SharedPreferences prefs;
    AsyncHttpClient httpClient = new AsyncHttpClient();
    /**
     * Bitmaps keyed by image name; recycleBitmaps recycles them all and sets the map to null.
     */
    HashMap bitmapCache = new HashMap();
    /**
     * AsyncTasks that cancelTasks cancels; afterwards the list is null.
     */
    List tasks = new ArrayList();
    /**
     * One Button per menu entry, in menu order.
     */
    List buttons = new ArrayList();

    JSONArray pendingItems;
    /**
     * Menu entries; buildMenu and openSection read their title, type, id, bg, url_web and
     * url_local fields.
     */
    JSONArray menuItems;

    Typeface titleFont;
    Typeface buttonFont;

    AlertDialog introDialog;
    Toast toast;
    /**
     * Drives ProgressTimerTask at the loaderSpeed interval. It is created only when online, hence
     * the null check in onDestroy.
     */
    Timer loaderTimer;

    boolean loaded;

    AdRequest adRequest;
    AdView bannerAd;

    /**
     * Posts a signed request with no parameters for the menu; SectionsResponseHandler receives the
     * reply.
     */
    void loadMainMenu() {
        String postUrl = getString(R.string.server) + "app/main.php";
        RequestParams params = buildParams(null);
        httpClient.post(Main.this, postUrl, params, new SectionsResponseHandler(Main.this));
    }

    void fetchIpInfo() {
        httpClient.get(this, getString(R.string.ip_service), new BlackIpResponseHandler(this));
    }

    // Adds the parameters sorted by key and signs their values with a SHA-1 "hash" parameter
    RequestParams buildParams(HashMap params) {
        List hashArray = new ArrayList();
        RequestParams postParams = new RequestParams((Map) null);
        if (params != null) {
            List keys = new ArrayList(params.keySet());
            // Sorting the keys fixes the order of values in the signature, so {b=2, a=1} hashes 1
            // before 2 whatever the HashMap's iteration order.
            Collections.sort(keys);
            for (int i = 0; i < keys.size(); i++) {
                postParams.put((String) keys.get(i), params.get(keys.get(i)));
                hashArray.add(params.get(keys.get(i)));
            }
        }
        // Only the values, not the keys, enter the hash; they are joined with a fixed separator in
        // sorted key order.
        postParams.put("hash", sha1Hex(TextUtils.join("YOUR_HASH_SALT", hashArray)));
        return postParams;
    }

    /**
     * Asks before leaving: the positive button's ExitClickListener handles the exit and the
     * negative button just closes. Back dismisses the dialog, but touches outside it do not.
     */
    void confirmExit() {
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setMessage(getString(R.string.exit));
        alert.setPositiveButton(getString(R.string.exit_yes), new ExitClickListener(Main.this));
        alert.setNegativeButton(getString(R.string.exit_no), null);
        AlertDialog exitAlert = alert.create();
        exitAlert.setCancelable(true);
        exitAlert.setCanceledOnTouchOutside(false);
        exitAlert.show();
        // The dialog's message view exists only after show(), so it can be centered only at this
        // point.
        TextView msg = exitAlert.findViewById(android.R.id.message);
        msg.setGravity(Gravity.CENTER);
    }

    /**
     * Offers rating: RateClickListener or EmptyClickListener handles the choice, with the same
     * dismissal rules as the exit dialog.
     */
    void showRateDialog() {
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setMessage(R.string.rate);
        alert.setPositiveButton(getString(R.string.rate_yes), new RateClickListener(Main.this));
        alert.setNegativeButton(getString(R.string.rate_no), new EmptyClickListener(Main.this));
        AlertDialog dialog = alert.create();
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        TextView msg = dialog.findViewById(android.R.id.message);
        msg.setGravity(Gravity.CENTER);
    }

    /**
     * Fetches config.txt from the server; ConfigResponseHandler receives the reply.
     */
    void loadConfig() {
        String url = getString(R.string.server) + "config.txt";
        httpClient.get(this, url, null, new ConfigResponseHandler(this));
    }

    void showAdBanner() {
        // The banner is built only when show_admob_banner is "1". When admob_test is "1", the
        // request also registers test devices, one of them this device's ID in md5Hex's uppercase
        // hex form.
        if (appConfig.optString("show_admob_banner").equals("1")) {
            AdRequest.Builder builder = new AdRequest.Builder();
            if (appConfig.optString("admob_test").equals("1")) {
                builder.addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB");
                builder.addTestDevice(md5Hex(Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID)));
            }
            // adRequest stays in a field so other code can reuse it; onDestroy clears it.
            adRequest = builder.build();
            bannerAd = new AdView(this);
            bannerAd.setAdUnitId(appConfig.optString("adMob_banner"));
            bannerAd.setAdSize(AdSize.SMART_BANNER);
            ViewGroup admob = findViewById(R.id.admob);
            // The AdView is placed in the admob container and given its listener before the load
            // starts.
            admob.addView(bannerAd);
            bannerAd.setAdListener(new AdVisibilityListener(Main.this));
            bannerAd.loadAd(adRequest);
        }
    }

    /**
     * Hides the loader, applies the asset fonts and adds one button_main view per menu entry. Each
     * button is tagged with its index so onClick can pass it to openSection.
     */
    void buildMenu() {
        View loader = findViewById(R.id.loader);
        loader.setVisibility(View.GONE);
        titleFont = Typeface.createFromAsset(getAssets(), "font_title.ttf");
        buttonFont = Typeface.createFromAsset(getAssets(), "font_button.ttf");
        Typeface textFont = Typeface.createFromAsset(getAssets(), "font_text.ttf");
        TextView txtTitle = findViewById(R.id.txtTitle);
        txtTitle.setTypeface(titleFont);
        for (int i = 0; i < menuItems.length(); i++) {
            View layout = getLayoutInflater().inflate(R.layout.button_main, null);
            Button button = layout.findViewById(R.id.btn);
            button.setTypeface(buttonFont);
            button.setText(menuItems.optJSONObject(i).optString("title"));
            button.setTag(i);
            ViewGroup list = findViewById(R.id.list);
            list.addView(layout);
            buttons.add(button);
        }
        View bgView = findViewById(R.id.bg);
        bgView.post(new BackgroundImageLoader(Main.this));
        // The policy panel appears only when it is enabled in the configuration, the device is
        // online and the policy has not been accepted yet. Otherwise storage permission is
        // requested at once; after the panel, onClick or onRequestPermissionsResult requests it.
        if (appConfig.optString("show_policy").equals("1") && isOnline() && !prefs.contains("policy")) {
            TextView txtPolicy = findViewById(R.id.txtPolicy);
            txtPolicy.setText(Html.fromHtml(getString(R.string.policy)));
            txtPolicy.setMovementMethod(LinkMovementMethod.getInstance());
            View policy = findViewById(R.id.policy);
            policy.setVisibility(View.VISIBLE);
        } else requestStoragePermission();
        showAdBanner();
        // Until a "rate" preference exists, each menu build adds one to "intro". When the count
        // reaches intro_interval it resets to 0 and the intro appears; with an interval of 3, the
        // intro appears on the 3rd, 6th and every following third build.
        if (!prefs.contains("rate")) {
            int intros = 1;
            if (prefs.contains("intro")) intros += prefs.getInt("intro", 0);
            prefs.edit().putInt("intro", intros).commit();
            if (prefs.getInt("intro", 0) >= Integer.parseInt(appConfig.optString("intro_interval"))) {
                prefs.edit().putInt("intro", 0).commit();
                showIntro();
            }
        }
    }

    /**
     * Recycles every cached bitmap and drops the map, so nothing may read bitmapCache after this
     * runs.
     */
    void recycleBitmaps() {
        Iterator iterator = bitmapCache.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry obj = (Map.Entry) iterator.next();
            Bitmap bitmap = (Bitmap) obj.getValue();
            bitmap.recycle();
        }
        bitmapCache.clear();
        bitmapCache = null;
    }

    /**
     * Cancels each task with interruption, clears its slot, then drops the list entirely.
     */
    void cancelTasks() {
        for (int i = 0; i < tasks.size(); i++) {
            AsyncTask task = (AsyncTask) tasks.get(i);
            task.cancel(true);
            task = null;
            tasks.set(i, task);
        }
        tasks.clear();
        tasks = null;
    }

    /**
     * Unlike the other dialogs, this one also closes on outside touches. onClick dismisses
     * introDialog for btnIntroYes, btnIntroNo and btnIntroLater.
     */
    void showIntro() {
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        View layout = getLayoutInflater().inflate(R.layout.intro, null, false);
        alert.setView(layout);
        introDialog = alert.create();
        introDialog.setCancelable(true);
        introDialog.setCanceledOnTouchOutside(true);
        introDialog.show();
    }

    /**
     * True only when there is an active network and it reports itself connected.
     */
    boolean isOnline() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        return netInfo != null && netInfo.isConnected();
    }

    /**
     * Lowercase hex of the SHA-1 digest of the UTF-8 text. Adding 0x100 and dropping the first
     * character keeps leading zeros: byte 0x0a becomes "10a", then "0a". Any exception returns an
     * empty string.
     */
    String sha1Hex(String text) {
        try {
            MessageDigest messageDigest = MessageDigest.getInstance("SHA-1");
            messageDigest.update(text.getBytes("UTF-8"));
            byte[] data = messageDigest.digest();
            StringBuilder sb = new StringBuilder(data.length + data.length);
            for (byte digestByte : data) sb.append(Integer.toString((digestByte & 0xff) + 0x100, 16).substring(1));
            return sb.toString();
        } catch (Exception err) {
            return "";
        }
    }

    /**
     * Uppercase hex MD5 of the text in the default charset. OR-ing with 0x100 pads each byte to
     * two digits: 0x05 gives "105", then "05". Returns null when MD5 is unavailable.
     */
    String md5Hex(String message) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] md5bytes = digest.digest(message.getBytes());
            StringBuffer hexString = new StringBuffer();
            for (int i = 0; i < md5bytes.length; i++) {
                hexString.append(Integer.toHexString(md5bytes[i] & 0xFF | 0x100).substring(1, 3));
            }
            return hexString.toString().toUpperCase(Locale.ENGLISH);
        } catch (NoSuchAlgorithmException err) {
            return null;
        }
    }

    /**
     * Opens the activity for menu entry id. "manual" opens Manual and "fav" opens Section in
     * favourites mode. Any other type opens Section with the entry's id and background, then may
     * open a web page.
     */
    void openSection(int id) {
        JSONObject section = menuItems.optJSONObject(id);
        Intent intent;
        if (section.optString("type").equals("manual")) {
            intent = new Intent(Main.this, Manual.class).putExtra("title", section.optString("title"));
            startActivity(intent);
        } else {
            if (section.optString("type").equals("fav")) {
                intent = new Intent(Main.this, Section.class).putExtra("title", section.optString("title")).putExtra("fav", 1);
                startActivity(intent);
            } else {
                startActivity(new Intent(Main.this, Section.class).putExtra("title", section.optString("title")).putExtra("id", section.optString("id")).putExtra("bg", section.optString("bg")));
                // A "black_ip" flag suppresses the web page; onCreate clears the flag at launch,
                // so only a value set during this run counts.
                if (prefs.contains("black_ip")) return;
                try {
                    Date now = new Date();
                    SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy", Locale.getDefault());
                    // web_date uses the dd.MM.yyyy format, and the page opens only once the
                    // current time is strictly after that date's start in the default time zone.
                    // An unparsable date skips the page.
                    Date showDate = sdf.parse(appConfig.optString("web_date"));
                    if (now.after(showDate)) {
                        String initWebUrl;
                        // web_screen1 picks the page: 1 the web URL, 2 the local URL, 3
                        // alternating between them, and any other number no page.
                        switch (Integer.parseInt(appConfig.optString("web_screen1"))) {
                            case 1:
                                initWebUrl = section.optString("url_web");
                                break;
                            case 2:
                                initWebUrl = section.optString("url_local");
                                break;
                            case 3:
                                // Alternates between the web and the local page on each opening
                                if (prefs.getBoolean("load_web1", true)) {
                                    // load_web1 defaults to true, so the first opening tries the
                                    // web page, falling back to local when offline; the flag flips
                                    // either way.
                                    initWebUrl = isOnline() ? section.optString("url_web") : section.optString("url_local");
                                    prefs.edit().putBoolean("load_web1", false).apply();
                                } else {
                                    initWebUrl = section.optString("url_local");
                                    prefs.edit().putBoolean("load_web1", true).apply();
                                }
                                break;
                            default:
                                return;
                        }
                        openWeb(initWebUrl);
                    }
                } catch (ParseException ignored) {
                }
            }
        }
    }

    void openWeb(String url) {
        // Web receives the address in the "url" extra.
        startActivity(new Intent(Main.this, Web.class).putExtra("url", url));
    }

    /**
     * Offers to send mail; MailClickListener or NoOpClickListener handles the choice.
     */
    void showMailDialog() {
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setMessage(R.string.mailText);
        alert.setPositiveButton(getString(R.string.mail_yes), new MailClickListener(Main.this));
        alert.setNegativeButton(getString(R.string.mail_no), new NoOpClickListener(Main.this));
        AlertDialog dialog = alert.create();
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        TextView msg = dialog.findViewById(android.R.id.message);
        msg.setGravity(Gravity.CENTER);
    }

    void showToast(int resId) {
        // Cancelling the previous toast makes a new message replace it instead of queueing behind
        // it.
        if (toast != null) toast.cancel();
        toast = Toast.makeText(this, getString(resId), Toast.LENGTH_SHORT);
        TextView msg = toast.getView().findViewById(android.R.id.message);
        msg.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER);
        toast.show();
    }

    /**
     * Requests storage permission at run time only on Android 6.0 and later. Its result, code 200,
     * is ignored by onRequestPermissionsResult, which acts only on 100.
     */
    void requestStoragePermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 200);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back always asks for confirmation instead of finishing directly.
        confirmExit();
    }

    public void onClick(View v) {
        // Views without one of the listed ids, such as the menu buttons, reach the default branch,
        // which needs an integer tag.
        switch (v.getId()) {
            case R.id.btnStart:
                buildMenu();
                break;
            case R.id.btnAccept:
                findViewById(R.id.policy).setVisibility(View.GONE);
                // Accepting stores "policy" at once only if location needs no runtime grant or is
                // already granted. Otherwise onRequestPermissionsResult stores it on grant.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                        && checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 100);
                    break;
                }
                prefs.edit().putBoolean("policy", true).apply();
                // falls through
            case R.id.btnDecline:
                // Accept and decline both end here; after a decline "policy" stays unset, so
                // buildMenu can show the panel again next time.
                findViewById(R.id.policy).setVisibility(View.GONE);
                requestStoragePermission();
                break;
            case R.id.btnIntroYes:
                introDialog.dismiss();
                showRateDialog();
                break;
            case R.id.btnIntroNo:
                introDialog.dismiss();
                showMailDialog();
                break;
            case R.id.btnIntroLater:
                introDialog.dismiss();
                break;
            default:
                openSection(Integer.parseInt(v.getTag().toString()));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        findViewById(R.id.btnStart).setVisibility(View.GONE);
        findViewById(R.id.startTitle).setVisibility(View.GONE);
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // black_ip is removed on every launch, so it never carries over from an earlier run.
        prefs.edit().remove("black_ip").commit();
        // When offline, nothing loads: there is no timer and no configuration request, only an
        // error toast.
        if (isOnline()) {
            loaderTimer = new Timer();
            loaderTimer.schedule(new ProgressTimerTask(Main.this), 0, getResources().getInteger(R.integer.loaderSpeed));
            loadConfig();
        } else showToast(R.string.error_inet);
    }

    @Override
    protected void onDestroy() {
        // Pending HTTP requests are cancelled with interruption, then tasks, bitmaps, the timer
        // and the banner are released; the banner's listener is detached before it is destroyed.
        httpClient.cancelAllRequests(true);
        cancelTasks();
        recycleBitmaps();
        if (loaderTimer != null) loaderTimer.cancel();
        if (bannerAd != null) {
            bannerAd.setAdListener(null);
            bannerAd.destroy();
            bannerAd = null;
        }
        adRequest = null;
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the location request from the policy panel is handled: a grant stores "policy", and
        // either way storage permission is requested next.
        if (requestCode == 100) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                prefs.edit().putBoolean("policy", true).commit();
            }
            requestStoragePermission();
        }
    }

}
