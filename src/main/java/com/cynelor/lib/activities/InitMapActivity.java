package com.cynelor.lib.activities;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;

import com.cynelor.lib.R;
import com.cynelor.lib.map.utils.MapUtil;

/**
 * Activity to check that the offline map is available.
 * 
 * 
 */
public class InitMapActivity extends CyneLorActivity {

	private static final String TAG = "InitMapActivity";

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.intro);
		Log.d(TAG, "Created");

		if (!MapUtil.offlineMapExists(this)) {
			ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
			if (activeNetworkInfo != null) {
				// if no map available, and we have internet
				// connection
				MapUtil.checkMap(this);
			} else {
				// if no map available, and we dont have internet
				// connection
				Intent initVideoIntent = new Intent(this, InitVideoActivity.class);
				// With no network the map is skipped and the video check runs anyway.
				initVideoIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(initVideoIntent);
				finish();
			}
		} else {
			Intent initVideoIntent = new Intent(getApplicationContext(), InitVideoActivity.class);
			initVideoIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(initVideoIntent);
			finish();
		}
	}
}
