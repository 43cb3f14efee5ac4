/*
 * Downloads an image from a URL into a Bitmap, optionally rescaled, and can do this on an
 * AsyncTask whose doInBackground calls the sized loader and whose onPostExecute sets the result on
 * an ImageView on the UI thread.
 */
package com.cynelor.lib.images.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;

public class ImageUtil {

	private static String TAG = "[ImageUtil]";
	
	public static Bitmap loadImageFromWeb(String url) {

		return loadImageFromWeb(url, null, null);
	}
	
	public static Bitmap loadImageFromWeb(String url, Integer width, Integer height) {

        Bitmap image = null;
        try {
            InputStream is = (InputStream) new URL(url).getContent();
            image = BitmapFactory.decodeStream(is);
            is.close();

            // Scaling needs both sizes; with either one null the decoded size is kept.
            if (width != null && height != null) {

            	image = Bitmap.createScaledBitmap(image, width, height, true);
            }

        } catch (Exception e) {

        	// On any exception the method returns the last value stored in image: null if the
        	// fetch or decode threw, the unscaled bitmap if only scaling threw.
        	Log.e(TAG, "Error while loading image from web!");
        }
        return image;
    }

	/**
	 * Loads the image on a background thread and shows it in the view once it has arrived, so a
	 * screen never waits for the network.
	 */
	public static void showImageFromWeb(final ImageView view, String url, final Integer width, final Integer height) {

		new AsyncTask<String, Void, Bitmap>() {

			@Override
			protected Bitmap doInBackground(String... urls) {
				return loadImageFromWeb(urls[0], width, height);
			}

			@Override
			protected void onPostExecute(Bitmap image) {
				view.setImageBitmap(image);
			}
		}.execute(url);
	}
}
