/*
 * Downloads one file for a Skin screen off the main thread and reacts to the outcome back on it.
 * onPreExecute shows the skin's progress dialog, doInBackground copies the bytes at the URL into
 * the target path and returns true or false, and onPostExecute dismisses the dialog. On success it
 * shows the download dialog, shows or prepares the interstitial ad and records the download; on
 * failure it shows an error toast. The task is run with two strings: the source URL, then the
 * target path.
 */
package com.valrabex.eliteskins;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.widget.ProgressBar;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;

class FileDownloadTask extends AsyncTask {

    final Skin skin;

    FileDownloadTask(Skin skin) {
        super();
        this.skin = skin;
    }

    @Override
    protected Object doInBackground(Object[] data) {
        // data[0] is the source URL, data[1] the target file path
        String[] files = (String[]) data;
        Boolean result;
        FileOutputStream output = null;
        BufferedInputStream input = null;
        try {
            URL url = new URL(files[0]);
            URLConnection connection = url.openConnection();
            connection.connect();
            File file = new File(files[1]);
            // Parent directories are created only when the target does not exist yet; an existing
            // file is overwritten by the stream opened next.
            if (!file.exists()) new File(file.getParent()).mkdirs();
            output = new FileOutputStream(files[1]);
            input = new BufferedInputStream(connection.getInputStream());
            byte buffer[] = new byte[1024];
            int count;
            // read returns -1 at end of stream, so the loop copies the body in chunks of up to
            // 1024 bytes until then.
            while ((count = input.read(buffer)) > 0) {
                output.write(buffer, 0, count);
            }
            output.close();
            input.close();
            result = true;
        } catch (Exception e) {
            result = false;
            try { if (output != null) output.close(); } catch (IOException ignored) {}
            try { if (input != null) input.close(); } catch (IOException ignored) {}
        }
        return result;
    }

    @Override
    protected void onPostExecute(Object result) {
        Boolean downloaded = (Boolean) result;
        // The dialog is dismissed on both outcomes, before any other dialog or toast appears.
        if (skin.progressDialog.isShowing()) skin.progressDialog.dismiss();
        if (downloaded) {
            skin.showDownloadDialog();
            if (skin.interstitialAd != null) {
                // A loaded interstitial is shown now. Otherwise a new load starts only if none is
                // already running and a network is active, so a later download can show it.
                if (skin.interstitialAd.isLoaded()) {
                    skin.interstitialAd.show();
                } else {
                    if (!skin.interstitialAd.isLoading()) {
                        ConnectivityManager cm = (ConnectivityManager) skin.getSystemService(Context.CONNECTIVITY_SERVICE);
                        if (cm.getActiveNetworkInfo() != null) skin.interstitialAd.loadAd(skin.adRequest);
                    }
                }
            }
            // The download is recorded only after a successful copy.
            skin.recordDownload();
        } else skin.showToast(R.string.error_download);
    }

    @Override
    protected void onPreExecute() {
        skin.progressDialog.show();
        skin.progressDialog.setContentView(new ProgressBar(skin));
    }

}
