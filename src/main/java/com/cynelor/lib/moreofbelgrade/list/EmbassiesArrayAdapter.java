/*
 * Fills the rows of an embassy list: each row shows a drawable named from the embassy's ISO code,
 * its name, phone and address in two asset fonts, and a button that dials the phone. The String
 * array given to the constructor only sets how many rows the list asks for; the row content comes
 * from the Embassy list set through setEmbassies, matched by position. Text widths and paddings
 * follow the exact screen width read at construction.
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
import com.cynelor.lib.moreofbelgrade.beans.Embassy;
import com.cynelor.lib.moreofbelgrade.common.MoreOfBelgradeConstants;

import java.util.ArrayList;
import java.util.List;

public class EmbassiesArrayAdapter extends ArrayAdapter<String> {

    /**
     * Starts empty, so until setEmbassies runs every row is returned unfilled.
     */
    private List<Embassy> embassies = new ArrayList<Embassy>();
	
	private final Activity activity;
	
	/**
	 * Read once in the constructor; only widthPixels is used, to pick the layout branch in
	 * getView.
	 */
	private DisplayMetrics dm;

    public EmbassiesArrayAdapter(Activity activity, String[] embassies) {
    	super(activity, R.layout.embassies_list_item, embassies);
    	this.activity = activity;

        this.dm = new DisplayMetrics();
        this.activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
    }
    
    @Override
    public View getView(int position, View view, ViewGroup parent) {
        LayoutInflater inflater = activity.getLayoutInflater();
        // The recycled view argument is not reused; every call inflates a new row.
        View embassiesListItemView = inflater.inflate(R.layout.embassies_list_item, null, true);

        // Positions past the end of the Embassy list, such as when the String array is longer,
        // return the inflated layout with no data filled in.
        if (!embassies.isEmpty() && position >= 0 && position < embassies.size()) {

            final Embassy embassy = embassies.get(position);

            ImageView embassyImage = (ImageView)embassiesListItemView.findViewById(R.id.embassyImage);
            // The drawable name is the prefix plus the lower-cased ISO code, so code DE gives
            // embassy_de.
            embassyImage.setImageResource(
                    (activity.getResources().getIdentifier(
                            MoreOfBelgradeConstants.Embassies.IDENTIFIER_EMBASSY_IMAGE + embassy.getIsoCode().toLowerCase(),
                            CyneLorConstants.Resources.DRAWABLE, activity.getPackageName())));
            // Every width branch below sets this padding again, so those values win.
            embassyImage.setPadding(30, 10, 20, 10);

            // Both fonts are loaded from assets on each getView call.
            Typeface robotoRegular = Typeface.createFromAsset(activity.getAssets(), CyneLorConstants.Fonts.DIR + CyneLorConstants.PATH_SEPARATOR + CyneLorConstants.Fonts.ROBOTO_REGULAR);
            Typeface robotoMedium = Typeface.createFromAsset(activity.getAssets(), CyneLorConstants.Fonts.DIR + CyneLorConstants.PATH_SEPARATOR + CyneLorConstants.Fonts.ROBOTO_MEDIUM);

            TextView embassyListItemName = (TextView)embassiesListItemView.findViewById(R.id.embassyName);
            embassyListItemName.setText(embassy.getName());
            embassyListItemName.setTypeface(robotoMedium);
            embassyListItemName.setPadding(0, 5, 10, 0);

            TextView embassyListItemPhone = (TextView)embassiesListItemView.findViewById(R.id.embassyPhone);
            embassyListItemPhone.setText(embassy.getPhone());
            embassyListItemPhone.setTypeface(robotoRegular);
            embassyListItemPhone.setPadding(0, 0, 10, 0);

            TextView embassyListItemAddress = (TextView)embassiesListItemView.findViewById(R.id.embassyAddress);
            embassyListItemAddress.setText(embassy.getAddress());
            embassyListItemAddress.setTypeface(robotoRegular);
            embassyListItemAddress.setPadding(0, 0, 10, 0);

            ImageView embassyCallButton = (ImageView)embassiesListItemView.findViewById(R.id.embassyCallButton);
            embassyCallButton.setClickable(true);
            // Copied into a final local so the click listener can read it.
            final String phone = embassy.getPhone();
            embassyCallButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    try {
                        // ACTION_CALL places the call directly and needs the call phone
                        // permission; if starting it throws, the trace is printed and nothing else
                        // happens.
                        activity.startActivity(new Intent(Intent.ACTION_CALL, Uri.parse(
                                "tel:" + phone)));
                    } catch (Exception e) {

                        e.printStackTrace();
                    }
                }
            });

            // Widths are matched exactly: 540 and 720 share one set of values, and any unlisted
            // width falls to the last branch, which repeats the 480 values.
            if (dm.widthPixels == 540) {

                embassyImage.setPadding(30, 10, 20, 10);
                embassyListItemPhone.setWidth(205);
                embassyListItemAddress.setWidth(200);
                embassyCallButton.setPadding(0, 3, 10, 0);
            } else if (dm.widthPixels == 720) {

                embassyImage.setPadding(30, 10, 20, 10);
                embassyListItemPhone.setWidth(205);
                embassyListItemAddress.setWidth(200);
                embassyCallButton.setPadding(0, 3, 10, 0);
            } else if (dm.widthPixels == 480) {

                embassyImage.setPadding(30, 10, 20, 10);
                embassyListItemPhone.setWidth(165);
                embassyListItemAddress.setWidth(160);
                embassyCallButton.setPadding(0, 3, 10, 0);
            } else if (dm.widthPixels == 320) {

                // Smaller screens shrink the text boxes, for example 105 and 100 pixels at width
                // 320 against 165 and 160 at 480.
                embassyImage.setPadding(25, 10, 20, 10);
                embassyListItemPhone.setWidth(105);
                embassyListItemAddress.setWidth(100);
                embassyCallButton.setPadding(0, 3, 5, 0);
            } else if (dm.widthPixels == 240) {

                embassyImage.setPadding(20, 10, 15, 10);
                embassyListItemPhone.setWidth(75);
                embassyListItemAddress.setWidth(68);
                embassyCallButton.setPadding(0, 3, 1, 0);
            } else {

                embassyImage.setPadding(30, 10, 20, 10);
                embassyListItemPhone.setWidth(165);
                embassyListItemAddress.setWidth(160);
                embassyCallButton.setPadding(0, 3, 10, 0);
            }
        }

        return embassiesListItemView;
    }

    /**
     * Keeps the given list itself and does not refresh the list view, so rows change only on the
     * next getView.
     */
    public void setEmbassies(List<Embassy> embassies) {

        this.embassies = embassies;
    }
}
