/*
 * Shows the static potions layout, and back returns to the hangover menu instead of the previous
 * screen.
 */
package com.cynelor.lib.activities;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.cynelor.lib.R;
import com.cynelor.lib.menu.common.MenuConstants;

public class PotionsActivity extends CyneLorActivity {

    private static final String TAG = "PotionsActivity";

    @Override
    public void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);

	setContentView(R.layout.potions);
	Log.d(TAG, "Created");
    }

    @Override
    public void onBackPressed() {
	Bundle paramsBundle = new Bundle();
	paramsBundle.putInt(MenuConstants.PARAM_BACK_MENU_ID, new Integer(MenuConstants.HANGOVER_MENU_ID));

	Intent menuIntent = new Intent(this, MenuActivity.class);
	menuIntent.putExtras(paramsBundle);
	startActivity(menuIntent);
	finish();
    }

}
