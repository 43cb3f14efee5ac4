/*
 * A started service that caches each stored place's photo and its thumbnail from the web on
 * external storage; SyncService starts it after a sync that changed places. Each start spawns a
 * new thread, which reads all places from the places DAO and splits each image path into a folder
 * and a file name. The thread then skips any place whose target would resolve outside the app
 * folder, downloads only files not yet on disk, and re-encodes them as JPEG. It finishes by
 * broadcasting ACTION_PHOTOS_CACHED if at least one full-size image was saved.
 */
package com.cynelor.lib.services;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.IBinder;
import android.util.Log;
import android.widget.Toast;

import com.cynelor.lib.common.CyneLorConstants;
import com.cynelor.lib.db.dao.DaoFactory;
import com.cynelor.lib.db.model.PlaceModel;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.List;

public class PlacesPhotosService extends Service {

	private static String TAG = "[PlacesPhotosService]";
	
	private Context context;
	
	/**
	 * Set by the worker thread when a full-size image is saved; thumbnails alone never set it. It
	 * is not reset between starts.
	 */
	private boolean updated = false;
	
	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		
		this.context =  this;
		
		// Go over places and cache their photos
     	final Thread thread = new Thread(new Runnable(){
     		
    		@Override
     		public void run() {
     			// The DAO is queried on the worker thread, not the main thread.
     			List<PlaceModel> places = DaoFactory.getPlacesDAO(PlacesPhotosService.this).getAll();
     			for (PlaceModel place : places) {
     				if (place.getImage() != null && !"".equals(place.getImage())) {
     					OutputStream fileOut = null;
     					try {
     		             	
     						// The path is split at the last slash; for example, "/img/p/a.jpg"
     						// gives folder "/img/p/" and file "a.jpg". A path without a slash
     						// gives an empty folder and the whole string as the file.
     						String relativeImagePath = place.getImage().substring(0, place.getImage().lastIndexOf("/")+1);
     						String imageFilename = place.getImage().substring(place.getImage().lastIndexOf("/")+1, place.getImage().length());
     						
     						// image and thumb have to stay inside the app folder
     						if (!isInsideAppFolder(new File(CyneLorConstants.SDCARD_APP_PATH + relativeImagePath + imageFilename))
     								|| !isInsideAppFolder(new File(CyneLorConstants.SDCARD_APP_PATH + relativeImagePath + imageFilename.replace(".jpg", "_thumb.jpg")))) {
     							// A place that fails either check is skipped before any folder or
     							// file is created. An IOException from canonicalizing goes to the
     							// catch below.
     							Log.e(TAG, "Image path outside of app folder: " + place.getImage());
     							continue;
     						}
     						
     						// check if folder exists
     						File dirs = new File(CyneLorConstants.SDCARD_APP_PATH + relativeImagePath);
     						if(!dirs.exists()) {
     							// The mkdirs result is not checked; if the folder cannot be made,
     							// opening the stream below throws and the place is skipped.
     							dirs.mkdirs();
     						}

     						File image = new File(CyneLorConstants.SDCARD_APP_PATH + relativeImagePath  + imageFilename);
     						Bitmap bmp = null;
     						// The full image and the thumbnail are checked independently, so a
     						// missing thumbnail is fetched even when the image is already cached.
     						if (!image.exists()) {
     			     			// Save photos
     		                    fileOut = new FileOutputStream(image);
     	     					bmp = BitmapFactory.decodeStream((InputStream)new URL("http://cityguide.example" + place.getImage()).getContent());
     	     					Log.d(TAG, "Downloading image from http://cityguide.example" + place.getImage());
     	     					// The downloaded bitmap is re-encoded as JPEG at quality 85 rather
     	     					// than stored byte for byte. A null result from decodeStream makes
     	     					// this line throw.
     	     					bmp.compress(Bitmap.CompressFormat.JPEG, 85, fileOut);
     	     					Log.d(TAG, "Saving image to " + CyneLorConstants.SDCARD_APP_PATH + place.getImage());
     	     					fileOut.flush();
     	     					
     	     					if (!updated) {
     	     						updated = true;
     	     					}
     						}
     	     				// Save thumbs
     	     				File imageThumb = new File(CyneLorConstants.SDCARD_APP_PATH + relativeImagePath  + imageFilename.replace(".jpg", "_thumb.jpg"));
     	     				// The thumbnail name replaces ".jpg" with "_thumb.jpg"; for example,
     	     				// "a.jpg" becomes "a_thumb.jpg". A name without ".jpg" maps to the
     	     				// image's own path, which exists by now, so nothing more is fetched.
     	     				if (!imageThumb.exists()) {
								fileOut = new FileOutputStream(imageThumb);
								bmp = BitmapFactory.decodeStream((InputStream)new URL("http://cityguide.example" + place.getImage().replace(".jpg", "_thumb.jpg")).getContent());
	     	     				Log.d(TAG, "Downloading image from http://cityguide.example" + place.getImage().replace(".jpg", "_thumb.jpg"));
	     	     				bmp.compress(Bitmap.CompressFormat.JPEG, 85, fileOut);
	     	     				Log.d(TAG, "Saving image to " + CyneLorConstants.SDCARD_APP_PATH + place.getImage().replace(".jpg", "_thumb.jpg"));
	     	     				fileOut.flush();
     	     				}
     					} catch (Exception e) {
     						// Any failure ends the work for this place only, and the loop moves on
     						// to the next place.
     						Log.e(TAG, "Error while loading image from web!");
     					} finally {
     			            try {
     			                if (fileOut != null) {
     			                	fileOut.close();
     			                }
     			            } catch (Exception e) {
     			            	Log.e(TAG, "Error while loading image from web!");
     			            }
     			        }
     				}
     			}
     			
     			// broadcast to UI that photos are cached
     			if (updated) {
     				// The broadcast is sent once, after all places are processed.
     				Intent i = new Intent();
     				i.setAction(CyneLorConstants.Broadcast.ACTION_PHOTOS_CACHED);
     				PlacesPhotosService.this.context.sendBroadcast(i);
     			}
    		}
     	});
     	
     	thread.start();
     	
     	// START_STICKY asks the system to recreate the service if it is killed, and each restart
     	// runs the whole pass again.
     	return START_STICKY;
	}
	
	private static boolean isInsideAppFolder(File file) throws IOException {
		// Canonical paths resolve ".." segments and symbolic links, so "x/../../y" is judged by
		// where it really points.
		String basePath = new File(CyneLorConstants.SDCARD_APP_PATH + CyneLorConstants.PATH_SEPARATOR).getCanonicalPath();
		String filePath = file.getCanonicalPath();
		// A trailing separator is forced so that a sibling folder sharing the base name as a
		// prefix does not pass the startsWith test.
		String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
		return filePath.startsWith(prefix);
	}
	
    @Override
    public void onDestroy() {
    	Toast.makeText(this, "Places photos service done", Toast.LENGTH_LONG);
    }
}
