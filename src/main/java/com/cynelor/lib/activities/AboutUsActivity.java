/*
 * Shows a fixed about screen from its layout. Back does not return to the previous screen: it
 * opens the menu activity on the info menu and closes this one.
 */
package com.cynelor.lib.activities;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.cynelor.lib.R;
import com.cynelor.lib.menu.common.MenuConstants;

public class AboutUsActivity extends CyneLorActivity {

    private static final String TAG = "AboutUsActivity";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.about_us);
        Log.d(TAG, "Created");
    }
    
	@Override
	public void onBackPressed() {
		// A fresh MenuActivity is started with the info menu id as its back-menu extra. finish()
		// then drops this screen, so Back from the menu never lands here again.
		Intent menuIntent = new Intent(this, MenuActivity.class);
		Bundle paramsBundle = new Bundle();
		paramsBundle.putInt(MenuConstants.PARAM_BACK_MENU_ID, new Integer(MenuConstants.INFO_MENU_ID));
        menuIntent.putExtras(paramsBundle);
        Log.d(TAG, "Back to Info menu");
        startActivity(menuIntent);
        finish();
	}

}
