/*
 * Shows a tree of image menus where a menu's parent id is its own id without the last digit.
 * onCreate picks the starting menu from the back-menu extra, or 0 for the root. addMenuImages
 * rebuilds the header and item images from resources named after that id, and onBackPressed climbs
 * to the parent. Each item click looks up an action code in a raw properties file and either opens
 * a submenu in place or starts another activity with the current menu id and finishes this one.
 * The current and back fields hold the navigation state, and one MediaPlayer plays the click sound
 * until onDestroy releases it.
 */
package com.cynelor.lib.activities;

import android.content.Intent;
import android.content.res.Resources;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.cynelor.lib.R;
import com.cynelor.lib.common.CyneLorConstants;
import com.cynelor.lib.map.common.MapConstants;
import com.cynelor.lib.menu.common.MenuConstants;
import com.cynelor.lib.places.common.PlacesConstants;
import com.cynelor.lib.pois.common.POIConstants;

import java.io.IOException;
import java.util.Properties;

public class MenuActivity extends CyneLorActivity {
	
	private static final String TAG = "MenuActivity";
	/**
	 * Id of the menu now on screen; it is sent as the back-menu id to started activities and
	 * checked by onBackPressed.
	 */
	private int current = 0;
	/**
	 * Parent of current, derived in addMenuImages; it keeps its old value when the root menu 0 is
	 * shown.
	 */
	private int back = 0;
	/**
	 * Click sound shared by item clicks and the back key; created in onCreate and released in
	 * onDestroy.
	 */
	private MediaPlayer menuClickPlayer;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.menu);
        
        Log.d(TAG, "Created");
        
        menuClickPlayer = MediaPlayer.create(this, R.raw.klik6);
        
        Bundle paramsBundle = this.getIntent().getExtras();
                
        // With no extras, or extras lacking the back-menu key, the root menu 0 is shown.
        if(paramsBundle != null) {
        	if(paramsBundle.containsKey(MenuConstants.PARAM_BACK_MENU_ID)) {
        		addMenuImages(paramsBundle.getInt(MenuConstants.PARAM_BACK_MENU_ID));
        	}
        	else {
        		addMenuImages(0);
        	}
        }
        else {
        	addMenuImages(0);
        }
    }
    
    @Override
    public void onDestroy() {
    	super.onDestroy();
    	// Releasing here means no click may play after destruction.
    	menuClickPlayer.release();
    }
    
    /**
     * Shows menu as the current menu, rebuilding the header and item list; item clicks call back
     * into this method to move between menus.
     */
    public void addMenuImages(int menu) {
    	current = menu;
    	
    	// For example, menu 143 gives back 14, and menu 5 gives back 0.
    	if(menu != 0) {
    		String menuStr = Integer.toString(menu);
    		
    		// parent menu id is the current id without its last digit
    		if(menuStr.length() > 1) 
    			back = new Integer(menuStr.substring(0, menuStr.length() - 1));
    		else
    			back = 0;
    	}
    	
		ImageView headerImage = (ImageView) findViewById(R.id.menuHeader);
		// The header drawable is found by name, the header prefix followed by the menu id.
		headerImage.setImageResource(getResources().getIdentifier(MenuConstants.Identifier.MENU_HEADER + menu, CyneLorConstants.Resources.DRAWABLE, getPackageName()));
    	
    	LinearLayout linearLayout = (LinearLayout) findViewById(R.id.menuImagesStack);
		// Cleared first so that moving to another menu replaces the item images instead of
		// appending to them.
		linearLayout.removeAllViews(); 
		
		// The hangover menu gets its own background, footer and header, applied before its items
		// are added.
		if(menu == (new Integer(MenuConstants.HANGOVER_MENU_ID)).intValue()) {
			updateHangoverDesign(true);
		}
		
		// actions maps each item id to an action code; menuItemTopPaddings maps each item id to
		// its top padding in pixels.
		final Properties actions = new Properties();
		final Properties menuItemTopPaddings = new Properties();
		
	    try {
			actions.load(getResources().openRawResource(R.raw.action)); 
			
			DisplayMetrics dm = new DisplayMetrics();
		    this.getWindowManager().getDefaultDisplay().getMetrics(dm);
		    
		    // The padding file is chosen by exact screen width in pixels: 540 and 720 share one
		    // file, and any width not listed falls back to the same file as 480.
		    if(dm.widthPixels == 540 || dm.widthPixels == 720) {
		    	linearLayout.setPadding(0, 20, 0, 0);
		        menuItemTopPaddings.load(getResources().openRawResource(R.raw.menu_item_top_paddings_h960));
		    }
		    else if(dm.widthPixels == 480) {
		    	linearLayout.setPadding(0, 20, 0, 0);
		    	menuItemTopPaddings.load(getResources().openRawResource(R.raw.menu_item_top_paddings_h800));
		    }
		    else if(dm.widthPixels == 320) {
		    	linearLayout.setPadding(0, 20, 0, 0);
		        menuItemTopPaddings.load(getResources().openRawResource(R.raw.menu_item_top_paddings_h480));
		    }
		    else if(dm.widthPixels == 240) {
		    	linearLayout.setPadding(0, 10, 0, 0);
		        menuItemTopPaddings.load(getResources().openRawResource(R.raw.menu_item_top_paddings_h320));
		    }
		    else {
		    	menuItemTopPaddings.load(getResources().openRawResource(R.raw.menu_item_top_paddings_h800));
		    }
		} catch (IOException e) {
			e.printStackTrace();
		} 
		    
		Resources res = getResources();
		
		// Item ids for this menu come from an integer array resource named after the menu id.
		int [] menuItemIds = res.getIntArray(res.getIdentifier(MenuConstants.Identifier.MENU_IDS + menu, CyneLorConstants.Resources.ARRAY, getPackageName()));
		
		for(final int menuItemId : menuItemIds) {
			ImageView menuItemImage = new ImageView(this);
			// The item id is stored as the view id so the shared click handler can tell which item
			// was pressed.
			menuItemImage.setId(menuItemId);
			menuItemImage.setImageResource(res.getIdentifier(MenuConstants.Identifier.MENU_ITEM + menuItemId, CyneLorConstants.Resources.DRAWABLE, getPackageName()));
			menuItemImage.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			// Every item id needs an entry in the padding file, or parseInt receives null and
			// throws.
			menuItemImage.setPadding(0, Integer.parseInt(menuItemTopPaddings.getProperty(String.valueOf(menuItemId))), 0, 0);
			menuItemImage.setClickable(true);
			
			menuItemImage.setOnClickListener(new View.OnClickListener() { 
				@Override
				public void onClick(View v) {
					menuClickPlayer.start();
					
					int clickedMenuItemImageId = v.getId();
					// Every item id also needs an action entry; a missing key leaves a null string
					// that the Integer constructor rejects.
					Integer action = new Integer(actions.getProperty(String.valueOf(clickedMenuItemImageId))); 

					Bundle paramsBundle = new Bundle();
			    	// The current menu id goes under the same key onCreate reads to choose which
			    	// menu to show.
			    	paramsBundle.putInt(MenuConstants.PARAM_BACK_MENU_ID, current);
			    	
			    	switch(action) {
						// A submenu opens in this activity, so there is no new activity and no
						// finish call.
						case MenuConstants.ACTION_NEXT_MENU: {
							if(MenuConstants.HANGOVER_MENU_ID.equals(String.valueOf(clickedMenuItemImageId))) {
								updateHangoverDesign(true);
							
								addMenuImages(Integer.parseInt(MenuConstants.HANGOVER_MENU_ID));
							}
							else {
								ImageView headerImage = (ImageView) findViewById(R.id.menuHeader);
								headerImage.setImageResource(getResources().getIdentifier(MenuConstants.Identifier.MENU_HEADER + clickedMenuItemImageId, CyneLorConstants.Resources.DRAWABLE, getPackageName()));
		
								addMenuImages(new Integer(clickedMenuItemImageId)); 
							}
							break;
						}
						case MenuConstants.ACTION_OPEN_POIS: {
							// Items 11, 12 and 31 add a tour type; any other item starts
							// POIActivity without one.
							switch(clickedMenuItemImageId) {
								case 11: {
									paramsBundle.putInt(POIConstants.PARAM_TOUR, POIConstants.Type.TOUR_FIST_DAY);
									break;
								}
								case 12: {
									paramsBundle.putInt(POIConstants.PARAM_TOUR, POIConstants.Type.TOUR_SECOND_DAY);
									break;
								}
								case 31: {
									paramsBundle.putInt(POIConstants.PARAM_TOUR, POIConstants.Type.WIFI);
									break;
								}
							}
							
							Intent poiIntent = new Intent(v.getContext(), POIActivity.class);
							poiIntent.putExtras(paramsBundle);
							startActivity(poiIntent);
							
							finish();

							break;
						}
						case MenuConstants.ACTION_OPEN_PLACES: {
							// menuItemId is the captured loop value, equal to the clicked view id,
							// passed as a string group id.
							paramsBundle.putString(PlacesConstants.PARAM_GROUP_ID, String.valueOf(menuItemId));
							
							Intent placesIntent = new Intent(v.getContext(), PlacesActivity.class);
							placesIntent.putExtras(paramsBundle);
							startActivity(placesIntent);
							
							finish();

							break;
						}
						case MenuConstants.ACTION_MAP: {
							Intent mapIntent = new Intent(v.getContext(), MapActivity.class);

							// The map type follows the clicked item: two specific menu ids pick
							// their own map, all others get the plain map.
							if(MenuConstants.ART_AND_CULTURE_MENU_ID.equals(String.valueOf(clickedMenuItemImageId))) {
								paramsBundle.putInt(MapConstants.PARAM_MAP_TYPE, MapConstants.MAP_ART_AND_MUSEUMS);
							}
							else if(MenuConstants.WIFI_MENU_ID.equals(String.valueOf(clickedMenuItemImageId))) {
								paramsBundle.putInt(MapConstants.PARAM_MAP_TYPE, MapConstants.MAP_WIFI);
							}
							else {
								paramsBundle.putInt(MapConstants.PARAM_MAP_TYPE, MapConstants.MAP_PLAIN);
							}
								
							mapIntent.putExtras(paramsBundle);
							startActivity(mapIntent);

							finish();

							break;
						}
						case MenuConstants.ACTION_EMERGENCY: {
							Intent infoIntent = new Intent(v.getContext(), EmergencyActivity.class);
							infoIntent.putExtras(paramsBundle);
							startActivity(infoIntent);
							
							finish();
							
							break;
						}
						case MenuConstants.ACTION_EMBASSIES: {
							Intent infoIntent = new Intent(v.getContext(), EmbassiesActivity.class);
							infoIntent.putExtras(paramsBundle);
							startActivity(infoIntent);
							
							finish();
							
							break;
						}
						case MenuConstants.ACTION_TAXI_AND_RENT_A_CAR: {
							Intent infoIntent = new Intent(v.getContext(), TaxiAndRentACarActivity.class);
							infoIntent.putExtras(paramsBundle);
							startActivity(infoIntent);
							
							finish();
							
							break;
						}
						case MenuConstants.ACTION_HOW_TO_USE: {
							startActivity(new Intent(v.getContext(), HowToUseActivity.class));
							
							finish();
							
							break;
						}
						case MenuConstants.ACTION_ABOUT_US: {
							startActivity(new Intent(v.getContext(), AboutUsActivity.class));
							
							finish();
							
							break;
						}
						case MenuConstants.ACTION_POTIONS: {
							startActivity(new Intent(v.getContext(), PotionsActivity.class));
							
							finish();
							
							break;
						}
						// An action code with no case only shows a toast and leaves the menu as it
						// is.
						default: {
							Toast.makeText(v.getContext(), "Do nothing.", Toast.LENGTH_LONG).show();
						}
					}
				}
		    });
			
			linearLayout.addView(menuItemImage);
		}
    }
    
    /**
     * Sets a fixed header image in both modes; hangover picks the hangover background and footer,
     * false restores the normal ones.
     */
    public void updateHangoverDesign(boolean hangover) {
    	ImageView headerImage = (ImageView) findViewById(R.id.menuHeader);
		headerImage.setImageResource(R.drawable.menu_header_143);
		
		LinearLayout menu = (LinearLayout) findViewById(R.id.menu);
		menu.setBackgroundDrawable(getResources().getDrawable(hangover? R.drawable.background_hangover:R.drawable.background));
		
		ImageView footerImage = (ImageView) findViewById(R.id.menuFooter);
		footerImage.setImageResource(hangover? R.drawable.menu_footer_hangover:R.drawable.menu_footer);
    }
    
    @Override
    public void onBackPressed() {
    	// Leaving the hangover or info menu restores the normal design; at the root menu the back
    	// key ends the whole process instead of navigating.
    	menuClickPlayer.start();
    	
    	if(current == Integer.parseInt(MenuConstants.HANGOVER_MENU_ID))
    		updateHangoverDesign(false);
    	else if(current == Integer.parseInt(MenuConstants.INFO_MENU_ID))
    		updateHangoverDesign(false);
    	else if(current == 0)
    		android.os.Process.killProcess(android.os.Process.myPid());
    	
    	ImageView headerImage = (ImageView) findViewById(R.id.menuHeader);
    	// The parent menu is shown through the same path used for forward navigation, which also
    	// recomputes back from it.
    	headerImage.setImageResource(getResources().getIdentifier(MenuConstants.Identifier.MENU_HEADER + back, CyneLorConstants.Resources.DRAWABLE, getPackageName()));

    	addMenuImages(back);
    }

}
