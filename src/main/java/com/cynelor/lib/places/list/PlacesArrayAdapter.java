/*
 * Builds the rows of the places list. Each row shows a place's thumbnail, name, category and
 * description, taken from the list given to setPlaces. The string array passed to the constructor
 * only sets how many rows the adapter reports. setPlaces must be called before any row is drawn,
 * because getView reads the list without a null check. setGroupId picks the text color, and the
 * thumbnail comes from a local file first, then from the web when internet mode and a network are
 * both available, and otherwise from a default drawable.
 */
package com.cynelor.lib.places.list;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cynelor.lib.R;
import com.cynelor.lib.common.CyneLorConstants;
import com.cynelor.lib.db.model.PlaceModel;
import com.cynelor.lib.images.utils.ImageUtil;
import com.cynelor.lib.menu.common.MenuConstants;
import com.cynelor.lib.places.utils.PlaceTypeUtil;

import java.io.File;
import java.util.List;

public class PlacesArrayAdapter extends ArrayAdapter<String> {
	
	private final Activity activity;
	/**
	 * Supplies every value shown in a row. Rows are matched to places by position.
	 */
	private List<PlaceModel> places;
	private int groupId;
	
	/**
	 * The strings only fix the row count through ArrayAdapter; getView never displays their
	 * values.
	 */
	public PlacesArrayAdapter(Activity activity, String[] strings) {
		
		super(activity, R.layout.places_list_item, strings);
		this.activity = activity;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		LayoutInflater inflater = activity.getLayoutInflater();
		// A new row is inflated on every call, and convertView is ignored.
		View rowView = inflater.inflate(R.layout.places_list_item, null, true);
		
		// Positions with no matching place return an empty row. For example, 5 strings and 3
		// places leave rows 3 and 4 blank.
		if (!places.isEmpty() && position >= 0 && position < places.size()) {
			
			PlaceModel place = places.get(position);
			Typeface robotoRegular = Typeface.createFromAsset(activity.getAssets(), CyneLorConstants.Fonts.DIR + CyneLorConstants.PATH_SEPARATOR + CyneLorConstants.Fonts.ROBOTO_REGULAR);
			
			// The array resource name is the MENU_IDS prefix followed by HANGOVER_MENU_ID, and its
			// int values are the group ids that get white text.
			int[] menuItemsIds = activity.getResources().getIntArray(activity.getResources().getIdentifier(MenuConstants.Identifier.MENU_IDS + MenuConstants.HANGOVER_MENU_ID, CyneLorConstants.Resources.ARRAY, activity.getPackageName()));
			int fontColor = Color.BLACK;
			
			// check for menu item ID and set color accordingly
			
			for (int i = 0; i < menuItemsIds.length; i++) {
				
				// Text is white if groupId equals any id in that array, and black otherwise.
				if (groupId == menuItemsIds[i]) {
					fontColor = Color.WHITE;
				}
			}
			
			ImageView placeImage = (ImageView) rowView.findViewById(R.id.place_list_item_img);
			Drawable defaultPlaceImage = this.activity.getResources().getDrawable(R.drawable.place_default_img);
			
			// set place image
				if (place.getImage() != null && !"".equals(place.getImage())) {
					
					// Attempt to load local thumb
					File imgFile = new  File(CyneLorConstants.SDCARD_APP_PATH + place.getImage().replace(".jpg", "_thumb.jpg"));
					
					// The thumbnail path replaces ".jpg" with "_thumb.jpg" under SDCARD_APP_PATH.
					// For example, "p/x.jpg" becomes SDCARD_APP_PATH + "p/x_thumb.jpg".
					if (imgFile.exists()) {
						
					    placeImage.setImageBitmap(BitmapFactory.decodeFile(CyneLorConstants.SDCARD_APP_PATH + place.getImage().replace(".jpg", "_thumb.jpg")));
					   
					} else {
						
						SharedPreferences sharedPrefs = activity.getSharedPreferences(CyneLorConstants.BG_PREFS_NAME, Context.MODE_PRIVATE);
						// Internet mode counts as off when the preference was never stored.
						boolean dataOverInternet = sharedPrefs.getBoolean(CyneLorConstants.PREF_INTERNET_MODE, false);
					  
						if (dataOverInternet) {
							
							ConnectivityManager connManager = ((ConnectivityManager) activity.getSystemService(Activity.CONNECTIVITY_SERVICE));
							NetworkInfo netInfo = connManager.getActiveNetworkInfo();
							
							// A null NetworkInfo means there is no active network.
							if (netInfo != null) {
								
								// Fetches the thumbnail at 90x90 in the background; the row shows it
								// when it arrives.
								ImageUtil.showImageFromWeb(placeImage, "http://guide-images.example" + place.getImage().replace(".jpg", "_thumb.jpg"), 90, 90);
								
							} else {
								
								// No thumb and no network - use default image
								placeImage.setImageDrawable(defaultPlaceImage);
							}
							
						} else {
							
							// No thumb - use default image
							placeImage.setImageDrawable(defaultPlaceImage);
						}
					}
					
				} else {
					
					// No thumb - use default image
					placeImage.setImageDrawable(defaultPlaceImage);
				}
				
				// The padding is applied whichever image branch ran.
				placeImage.setPadding(30, 10, 20, 10);
				
				
			// set place name
			TextView placeName = (TextView) rowView.findViewById(R.id.place_list_item_name);
			placeName.setText(place.getName());
			placeName.setTextColor(fontColor);
			placeName.setTypeface(null, android.graphics.Typeface.BOLD);
			placeName.setPadding(0, 10, 10, 0);
			
			// set place category
			TextView placeCategory = (TextView) rowView.findViewById(R.id.place_list_item_category);
			// The category title is looked up as a string resource name. It must exist, because
			// setText with id 0 throws Resources.NotFoundException.
			placeCategory.setText(activity.getResources().getIdentifier(PlaceTypeUtil.getTitle(place.getPlace_type()), CyneLorConstants.Resources.STRING, activity.getPackageName()));
			placeCategory.setTextColor(fontColor);
			placeCategory.setTypeface(robotoRegular);
			
			// set description
			TextView placeDescription = (TextView) rowView.findViewById(R.id.place_list_item_description);
			placeDescription.setText(place.getDescription());
			placeDescription.setTextColor(fontColor);
			placeDescription.setTypeface(robotoRegular);
		}
		
		return rowView;
	}
	
	public void setPlaces(List<PlaceModel> places) {
		
		this.places = places;
	}
	
	/**
	 * The group id only affects text color, and rows pick it up the next time they are drawn.
	 */
	public void setGroupId(int groupId) {
		
		this.groupId = groupId;
	}
}
