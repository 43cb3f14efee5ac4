/*
 * Checks the intro video as one step of the start-up chain. When the video exists, or is missing
 * with no active network, it opens InitAudioActivity with FLAG_ACTIVITY_CLEAR_TOP and finishes.
 * With a network it calls IntroVideoUtil.checkIntroVideo and moves on only when that returns
 * false.
 */
package com.cynelor.lib.activities;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;

import com.cynelor.lib.R;
import com.cynelor.lib.intro.utils.IntroVideoUtil;

/**
 * Activity to check that the intro video is available.
 * 
 * 
 */
public class InitVideoActivity extends CyneLorActivity {

	private static final String TAG = "InitVideoActivity";

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.intro);
		Log.d(TAG, "Created");

		if (!IntroVideoUtil.introVideoExists(this)) {
			ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
			// Only a null active network info counts as offline here.
			if (activeNetworkInfo != null) {
				// if no intro video and we have internet connection
				boolean dataAvailable = IntroVideoUtil.checkIntroVideo(this, getWindowManager());

				// When checkIntroVideo returns true, this activity neither starts another screen
				// nor finishes here.
				if (!dataAvailable) {
					Intent initAudioIntent = new Intent(this, InitAudioActivity.class);
					initAudioIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(initAudioIntent);
					finish();
				}
			} else {
				// if no video available, and we dont have internet
				// connection
				Intent initAudioIntent = new Intent(this, InitAudioActivity.class);
				initAudioIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(initAudioIntent);
				finish();
			}
		} else {
			Intent initAudioIntent = new Intent(getApplicationContext(), InitAudioActivity.class);
			initAudioIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(initAudioIntent);
			finish();
		}
	}
}
