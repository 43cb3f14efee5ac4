/*
 * Shows a static how-to-use layout. Pressing back opens the menu screen with the info menu id and
 * finishes this activity, so it does not stay in the back stack.
 */
package com.cynelor.lib.activities;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.cynelor.lib.R;
import com.cynelor.lib.menu.common.MenuConstants;

/**
 * How to use screen.
 *
 */
public class HowToUseActivity extends CyneLorActivity {

	private static final String TAG = "HowToUseActivity";

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.how_to_use);
		Log.d(TAG, "Created");
	}

	@Override
	public void onBackPressed() {
		// Back always leads to the menu screen with this menu id, whatever screen opened this one.
		Bundle paramsBundle = new Bundle();
		paramsBundle.putInt(MenuConstants.PARAM_BACK_MENU_ID, new Integer(MenuConstants.INFO_MENU_ID));
		Intent menuIntent = new Intent(this, MenuActivity.class);
		menuIntent.putExtras(paramsBundle);
		startActivity(menuIntent);
		finish();
	}

}
