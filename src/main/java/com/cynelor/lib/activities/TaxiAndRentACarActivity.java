/*
 * Loads taxi and rent-a-car entries once in onCreate and shows their names in a list. The adapter
 * also receives the full entries. Back opens the menu given by MORE_OF_BELGRADE_MENU_ID.
 */
package com.cynelor.lib.activities;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.ListView;

import com.cynelor.lib.R;
import com.cynelor.lib.menu.common.MenuConstants;
import com.cynelor.lib.moreofbelgrade.beans.TaxiOrRentACar;
import com.cynelor.lib.moreofbelgrade.list.TaxiAndRentACarArrayAdapter;
import com.cynelor.lib.moreofbelgrade.utils.TaxiAndRentACarUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class TaxiAndRentACarActivity extends CyneLorActivity {

    private static final String TAG = "TaxiAndRentACarActivity";

    @Override
    public void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);

	setContentView(R.layout.taxi_and_rent_a_car);
	Log.d(TAG, "Created");

	ListView taxiAndRentACarListView = (ListView) findViewById(R.id.taxiAndRentACarList);

	// Starts empty, so a failed load, which only prints the IOException, still leaves a list to
	// show.
	List<TaxiOrRentACar> taxiAndRentACarList = new ArrayList<>();
	try {
	    taxiAndRentACarList = TaxiAndRentACarUtil.loadTaxiAndRentACar(this);
	} catch (IOException e) {
	    e.printStackTrace();
	}

	// Names are copied in list order, so adapter position i matches entry i.
	String[] taxiOrRentACarNames = new String[taxiAndRentACarList.size()];
	if (!taxiAndRentACarList.isEmpty()) {
	    int i = 0;
	    for (TaxiOrRentACar taxiOrRentACar : taxiAndRentACarList) {
		taxiOrRentACarNames[i++] = taxiOrRentACar.getName();
	    }
	} else {
	    // With no entries the adapter gets one empty name, so it has one row while the entry list
	    // it receives stays empty.
	    taxiOrRentACarNames = new String[] { "" };
	}
	TaxiAndRentACarArrayAdapter taxiAndRentACarArrayAdapter = new TaxiAndRentACarArrayAdapter(
		this, taxiOrRentACarNames);
	taxiAndRentACarArrayAdapter.setTaxiAndRentACar(taxiAndRentACarList);
	taxiAndRentACarListView.setAdapter(taxiAndRentACarArrayAdapter);
    }

    @Override
    public void onBackPressed() {
	// Back goes to that menu and finishes this screen, instead of returning to the previous one.
	Bundle paramsBundle = new Bundle();
	paramsBundle.putInt(MenuConstants.PARAM_BACK_MENU_ID, new Integer(MenuConstants.MORE_OF_BELGRADE_MENU_ID));

	Intent menuIntent = new Intent(this, MenuActivity.class);
	menuIntent.putExtras(paramsBundle);
	startActivity(menuIntent);
	finish();
    }

}
