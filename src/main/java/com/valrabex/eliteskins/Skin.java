/*
 * Shows one skin's details and handles its download and its favourite toggle. onCreate, when
 * online, posts the "id" extra to app/skin.php with SkinRequestHandler as the handler and sets up
 * the ads that Main.appConfig turns on. Once skinInfo is set, initViews fills in the title, the
 * counters and the favourite label, and records a view. A download first plays a rewarded ad if
 * one is loaded; otherwise FileDownloadTask saves the file straight into the public Downloads
 * folder. onDestroy cancels the requests and tasks and recycles the cached bitmaps.
 */
package com.valrabex.eliteskins;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.loopj.android.http.AsyncHttpClient;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * One skin, opened by Section with its "id": details, download and favourite.
 */
public class Skin extends Activity {

    /**
     * The skin's JSON details. initViews and the download button both read it, so it must be set
     * before either runs.
     */
    JSONObject skinInfo;
    Toast toast;
    Typeface titleFont, textFont;
    /**
     * Every value is cast to Bitmap and recycled in onDestroy, so nothing else may be stored here.
     */
    HashMap bitmapCache = new HashMap();
    /**
     * Every entry is cast to AsyncTask and cancelled in onDestroy.
     */
    List tasks = new ArrayList();
    SharedPreferences prefs;
    AdView adView;
    AdRequest adRequest;
    InterstitialAd interstitialAd;
    RewardedVideoAd rewardAd;
    boolean rewardPending;
    /**
     * Built in onCreate so that neither a back press nor a touch outside dismisses it; onDestroy
     * dismisses it if it is still showing.
     */
    ProgressDialog progressDialog;
    /**
     * The direct download task, kept apart from tasks so that onDestroy can cancel it as well.
     */
    AsyncTask downloadTask;
    /**
     * Set on each download tap and kept on the activity; showDownloadDialog reads savePath from
     * here.
     */
    String downloadUrl, savePath;
    /**
     * One client for all of this screen's requests, so that onDestroy can cancel them together.
     */
    AsyncHttpClient httpClient = new AsyncHttpClient();

    /**
     * Cancels the previous toast first, so quick messages replace each other instead of queueing.
     */
    void showToast(int id) {
        if (toast != null) toast.cancel();
        toast = Toast.makeText(this, getString(id), Toast.LENGTH_SHORT);
        ((TextView) toast.getView().findViewById(android.R.id.message)).setGravity(Gravity.CENTER);
        toast.show();
    }

    /**
     * True only when there is an active network that reports itself connected; with no active
     * network the info is null and the result is false.
     */
    boolean isOnline() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        return netInfo != null && netInfo.isConnected();
    }

    /**
     * Request parameters holding only the "id" extra; the same map feeds the skin, view and
     * download requests.
     */
    HashMap idParam() {
        HashMap data = new HashMap();
        data.put("id", getIntent().getStringExtra("id"));
        return data;
    }

    /**
     * Each ad type is built only when its config flag is exactly the string "1"; any other value,
     * or a missing key, leaves it off. All three ad types share one adRequest.
     */
    void setupAds() {
        AdRequest.Builder adBuilder = new AdRequest.Builder();
        if (Main.appConfig.optString("admob_test").equals("1")) { //test devices
            adBuilder.addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB");
            // Also registers this device as a test device, using the hash that Section.md5 gives
            // of its ANDROID_ID.
            adBuilder.addTestDevice(Section.md5(Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID)));
        }
        adRequest = adBuilder.build();
        if (Main.appConfig.optString("show_admob_banner").equals("1")) {
            adView = new AdView(this);
            adView.setAdUnitId(Main.appConfig.optString("adMob_banner"));
            // SMART_BANNER sizes the banner to the width of the screen.
            adView.setAdSize(AdSize.SMART_BANNER);
            ((ViewGroup) findViewById(R.id.admob)).addView(adView);
            adView.setAdListener(new SkinAdListener(this));
            adView.loadAd(adRequest);
        }
        if (Main.appConfig.optString("show_admob_interstitial").equals("1")) {
            interstitialAd = new InterstitialAd(this);
            interstitialAd.setAdUnitId(Main.appConfig.optString("adMob_interstitial"));
            interstitialAd.setAdListener(new SkinAdRetryListener(this));
            interstitialAd.loadAd(adRequest);
        }
        if (Main.appConfig.optString("show_admob_reward").equals("1")) {
            // The rewarded ad is a shared instance from MobileAds, while the banner and the
            // interstitial are created new for each activity.
            rewardAd = MobileAds.getRewardedVideoAdInstance(this);
            rewardAd.setRewardedVideoAdListener(new SkinRewardListener(this));
            rewardAd.loadAd(Main.appConfig.optString("adMob_reward"), adRequest);
        }
    }

    /**
     * Fields missing from skinInfo show as empty strings through optString. SkinLayoutRunnable is
     * posted to root, so it runs later on the UI thread rather than now.
     */
    void initViews() {
        ((TextView) findViewById(R.id.txtTitle)).setText(skinInfo.optString("title"));
        ((TextView) findViewById(R.id.txtTitle)).setTypeface(titleFont);
        ((TextView) findViewById(R.id.txtViews)).setText(getString(R.string.views, skinInfo.optString("num_views")));
        ((TextView) findViewById(R.id.txtDownloads)).setText(getString(R.string.downloads, skinInfo.optString("num_downloads")));
        ((TextView) findViewById(R.id.txtViews)).setTypeface(textFont);
        ((TextView) findViewById(R.id.txtDownloads)).setTypeface(textFont);
        showFav();
        findViewById(R.id.root).post(new SkinLayoutRunnable(this));
        // Record the view
        httpClient.post(this, getString(R.string.server) + "app/view.php", Section.buildParams(idParam()), new ConfirmResultHandler(this));
    }

    /**
     * The label depends only on whether the key "fav"+id exists in preferences, whatever value it
     * holds.
     */
    void showFav() {
        ((TextView) findViewById(R.id.btnFav)).setText(prefs.contains("fav" + getIntent().getStringExtra("id")) ? R.string.fav_remove : R.string.fav_add);
    }

    /**
     * Tells the user where the file was saved. The open button goes to OpenAppClickListener; the
     * close button has no listener and only dismisses the dialog.
     */
    void showDownloadDialog() {
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setMessage(getString(R.string.download_done, savePath));
        alert.setPositiveButton(getString(R.string.download_open), new OpenAppClickListener(this));
        alert.setNegativeButton(getString(R.string.download_close), null);
        alert.create().show();
    }

    /**
     * Posts the skin id to app/download.php, with ApplyResultHandler handling the answer.
     */
    void recordDownload() {
        httpClient.post(this, getString(R.string.server) + "app/download.php", Section.buildParams(idParam()), new ApplyResultHandler(this));
    }

    /**
     * Dispatches on the view id; ids not listed here do nothing.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnBack:
                onBackPressed();
                break;
            case R.id.btnDownload:
                // The file's server path. The download URL is the server base plus this path, and
                // the local name is its last segment, so "files/a.zip" is saved as
                // Downloads/a.zip.
                String file = skinInfo.optString("file");
                downloadUrl = getString(R.string.server) + file;
                savePath = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), new File(file).getName()).getPath();
                // A loaded rewarded ad plays first; SkinRewardListener starts the download when it closes
                if (rewardAd != null && rewardAd.isLoaded()) {
                    rewardPending = false;
                    rewardAd.show();
                } else downloadTask = (new FileDownloadTask(this)).execute(new String[]{downloadUrl, savePath});
                break;
            case R.id.btnFav:
                // Toggles the favourite: removes the key if it is present, otherwise stores the id
                // under it. apply() updates the in-memory preferences at once, so showFav already
                // sees the new state.
                String key = "fav" + getIntent().getStringExtra("id");
                if (prefs.contains(key)) prefs.edit().remove(key).apply();
                else prefs.edit().putString(key, getIntent().getStringExtra("id")).apply();
                showFav();
                break;
        }
    }

    /**
     * The fonts and the progress dialog are created before any request, because later callbacks
     * use them. When offline only a toast shows: there is no request and no ads, and skinInfo
     * stays null.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.skin);
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        titleFont = Typeface.createFromAsset(getAssets(), "font_title.ttf");
        textFont = Typeface.createFromAsset(getAssets(), "font_text.ttf");
        progressDialog = new ProgressDialog(this);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setCancelable(false);
        if (isOnline()) {
            httpClient.post(this, getString(R.string.server) + "app/skin.php", Section.buildParams(idParam()), new SkinRequestHandler(this));
            setupAds();
        } else showToast(R.string.error_inet);
    }

    /**
     * Cancels the requests first, then the tasks and the download, then recycles the bitmaps and
     * closes the dialog and the banner.
     */
    @Override
    protected void onDestroy() {
        httpClient.cancelAllRequests(true);
        for (Object task : tasks) ((AsyncTask) task).cancel(true);
        if (downloadTask != null) downloadTask.cancel(true);
        // A recycled bitmap can no longer be drawn, so the cache is cleared right after.
        for (Object bitmap : bitmapCache.values()) ((Bitmap) bitmap).recycle();
        bitmapCache.clear();
        if (progressDialog.isShowing()) progressDialog.dismiss();
        if (adView != null) {
            // The listener is removed before destroy, so no ad callback reaches this activity
            // afterwards.
            adView.setAdListener(null);
            adView.destroy();
            adView = null;
        }
        adRequest = null;
        super.onDestroy();
    }
}
