package com.cynelor.lib.activities;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;

import com.cynelor.lib.R;
import com.cynelor.lib.pois.utils.PoiAudioUtil;

import java.util.ArrayList;

/**
 * Activity to check that the POI audio files are available.
 * 
 * 
 */
public class InitAudioActivity extends CyneLorActivity {

	private static final String TAG = "InitAudioActivity";

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.intro);
		Log.d(TAG, "Created");

		// With no network the app goes on to the intro without audio rather than stopping here.
		if (!PoiAudioUtil.audioExists(this, new ArrayList<>())) {
			ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
			if (activeNetworkInfo != null) {
				// if no audio available, and we have internet
				// connection
				PoiAudioUtil.checkAudio(this);
			} else {
				// if no audio available, and we dont have internet
				// connection
				Intent introIntent = new Intent(this, IntroActivity.class);
				// CLEAR_TOP removes any copies of the target already on the back stack, so the
				// check screens are not stacked up.
				introIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(introIntent);
				finish();
			}
		} else {
			Intent introIntent = new Intent(getApplicationContext(), IntroActivity.class);
			introIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(introIntent);
			finish();
		}
	}
}
