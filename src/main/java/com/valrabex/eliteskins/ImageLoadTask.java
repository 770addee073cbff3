/*
 * Loads an image into an ImageView for a Skin screen, preferring a copy saved in the app's files
 * directory over a download from the configured server. The task is run with five values: the
 * ImageView, the image name relative to the server, an optional ProgressBar, and a target width
 * and height. doInBackground decodes the bitmap, or downloads and scales it and saves it as PNG.
 * onPostExecute hides the progress bar and shows the bitmap, or shows a bitmap already held in the
 * skin's bitmap cache under the same name.
 */
package com.valrabex.eliteskins;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

class ImageLoadTask extends AsyncTask {

    ImageView imageView;
    String imageName;
    ProgressBar progressBar;
    final Skin skin;

    ImageLoadTask(Skin skin) {
        super();
        this.skin = skin;
    }

    @Override
    protected Object doInBackground(Object[] data) {
        imageView = (ImageView) data[0];
        imageName = String.valueOf(data[1]);
        // Slashes become dashes so a nested server path maps to one flat file name; for example
        // "skins/a.png" is stored as "skins-a.png".
        File file = new File(skin.getFilesDir().getPath() + File.separator + imageName.replace("/", "-"));
        Bitmap bitmap = null;
        try {
            if (data[2] != null) progressBar = (ProgressBar) data[2];
            if (file.exists()) {
                int targetWidth = Integer.parseInt(data[3].toString());
                int targetHeight = Integer.parseInt(data[4].toString());
                // Targets of 0 and 0 mean decoding at full size.
                if (targetWidth == 0 && targetHeight == 0) bitmap = BitmapFactory.decodeFile(file.getPath());
                else {
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    // The first pass reads only the dimensions. The image is then decoded at half
                    // resolution if either side exceeds its target: for example, 800x600 with
                    // targets of 400 and 400 gives inSampleSize 2 and a 400x300 bitmap. No factor
                    // larger than 2 is used.
                    options.inJustDecodeBounds = true;
                    BitmapFactory.decodeFile(file.getPath(), options);
                    int scale = 1;
                    if (options.outWidth / scale > targetWidth || options.outHeight / scale > targetHeight) {
                        scale = 2;
                    }
                    options.inSampleSize = scale;
                    options.inJustDecodeBounds = false;
                    bitmap = BitmapFactory.decodeFile(file.getPath(), options);
                }
            } else {
                InputStream stream = (InputStream) new URL(skin.getString(R.string.server) + imageName).getContent();
                bitmap = BitmapFactory.decodeStream(stream);
                stream.close();
                if (bitmap != null) {
                    // Targets are capped at the bitmap's own size, so images are never enlarged,
                    // and a 0 target skips scaling. For example, 1000x500 with targets of 300 and
                    // 300 gives scale min(0.3, 0.6) = 0.3 and a 300x150 bitmap.
                    int targetWidth = Math.min(bitmap.getWidth(), Integer.parseInt(data[3].toString()));
                    int targetHeight = Math.min(bitmap.getHeight(), Integer.parseInt(data[4].toString()));
                    if (targetWidth != 0 && targetHeight != 0) {
                        float scale = Math.min((float) targetWidth / bitmap.getWidth(), (float) targetHeight / bitmap.getHeight());
                        bitmap = Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale), Math.round(bitmap.getHeight() * scale), true);
                    }
                    // Cache the downloaded image on disk
                    FileOutputStream output = new FileOutputStream(skin.getFilesDir().getPath() + File.separator + imageName.replace("/", "-"));
                    // The scaled bitmap is what gets saved, so later loads read the reduced size
                    // from disk; PNG is lossless, so the quality value has no effect.
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, output);
                    output.close();
                }
            }
        } catch (IOException e) {
        }
        return bitmap;
    }

    @Override
    protected void onPostExecute(Object result) {
        Bitmap bitmap = (Bitmap) result;
        // The progress bar is hidden even when loading failed.
        if (progressBar != null) progressBar.setVisibility(View.GONE);
        if (bitmap != null) {
            // If another task already cached this name, that bitmap is shown and this duplicate is
            // recycled, keeping one bitmap per name.
            if (skin.bitmapCache.containsKey(imageName)) {
                imageView.setImageBitmap((Bitmap) skin.bitmapCache.get(imageName));
                bitmap.recycle();
            } else {
                imageView.setImageBitmap(bitmap);
                skin.bitmapCache.put(imageName, bitmap);
            }
            // The fade-in runs only when a bitmap was set.
            imageView.startAnimation(AnimationUtils.loadAnimation(skin, R.anim.in_alpha));
        }
    }

}
