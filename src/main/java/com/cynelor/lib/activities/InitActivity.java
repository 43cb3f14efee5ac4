/*
 * Starts the file-check chain at launch. If the offline map, the intro video and the POI audio all
 * exist, it goes straight to MenuActivity. Otherwise it prepares a dim-screen wake lock, creates
 * the database directory and starts SyncService when the app folder is missing, acquires the lock
 * and hands off to InitMapActivity.
 */
package com.cynelor.lib.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.PowerManager;
import android.util.Log;

import com.cynelor.lib.R;
import com.cynelor.lib.common.CyneLorConstants;
import com.cynelor.lib.db.common.DbConstants;
import com.cynelor.lib.intro.utils.IntroVideoUtil;
import com.cynelor.lib.map.utils.MapUtil;
import com.cynelor.lib.pois.utils.PoiAudioUtil;
import com.cynelor.lib.services.SyncService;

import java.io.File;
import java.util.ArrayList;

/**
 * Activity to check the availability of the files needed by the application.
 * 
 * 
 */
public class InitActivity extends CyneLorActivity {

	private static final String TAG = "InitActivity";

	private static final String WAKELOCK_KEY = "DOWNLOADING";

	/**
	 * Static, so one lock is shared by every instance of this activity and created only on the
	 * first run that needs it.
	 */
	private static PowerManager.WakeLock mWakeLock;

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.intro);
		Log.d(TAG, "Created");

		if (MapUtil.offlineMapExists(this) && IntroVideoUtil.introVideoExists(this) && PoiAudioUtil.audioExists(this, new ArrayList<>())) {
			Intent initMenuIntent = new Intent(getApplicationContext(), MenuActivity.class);
			startActivity(initMenuIntent);
			finish();
			// The return ends onCreate here. Without it the wake-lock and sync steps would still
			// run after finish().
			return;
		}

		if (mWakeLock == null) {
			PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
			mWakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, WAKELOCK_KEY);
		}

		File pathCheckDir = new File(CyneLorConstants.SDCARD_APP_PATH);
		boolean pathAlreadyDownloaded = pathCheckDir.exists();

		// The sync service is started only when the app folder does not exist yet, and the
		// database directory is created before it starts.
		if (!pathAlreadyDownloaded) {
			File dbdir = new File(DbConstants.DB_PATH);
			dbdir.mkdirs();
			Intent syncDbIntent = new Intent(this, SyncService.class);
			startService(syncDbIntent);
		}

		// The lock is released by its timeout after 600000 ms, which is ten minutes.
		mWakeLock.acquire(600000);

		Intent initMapIntent = new Intent(getApplicationContext(), InitMapActivity.class);
		startActivity(initMapIntent);
		finish();
	}

}
