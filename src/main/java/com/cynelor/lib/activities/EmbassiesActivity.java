/*
 * Builds the embassies screen: onCreate loads the embassy list through EmbassiesUtil, collects
 * each embassy's ISO code into a string array, and binds an EmbassiesArrayAdapter holding both the
 * array and the full list to the layout's ListView. Pressing back opens the menu screen with the
 * more-of-Belgrade menu id and finishes this activity.
 */
package com.cynelor.lib.activities;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.widget.ListView;
import android.widget.TextView;

import com.cynelor.lib.R;
import com.cynelor.lib.common.CyneLorConstants;
import com.cynelor.lib.menu.common.MenuConstants;
import com.cynelor.lib.moreofbelgrade.beans.Embassy;
import com.cynelor.lib.moreofbelgrade.list.EmbassiesArrayAdapter;
import com.cynelor.lib.moreofbelgrade.utils.EmbassiesUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Embassies screen.
 *
 */
public class EmbassiesActivity extends CyneLorActivity {

	private static final String TAG = "EmbassiesActivity";

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.embassies);
		Log.d(TAG, "Created");

		// The font path is built from the assets fonts directory, the path separator constant and
		// the font file name.
		Typeface lexiaTypeAdTf = Typeface.createFromAsset(getAssets(), CyneLorConstants.Fonts.DIR + CyneLorConstants.PATH_SEPARATOR + CyneLorConstants.Fonts.LEXIA_TYPE_AD);

		// embassies label
		TextView embassiesLabel = (TextView) findViewById(R.id.embassiesLabel);
		embassiesLabel.setTypeface(lexiaTypeAdTf);
		embassiesLabel.setPadding(0, 20, 0, 20);

		// embassies list
		ListView embassiesList = (ListView) findViewById(R.id.embassiesList);

		// we load all embassies
		List<Embassy> embassies = new ArrayList<Embassy>();
		// A failed load is only printed, so the screen goes on with the initial empty list rather
		// than closing.
		try {
			embassies = EmbassiesUtil.loadEmbassies(this);
		} catch (IOException e) {
			e.printStackTrace();
		}

		// we extract the ISO codes of the embassies
		String[] embassiesNames = new String[embassies.size()];
		if (!embassies.isEmpty()) {
			int index = 0;
			for (Embassy embassy : embassies) {
				embassiesNames[index++] = embassy.getIsoCode();
			}
		} else {
			// With no embassies the adapter still gets a one-element array holding an empty
			// string, so the names array is never zero-length.
			embassiesNames = new String[] { "" };
		}

		// adapter init
		EmbassiesArrayAdapter embassyArrayAdapter = new EmbassiesArrayAdapter(this, embassiesNames);
		// The adapter gets the Embassy objects apart from the codes. The two stay index-aligned
		// because the codes were filled in list order, so position 2 in the array is the code of
		// the third embassy.
		embassyArrayAdapter.setEmbassies(embassies);

		// adapter fulfillment
		embassiesList.setAdapter(embassyArrayAdapter);

	}

	@Override
	public void onBackPressed() {
		Bundle paramsBundle = new Bundle();
		// Back always leads to the menu screen with this menu id, whatever screen opened this one.
		paramsBundle.putInt(MenuConstants.PARAM_BACK_MENU_ID, new Integer(MenuConstants.MORE_OF_BELGRADE_MENU_ID));
		Intent menuIntent = new Intent(this, MenuActivity.class);
		menuIntent.putExtras(paramsBundle);
		startActivity(menuIntent);
		finish();
	}

}
