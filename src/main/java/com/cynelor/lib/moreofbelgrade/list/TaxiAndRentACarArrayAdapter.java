/*
 * Fills the rows of a taxi and rent-a-car list: each row shows a drawable chosen by the item's
 * type and id, its name, phone and optional address in two asset fonts, and a button that dials
 * the phone. The String array passed to the constructor only sets how many rows there are; the
 * content comes from the item list set through setTaxiAndRentACar, matched by position. A row is
 * inflated and filled only when its drawable exists, and text widths and paddings follow the exact
 * screen width read at construction.
 */
package com.cynelor.lib.moreofbelgrade.list;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cynelor.lib.R;
import com.cynelor.lib.common.CyneLorConstants;
import com.cynelor.lib.moreofbelgrade.beans.TaxiOrRentACar;
import com.cynelor.lib.moreofbelgrade.common.MoreOfBelgradeConstants;

import java.util.ArrayList;
import java.util.List;

public class TaxiAndRentACarArrayAdapter extends ArrayAdapter<String> {

    /**
     * Starts empty, so before setTaxiAndRentACar runs every row is the blank view.
     */
    private List<TaxiOrRentACar> taxiAndRentACarList = new ArrayList<TaxiOrRentACar>();
	
	private final Activity activity;
	
	/**
	 * Read once in the constructor; widthPixels selects the width branch in getView.
	 */
	private DisplayMetrics dm;

    public TaxiAndRentACarArrayAdapter(Activity activity, String[] taxiAndRentACars) {

    	super(activity, R.layout.taxi_and_rent_a_car_list_item, taxiAndRentACars);
    	this.activity = activity;

        this.dm = new DisplayMetrics();
        this.activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
    }
    
    @Override
    public View getView(int position, View view, ViewGroup parent) {

        // Items without a matching image are shown as an empty view
        View taxiAndRentACarsListItemView = new View(activity);

        // Positions past the end of the item list also return the blank view.
        if (!taxiAndRentACarList.isEmpty() && position >= 0 && position < taxiAndRentACarList.size()) {

            final TaxiOrRentACar taxiOrRentACar = taxiAndRentACarList.get(position);

            int resId = 0;
            // Only an exact TAXI type uses the taxi_ prefix and every other type uses rent_a_car_,
            // so a taxi with id 7 looks up taxi_7.
            if (taxiOrRentACar.getType() == MoreOfBelgradeConstants.TaxiAndRentACar.TAXI) {

                resId = activity.getResources().getIdentifier(
                        MoreOfBelgradeConstants.TaxiAndRentACar.IDENTIFIER_TAXI + taxiOrRentACar.getId(), CyneLorConstants.Resources.DRAWABLE,
                        activity.getPackageName());
            } else {

                resId = activity.getResources().getIdentifier(
                        MoreOfBelgradeConstants.TaxiAndRentACar.IDENTIFIER_RENT_A_CAR + taxiOrRentACar.getId(), CyneLorConstants.Resources.DRAWABLE,
                        activity.getPackageName());
            }

            // getIdentifier returns 0 for an unknown name, so only items with a drawable get a
            // real row.
            if (resId > 0) {

                // Both fonts are loaded from assets each time a row is built.
                Typeface robotoRegular = Typeface.createFromAsset(activity.getAssets(), CyneLorConstants.Fonts.DIR + CyneLorConstants.PATH_SEPARATOR + CyneLorConstants.Fonts.ROBOTO_REGULAR);
                Typeface robotoMedium = Typeface.createFromAsset(activity.getAssets(), CyneLorConstants.Fonts.DIR + CyneLorConstants.PATH_SEPARATOR + CyneLorConstants.Fonts.ROBOTO_MEDIUM);

                LayoutInflater inflater = activity.getLayoutInflater();
                // The new row replaces the blank view; the recycled view argument is not reused.
                taxiAndRentACarsListItemView = inflater.inflate(R.layout.taxi_and_rent_a_car_list_item, null, true);

                ImageView taxiImage = (ImageView)taxiAndRentACarsListItemView.findViewById(R.id.taxiAndRentACarImage);
                taxiImage.setImageResource(resId);

                TextView taxiListItemName = (TextView)taxiAndRentACarsListItemView.findViewById(R.id.taxiAndRentACarName);
                taxiListItemName.setText(taxiOrRentACar.getName());
                taxiListItemName.setTypeface(robotoMedium);
                taxiListItemName.setPadding(0, 5, 10, 0);

                TextView taxiListItemPhone = (TextView)taxiAndRentACarsListItemView.findViewById(R.id.taxiAndRentACarPhone);
                taxiListItemPhone.setText(taxiOrRentACar.getPhone());
                taxiListItemPhone.setTypeface(robotoRegular);
                taxiListItemPhone.setPadding(0, 0, 10, 0);

                TextView taxiListItemAddress = (TextView)taxiAndRentACarsListItemView.findViewById(R.id.taxiAndRentACarAddress);
                // Only an exactly empty string counts as no address: the label text is cleared and
                // the address view is left without text, font or padding; a null address takes the
                // first branch.
                if (!"".equals(taxiOrRentACar.getAddress())) {

                    taxiListItemAddress.setText(taxiOrRentACar.getAddress());
                    taxiListItemAddress.setTypeface(robotoRegular);
                    taxiListItemAddress.setPadding(0, 0, 5, 0);
                } else {

                    TextView taxiAndRentACarAddressLabel =
                            (TextView)taxiAndRentACarsListItemView.findViewById(R.id.taxiAndRentACarAddressLabel);
                    taxiAndRentACarAddressLabel.setText("");
                }

                ImageView taxiCallButton = (ImageView)taxiAndRentACarsListItemView.findViewById(R.id.taxiAndRentACarCallButton);
                taxiCallButton.setClickable(true);
                // Copied into a final local so the click listener can read it.
                final String phone = taxiOrRentACar.getPhone();
                taxiCallButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        try {
                            // ACTION_CALL dials at once and needs the call phone permission; a
                            // failure to start is only printed.
                            activity.startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phone)));
                        } catch (Exception e) {

                            e.printStackTrace();
                        }
                    }
                });

                // Widths are matched exactly; 540 and 720 share values, and any unlisted width
                // falls to the last branch, which repeats the 480 values.
                if (dm.widthPixels == 540) {

                    taxiImage.setPadding(30, 10, 20, 10);
                    taxiListItemPhone.setWidth(205);
                    // The address width is set even when the address was empty and its text left
                    // unset.
                    taxiListItemAddress.setWidth(200);
                    // The call button gets 20 pixels of right padding here, against 10 at width
                    // 320 and 1 at 240.
                    taxiCallButton.setPadding(0, 3, 20, 0);
                } else if (dm.widthPixels == 720) {

                    taxiImage.setPadding(30, 10, 20, 10);
                    taxiListItemPhone.setWidth(205);
                    taxiListItemAddress.setWidth(200);
                    taxiCallButton.setPadding(0, 3, 20, 0);
                } else if (dm.widthPixels == 480) {

                    taxiImage.setPadding(30, 10, 20, 10);
                    taxiListItemPhone.setWidth(165);
                    taxiListItemAddress.setWidth(160);
                    taxiCallButton.setPadding(0, 3, 20, 0);
                } else if (dm.widthPixels == 320) {

                    taxiImage.setPadding(25, 10, 20, 10);
                    taxiListItemPhone.setWidth(105);
                    taxiListItemAddress.setWidth(100);
                    taxiCallButton.setPadding(0, 3, 10, 0);
                } else if (dm.widthPixels == 240) {

                    taxiImage.setPadding(20, 10, 15, 10);
                    taxiListItemPhone.setWidth(75);
                    taxiListItemAddress.setWidth(68);
                    taxiCallButton.setPadding(0, 3, 1, 0);
                } else {

                    taxiImage.setPadding(30, 10, 20, 10);
                    taxiListItemPhone.setWidth(165);
                    taxiListItemAddress.setWidth(160);
                    taxiCallButton.setPadding(0, 3, 20, 0);
                }
            }
        }

        return taxiAndRentACarsListItemView;
    }

    /**
     * Keeps the given list itself and does not refresh the list view, so rows change only on the
     * next getView.
     */
    public void setTaxiAndRentACar(List<TaxiOrRentACar> taxiAndRentACarList) {

        this.taxiAndRentACarList = taxiAndRentACarList;
    }
}
