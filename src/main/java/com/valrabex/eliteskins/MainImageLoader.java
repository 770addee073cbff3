/*
 * Shows one image in an ImageView on the main screen. It reads the image from a file in the app's
 * private files directory when that file exists; otherwise it downloads the image from the server
 * named by a string resource, shrinks it to fit the given bounds and writes it to that file as
 * PNG. doInBackground expects five params: the ImageView, the image path, a ProgressBar or null,
 * and a maximum width and height whose toString must parse as an int. It keeps the view, the bar
 * and the path in fields so onPostExecute, which runs afterwards on the UI thread, can hide the
 * bar and store the bitmap in mainActivity.bitmapCache, which loaders built for the same activity
 * share.
 */
package com.valrabex.eliteskins;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

class MainImageLoader extends AsyncTask {
    final Main mainActivity;

    ImageView imageView;
    ProgressBar progressBar;

    String imageUrl;

    @Override
    protected Object doInBackground(Object[] params) {
        imageView = (ImageView) params[0];
        imageUrl = String.valueOf(params[1]);

        // Slashes in the path become dashes so the whole path maps to one flat file name, e.g.
        // "skins/a.png" becomes "skins-a.png"; the write below must use the same name.
        File imageFile = new File(mainActivity.getFilesDir().getPath() + File.separator + imageUrl.replace("/", "-"));
        Bitmap bitmap = null;

        // An IOException anywhere in this block is swallowed, and whatever bitmap was assigned
        // before it, possibly null, is returned.
        try {
            // Retrieve optional progress bar
            if (params[2] != null)
                progressBar = (ProgressBar) params[2];

            if (imageFile.exists()){ // Load cached image
                int maxWidth = Integer.parseInt(params[3].toString());
                int maxHeight = Integer.parseInt(params[4].toString());

                // The cached file is decoded at full size only when both bounds are zero; if just
                // one is zero, the else branch runs, and any positive image dimension exceeds that
                // zero bound, so the sample size becomes 2.
                if (maxWidth == 0 && maxHeight == 0) // Parent component has not been laid out
                    bitmap = BitmapFactory.decodeFile(imageFile.getPath()); // Full-size
                else { // Parent component laid out
                    // Just scan for bounds
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inJustDecodeBounds = true;
                    BitmapFactory.decodeFile(imageFile.getPath(), options);

                    // Optimize scaling
                    options.inSampleSize = (options.outWidth > maxWidth || options.outHeight > maxHeight) ? 2 : 1;
                    // This must be reset, because with it still true the second decode would again
                    // read only the bounds and return no bitmap.
                    options.inJustDecodeBounds = false;
                    bitmap = BitmapFactory.decodeFile(imageFile.getPath(), options);
                }
            } else { // Fetch and scale to parent component
                // The request URL is the server string with the image path appended, and the
                // response content is read as a raw stream.
                InputStream stream = (InputStream) new URL(mainActivity.getString(R.string.server) + imageUrl).getContent();
                bitmap = BitmapFactory.decodeStream(stream);
                stream.close();

                // When the stream does not decode, scaling and caching are skipped, so no file is
                // written and null reaches onPostExecute.
                if (bitmap != null) {
                    // Capping each bound at the bitmap's own size keeps the ratio at 1 or below,
                    // so images are shrunk but never enlarged.
                    int maxWidth = Math.min(bitmap.getWidth(), Integer.parseInt(params[3].toString()));
                    int maxHeight = Math.min(bitmap.getHeight(), Integer.parseInt(params[4].toString()));

                    if (maxWidth != 0 && maxHeight != 0) { // Parent component has been laid out
                        // The smaller ratio keeps the aspect and fits both bounds: a 1000x500
                        // image with 400x400 bounds gives ratios 0.4 and 0.8, so it is scaled to
                        // 400x200.
                        float ratio = Math.min((float) maxWidth / bitmap.getWidth(), (float) maxHeight / bitmap.getHeight());
                        int width = Math.round(ratio * bitmap.getWidth());
                        int height = Math.round(ratio * bitmap.getHeight());

                        bitmap = Bitmap.createScaledBitmap(bitmap, width, height, true);
                    }

                    // Write to cache
                    FileOutputStream fos = new FileOutputStream(mainActivity.getFilesDir().getPath() + File.separator + imageUrl.replace("/", "-"));
                    // The file holds the already-scaled bitmap, so a later cache hit decodes that
                    // smaller image; PNG is lossless, and the quality argument has no effect on
                    // it.
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                    fos.close();
                }
            }
        } catch (IOException ignored) {
        }

        return bitmap;
    }

    @Override
    protected void onPostExecute(Object result) {
        Bitmap bitmap = (Bitmap) result;

        if (progressBar != null)
            progressBar.setVisibility(View.GONE); // Hide progress bar

        if (bitmap != null) { // Show image
            // If another loader already cached a bitmap under this path, that one is shown and the
            // new one is recycled, so each path keeps a single cached bitmap.
            if (mainActivity.bitmapCache.containsKey(imageUrl)) { // Reuse existing
                imageView.setImageBitmap((Bitmap) mainActivity.bitmapCache.get(imageUrl));
                bitmap.recycle();
            } else { // Cache
                imageView.setImageBitmap(bitmap);
                mainActivity.bitmapCache.put(imageUrl, bitmap);
            }

            // The fade-in runs only when a bitmap arrived; on failure the view is left untouched.
            Animation in = AnimationUtils.loadAnimation(mainActivity, R.anim.in_alpha);
            imageView.startAnimation(in);
        }
    }

    MainImageLoader(Main activity) {
        mainActivity = activity;
    }
}
