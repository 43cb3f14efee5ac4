/*
 * Every screen of the app extends this activity to share one options menu, and the three items are
 * handled here. Home starts MenuActivity with the home menu id and finishes the current screen.
 * Internet mode and sync share one state: the boolean internet-mode preference in the app's
 * private preferences, which the dialog writes and sync reads. When that preference has never been
 * written it reads as false, so the app starts out offline and sync refuses to run.
 */
package com.cynelor.lib.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import com.cynelor.lib.R;
import com.cynelor.lib.common.CyneLorConstants;
import com.cynelor.lib.menu.common.MenuConstants;
import com.cynelor.lib.services.SyncService;

/**
 * Base of every screen of the app, with the options menu they share: home, internet mode and sync.
 */
public class CyneLorActivity extends Activity {

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returning true is what makes the inflated menu appear.
		getMenuInflater().inflate(R.menu.menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.androidMenuHome:
			Intent homeIntent = new Intent(this, MenuActivity.class);
			// The home menu id constant is a string, so it is parsed to an int before it goes in
			// as the back-menu extra.
			homeIntent.putExtra(MenuConstants.PARAM_BACK_MENU_ID, Integer.parseInt(MenuConstants.HOME_MENU_ID));
			startActivity(homeIntent);
			// Finishing means Back from the home menu does not return to this screen.
			finish();
			return true;
		case R.id.androidMenuInternetMode:
			chooseInternetMode();
			return true;
		case R.id.androidMenuSync:
			sync();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	private SharedPreferences getCyneLorPreferences() {
		return getSharedPreferences(CyneLorConstants.BG_PREFS_NAME, Context.MODE_PRIVATE);
	}

	/**
	 * Online (0) or Offline (1), saved as the InternetMode preference that the screens read.
	 */
	private void chooseInternetMode() {
		// The preference defaults to false, so with nothing saved the dialog preselects Offline.
		boolean online = getCyneLorPreferences().getBoolean(CyneLorConstants.PREF_INTERNET_MODE, false);
		CharSequence[] modes = new CharSequence[] { getText(R.string.Online), getText(R.string.Offline) };
		new AlertDialog.Builder(this)
				.setTitle(R.string.chooseIntenetMode)
				.setSingleChoiceItems(modes, online ? 0 : 1, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Index 0 stores true (online) and index 1 stores false. commit writes
						// synchronously, so sync sees the choice at once.
						getCyneLorPreferences().edit().putBoolean(CyneLorConstants.PREF_INTERNET_MODE, which == 0).commit();
						dialog.dismiss();
					}
				})
				.show();
	}

	/**
	 * Starts the sync only when the app is online and a network is active.
	 */
	private void sync() {
		// Both checks must pass before the service starts: offline mode is tested before the
		// network state, so an offline user sees only the offline notice.
		if (!getCyneLorPreferences().getBoolean(CyneLorConstants.PREF_INTERNET_MODE, false)) {
			Toast.makeText(this, R.string.notificationOfflineMode, Toast.LENGTH_LONG).show();
		} else if (((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo() == null) {
			Toast.makeText(this, R.string.notificationInternetNotAvailable, Toast.LENGTH_LONG).show();
		} else {
			// With the preference on and a network active, the only step is starting SyncService.
			startService(new Intent(this, SyncService.class));
		}
	}
}
