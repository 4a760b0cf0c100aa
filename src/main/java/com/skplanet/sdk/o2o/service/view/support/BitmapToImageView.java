/*
 * Shows a placeholder background on an ImageView, then swaps in the given bitmap through the
 * AsyncTask lifecycle. onPreExecute sets the placeholder, doInBackground does nothing, and
 * onPostExecute clears the background and sets the bitmap. AsyncTask runs both of those steps on
 * the main thread, so every view change happens there.
 */
package com.skplanet.sdk.o2o.service.view.support;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.widget.ImageView;

public class BitmapToImageView extends AsyncTask<Void, Void, Void> {

    private Resources resources;
    private ImageView imageView;
    private Bitmap bitmap;

    public BitmapToImageView(Resources resources, ImageView imageView, Bitmap bitmap){
        this.resources = resources;
        this.imageView = imageView;
        this.bitmap = bitmap;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // setBackground exists from JELLY_BEAN (API 16). Older versions need setBackgroundDrawable.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            this.imageView.setBackground(new BitmapDrawable(resources, com.skplanet.sdk.o2o.service.view.Resources.noImage()));
        } else {
            this.imageView.setBackgroundDrawable(new BitmapDrawable(resources, com.skplanet.sdk.o2o.service.view.Resources.noImage()));
        }
    }
    @Override
    protected Void doInBackground(Void... params) {
        // No work runs off the main thread; the task only splits placeholder and final image into
        // two separate main-thread steps.
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);

        // Clearing the background keeps the placeholder from showing around or through the bitmap.
        this.imageView.setBackgroundColor(Color.TRANSPARENT);
        this.imageView.setImageBitmap(bitmap);
    }
}
