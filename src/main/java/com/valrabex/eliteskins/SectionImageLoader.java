/*
 * Shows one image in an ImageView on a section screen. It reads the image from a file in the app's
 * private files directory when that file exists; otherwise it downloads the image from the
 * configured server, shrinks it to the given bounds and saves it there as PNG. doInBackground
 * expects the ImageView, the image path, a ProgressBar or null, and a maximum width and height
 * whose toString parses as an int. The view, bar and path are kept in fields for onPostExecute on
 * the UI thread, which hides the bar and stores the bitmap in section.bitmapCache, shared by
 * loaders built for the same section.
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

class SectionImageLoader extends AsyncTask {
    final Section section;

    ImageView imageView;
    ProgressBar progressBar;

    String imageUrl;

    @Override
    protected Object doInBackground(Object[] params) {
        imageView = (ImageView) params[0];
        imageUrl = String.valueOf(params[1]);

        // Dashes replace slashes so a nested path becomes one file name, e.g. "thumbs/x.jpg"
        // becomes "thumbs-x.jpg"; the cache write below builds the same name.
        File imageFile = new File(section.getFilesDir().getPath() + File.separator + imageUrl.replace("/", "-"));
        Bitmap bitmap = null;

        // Any IOException ends the work quietly and returns the bitmap as it stood, which may be
        // null.
        try {
            // Retrieve optional progress bar
            if (params[2] != null) progressBar = (ProgressBar) params[2];

            if (imageFile.exists()){ // Load cached image
                int maxWidth = Integer.parseInt(params[3].toString());
                int maxHeight = Integer.parseInt(params[4].toString());

                // Only both bounds being zero gives a full-size decode; one zero bound sends the
                // file to the else branch, where it is decoded at half size.
                if (maxWidth == 0 && maxHeight == 0) // Parent component has not been laid out
                    bitmap = BitmapFactory.decodeFile(imageFile.getPath()); // Full-size
                else { // Parent component laid out
                    // Just scan for bounds
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inJustDecodeBounds = true;
                    BitmapFactory.decodeFile(imageFile.getPath(), options);

                    // Optimize scaling
                    options.inSampleSize = (options.outWidth > maxWidth || options.outHeight > maxHeight) ? 2 : 1;
                    // Left true, the next decode would return only the dimensions and no pixels.
                    options.inJustDecodeBounds = false;
                    bitmap = BitmapFactory.decodeFile(imageFile.getPath(), options);
                }
            } else { // Fetch and scale to parent component
                InputStream stream = (InputStream) new URL(section.getString(R.string.server) + imageUrl).getContent();
                bitmap = BitmapFactory.decodeStream(stream);
                stream.close();

                // An undecodable download leaves the bitmap null, which skips scaling, leaves the
                // cache file unwritten and means nothing is shown.
                if (bitmap != null) {
                    // Capping each bound at the image's own size keeps the scale at or below 1.
                    int maxWidth = Math.min(bitmap.getWidth(), Integer.parseInt(params[3].toString()));
                    int maxHeight = Math.min(bitmap.getHeight(), Integer.parseInt(params[4].toString()));

                    if (maxWidth != 0 && maxHeight != 0) { // Parent component has been laid out
                        // Taking the smaller ratio fits both bounds and keeps the aspect: a
                        // 600x1200 image with 540x540 bounds gives ratios 0.9 and 0.45, so it
                        // becomes 270x540.
                        float ratio = Math.min((float) maxWidth / bitmap.getWidth(), (float) maxHeight / bitmap.getHeight());
                        int width = Math.round(ratio * bitmap.getWidth());
                        int height = Math.round(ratio * bitmap.getHeight());

                        bitmap = Bitmap.createScaledBitmap(bitmap, width, height, true);
                    }

                    // Write to cache
                    FileOutputStream fos = new FileOutputStream(section.getFilesDir().getPath() + File.separator + imageUrl.replace("/", "-"));
                    // The scaled bitmap is what gets saved, so later loads of this path read the
                    // smaller file; PNG ignores the quality value.
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                    fos.close();
                }
            }
        } catch (IOException ignored) {}

        return bitmap;
    }

    @Override
    protected void onPostExecute(Object result) {
        Bitmap bitmap = (Bitmap) result;

        if (progressBar != null) progressBar.setVisibility(View.GONE); // Hide progress bar

        if (bitmap != null) { // Show image
            // When a bitmap for this path is already cached, the cached one is displayed and the
            // fresh one is recycled to free its memory.
            if (section.bitmapCache.containsKey(imageUrl)) { // Reuse existing
                imageView.setImageBitmap((Bitmap) section.bitmapCache.get(imageUrl));
                bitmap.recycle();
            } else { // Cache
                imageView.setImageBitmap(bitmap);
                section.bitmapCache.put(imageUrl, bitmap);
            }

            Animation in = AnimationUtils.loadAnimation(section, R.anim.in_alpha);
            imageView.startAnimation(in);
        }
    }

    SectionImageLoader(Section activity) {
        section = activity;
    }
}
