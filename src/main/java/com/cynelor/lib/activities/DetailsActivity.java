/*
 * Shows the details of one place. onCreate copies the navigation extras into fields, loads the
 * place record by id, fills and sizes the text views, and builds a slide menu with call, map,
 * photo and Facebook buttons that a toggle button shows or hides. The navigation fields are passed
 * on to MapActivity or back to PlacesActivity, so the next screen can restore where the user came
 * from. Padding and text sizes are picked by exact screen width in pixels, with a fallback for
 * other widths. A photo comes from a bundled drawable, a file on external storage, or the web.
 */
package com.cynelor.lib.activities;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cynelor.lib.R;
import com.cynelor.lib.common.CyneLorConstants;
import com.cynelor.lib.db.common.DbConstants;
import com.cynelor.lib.db.dao.DaoFactory;
import com.cynelor.lib.db.model.PlaceModel;
import com.cynelor.lib.images.utils.ImageUtil;
import com.cynelor.lib.map.common.MapConstants;
import com.cynelor.lib.menu.common.MenuConstants;
import com.cynelor.lib.places.common.PlacesConstants;
import com.cynelor.lib.places.utils.PlaceTextsUtil;
import com.cynelor.lib.places.utils.PlaceTypeUtil;
import com.cynelor.lib.places.utils.PlaceWorkingTimeUtil;
import com.cynelor.lib.pois.common.POIConstants;
import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.Facebook.DialogListener;
import com.facebook.android.FacebookError;

import java.io.File;

public class DetailsActivity extends CyneLorActivity {

    private static final String TAG = "DetailsActivity";
    /**
     * Navigation state copied from optional intent extras. The Integer fields stay null when their
     * key is absent, which lets openMap and onBackPressed forward only what was actually passed.
     */
    private Integer backMenuId;
    private Integer backTour;
	private String groupId;
	private String placeId;
	private Integer placeView;
	/**
	 * The map zoom and centre stay 0 when not passed. onBackPressed treats 0 as "absent", but
	 * openMap forwards them whatever their value.
	 */
	private int placeMapZoom;
	private double placeMapLatitude;
	private double placeMapLongitude;
	
	/**
	 * These button rows are built in code by initSlideMenu, not in the layout. showSlideMenu
	 * attaches them to slideMenu and detaches them again.
	 */
	private LinearLayout callAndMapButtons;
	private LinearLayout photoAndFacebookButtons;
	private LinearLayout slideMenu;
	private ImageView callButton;
	private ImageView mapButton;	
	private ImageView photoButton;
	private ImageView facebookButton;
	
	/**
	 * Replaced by the record loaded in loadDetails, which initDetailsView, openMap, makeCall and
	 * showAPhoto all read.
	 */
	private PlaceModel details = new PlaceModel();
	/**
	 * True while the two button rows are children of slideMenu. showSlideMenu flips it on each
	 * tap, which keeps the adds and removes in step.
	 */
	private boolean isSlideMenuShown = false;
	
	/**
	 * Filled once in onCreate. widthPixels selects the padding branch in onCreate and the sizing
	 * branch in initDetailsView, and heightPixels adds extra box padding on taller screens.
	 */
	private DisplayMetrics dm;
	
	//facebook
	Facebook facebook = new Facebook("YOUR_FACEBOOK_APP_ID");
	/**
	 * Assigned in postToFacebookWall before authorize is called, because the login callback writes
	 * the new token through it.
	 */
	private SharedPreferences mPrefs;
	String FILENAME = "CyneLor_data";
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.details);
        Log.d(TAG, "Created");

		dm = new DisplayMetrics();
		// The metrics must be read before initDetailsView and the padding branch below, since both
		// depend on widthPixels.
		getWindowManager().getDefaultDisplay().getMetrics(dm);
        
        // Each extra is read only when its key is present. A missing int key therefore leaves its
        // Integer field null, and a missing map key leaves its primitive at 0.
        Bundle paramsBundle = getIntent().getExtras();
        
        if (paramsBundle.containsKey(MenuConstants.PARAM_BACK_MENU_ID)) {
			this.backMenuId = paramsBundle.getInt(MenuConstants.PARAM_BACK_MENU_ID);
		}
        
        if (paramsBundle.containsKey(POIConstants.PARAM_TOUR)) {
			this.backTour = paramsBundle.getInt(POIConstants.PARAM_TOUR);
		}
		
        if (paramsBundle.containsKey(PlacesConstants.PARAM_GROUP_ID)) {
			this.groupId = paramsBundle.getString(PlacesConstants.PARAM_GROUP_ID);		
		}
        
        if (paramsBundle.containsKey(PlacesConstants.PARAM_PLACE_ID)) {
        	this.placeId =  paramsBundle.getString(PlacesConstants.PARAM_PLACE_ID);
		}
        
        if (paramsBundle.containsKey(PlacesConstants.PARAM_PLACE_VIEW)) {
        	this.placeView = paramsBundle.getInt(PlacesConstants.PARAM_PLACE_VIEW);
		}
        
        if (paramsBundle.containsKey(PlacesConstants.PARAM_PLACE_MAP_ZOOM)) {
			this.placeMapZoom = paramsBundle.getInt(PlacesConstants.PARAM_PLACE_MAP_ZOOM);
		}
		
		if (paramsBundle.containsKey(PlacesConstants.PARAM_PLACE_MAP_LATITUDE)) {
			this.placeMapLatitude = paramsBundle.getDouble(PlacesConstants.PARAM_PLACE_MAP_LATITUDE);
		}
		
		if (paramsBundle.containsKey(PlacesConstants.PARAM_PLACE_MAP_LONGITUDE)) {
			this.placeMapLongitude = paramsBundle.getDouble(PlacesConstants.PARAM_PLACE_MAP_LONGITUDE);
		}
		
		Log.d(TAG, "Params: backMenuId='" + backMenuId + "'"
				 + " | backTour='" + backTour + "'"
				 + " | groupId='" + groupId + "'"
				 + " | placeId='" + placeId + "'"
				 + " | placeView='" + placeView + "'");
		
		// Order matters. The record must be loaded before initDetailsView reads it, and
		// initSlideMenu must build the button rows before the toggle button can attach them.
		this.loadDetails(placeId);
		this.initDetailsView();
		this.initSlideMenu();
		
		final ImageView slideMenuButton = (ImageView) findViewById(R.id.detailsSlideMenuButton);
		slideMenuButton.setClickable(true);

		// Right padding of the toggle button by exact width: 540 or 720 gives 30, 480 gives 25,
		// 320 gives 20, 240 gives 13, and any other width falls back to 25.
		if (dm.widthPixels == 540 || dm.widthPixels == 720) {
		slideMenuButton.setPadding(0, 0, 30, 0);
		
		} else if (dm.widthPixels == 480){
			slideMenuButton.setPadding(0, 0, 25, 0);
			
		} else if (dm.widthPixels == 320) {
			slideMenuButton.setPadding(0, 0, 20, 0);
			
		} else if (dm.widthPixels == 240) {
			slideMenuButton.setPadding(0, 0, 13, 0);
			
		} else {
			slideMenuButton.setPadding(0, 0, 25, 0);
		}
		
		slideMenuButton.setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						showSlideMenu();
					}
		});
    }
    
    /**
     * Asks the places DAO for the record whose ID column equals placeId. The result replaces the
     * empty model the field started with.
     */
    private void loadDetails(String placeId) {
    	details = DaoFactory.getPlacesDAO(this).get(DbConstants.Place.ID, placeId);
    }
    
    /**
     * Sets fonts and texts first, then sizes and pads the views. The width branches differ only in
     * their numbers; each one sets the same views in the same order.
     */
    private void initDetailsView() {
    	//fontovi
		final Typeface lexiaTypeAdTf = Typeface.createFromAsset(getAssets(), CyneLorConstants.Fonts.DIR + CyneLorConstants.PATH_SEPARATOR + CyneLorConstants.Fonts.LEXIA_TYPE_AD);
		final Typeface robotoRegular = Typeface.createFromAsset(getAssets(), CyneLorConstants.Fonts.DIR + CyneLorConstants.PATH_SEPARATOR + CyneLorConstants.Fonts.ROBOTO_REGULAR);
		final Typeface robotoMedium = Typeface.createFromAsset(getAssets(), CyneLorConstants.Fonts.DIR + CyneLorConstants.PATH_SEPARATOR + CyneLorConstants.Fonts.ROBOTO_MEDIUM);

		//layouti - da im se promeni padding
		final RelativeLayout detailsTitleLayout = (RelativeLayout) findViewById(R.id.detailsTitle);
		final RelativeLayout detailsView = (RelativeLayout) findViewById(R.id.detailsView);
		final RelativeLayout detailsBox = (RelativeLayout) findViewById(R.id.detailsBox);
		
		//tekst - setText
		final TextView placeTypeTitle = (TextView) findViewById(R.id.placeTypeTitle);
		// PlaceTypeUtil maps the place type to a string resource name. getIdentifier resolves that
		// name in this package, and the text is upper-cased with a colon added.
		placeTypeTitle.setText(getResources().getText(
				getResources().getIdentifier(PlaceTypeUtil.getTitle(details.getPlace_type()), CyneLorConstants.Resources.STRING, getPackageName())).toString().toUpperCase() + ":");
		placeTypeTitle.setTypeface(robotoMedium);
		
		final TextView placeName = (TextView) findViewById(R.id.placeName);
		placeName.setText(details.getName().toUpperCase());
		placeName.setTypeface(lexiaTypeAdTf);

		final TextView placeAboutLabel = (TextView) findViewById(R.id.placeAboutLabel);
		placeAboutLabel.setTypeface(robotoMedium);
		
		final TextView placeAboutText = (TextView) findViewById(R.id.placeAboutText);
		placeAboutText.setText(details.getDescription());
		placeAboutText.setTypeface(robotoRegular);
		
		final TextView placeWorkingTimeLabel = (TextView) findViewById(R.id.placeWorkingTimeLabel);
		placeWorkingTimeLabel.setTypeface(robotoMedium);
		
		final TextView placeWorkingTimeText = (TextView) findViewById(R.id.placeWorkingTimeText);
		// A working time that starts with "!" is shown literally without the marker, so "!Closed"
		// shows "Closed". Any other value is formatted by PlaceWorkingTimeUtil. A null value
		// leaves the view's text as the layout set it.
		if (details.getWorkingtime()!=null){
			if (details.getWorkingtime().startsWith("!")) {
				placeWorkingTimeText.setText(details.getWorkingtime().substring(1));
			} else {
				placeWorkingTimeText.setText(PlaceWorkingTimeUtil.getPrintableWorkingTime(details.getWorkingtime()));
			}
		}
		placeWorkingTimeText.setTypeface(robotoRegular);
		
		final TextView placePhoneLabel = (TextView) findViewById(R.id.placePhoneLabel);
		placePhoneLabel.setTypeface(robotoMedium);
		
		final TextView placePhoneText = (TextView) findViewById(R.id.placePhoneText);
		placePhoneText.setText(details.getTelephone());
		placePhoneText.setTypeface(robotoRegular);
		
		//na osnovu duzine opisa podesavam da li je prirodniji mali ili veliki tekst
		int textSize = 15;
		if (details.getDescription().length() > 90) {
			textSize = 12;	
		} 
		
		// For widths of 540 or 720, the box top padding gains 30 on screens taller than 960. A
		// 720x1280 screen gets 280 + 30 = 310, while a 540x960 screen gets 280.
		if (dm.widthPixels == 540 || dm.widthPixels == 720) {
			//layouti
			detailsView.setPadding(0, 10, 0, 0);	//redosled: left, top, right, bottom
			detailsTitleLayout.setPadding(0, 50, 0, 0);

			//tekst
			placeTypeTitle.setTextSize(20);
			placeTypeTitle.setPadding(50, 0, 50, 10);
		
			//promena velicine naslova u zavisnosti da li zauzima jedan ili dva reda
			placeName.setTextSize(PlaceTextsUtil.getNameTextSize(details.getName().length()));
			placeName.setPadding(50, 0, 50, 10);
		
			//box sa pomocnim tekstovima
			detailsBox.setPadding(50, 280 + (dm.heightPixels > 960 ? 30 : 0), 50, 0);
			placeAboutLabel.setTextSize(textSize - 2);
			placeAboutText.setTextSize(textSize);
			placeAboutText.setPadding(0, 0, 0, 20);
			placeWorkingTimeLabel.setTextSize(textSize - 2);
			placeWorkingTimeText.setTextSize(textSize);
			placeWorkingTimeText.setPadding(0, 0, 0, 20);
			placePhoneLabel.setTextSize(textSize - 2);
			placePhoneText.setTextSize(textSize);
			placePhoneText.setPadding(0, 0, 0, 20);
			
		} else if (dm.widthPixels == 480){
			//layouti 
			detailsView.setPadding(0, 10, 0, 0);	//redosled: left, top, right, bottom
			detailsTitleLayout.setPadding(0, 30, 0, 0);

			//tekst
			placeTypeTitle.setTextSize(18);
			placeTypeTitle.setPadding(40, 0, 40, 0);
		
			//promena velicine naslova u zavisnosti da li zauzima jedan ili dva reda
			placeName.setTextSize(PlaceTextsUtil.getNameTextSize(details.getName().length()));
			placeName.setPadding(40, 0, 40, 10);
		
			//box sa pomocnim tekstovima
			detailsBox.setPadding(50, 240 + (dm.heightPixels > 800 ? 30 : 0), 50, 0);
			placeAboutLabel.setTextSize(textSize - 2);
			placeAboutText.setTextSize(textSize);
			placeAboutText.setPadding(0, 0, 0, 15);
			placeWorkingTimeLabel.setTextSize(textSize - 2);
			placeWorkingTimeText.setTextSize(textSize);
			placeWorkingTimeText.setPadding(0, 0, 0, 15);
			placePhoneLabel.setTextSize(textSize - 2);
			placePhoneText.setTextSize(textSize);
			placePhoneText.setPadding(0, 0, 0, 15);

		} else if (dm.widthPixels == 320){
			//layouti 
			detailsView.setPadding(0, 10, 0, 0);	//redosled: left, top, right, bottom
			detailsTitleLayout.setPadding(0, 16, 0, 0);

			//tekst
			placeTypeTitle.setTextSize(18);
			placeTypeTitle.setPadding(30, 0, 30, 0);
		
			//promena velicine naslova u zavisnosti da li zauzima jedan ili dva reda
			placeName.setTextSize(PlaceTextsUtil.getNameTextSize(details.getName().length()));
			placeName.setPadding(30, 0, 30, 5);
		
			//box sa pomocnim tekstovima
			detailsBox.setPadding(36, 140 + (dm.heightPixels > 480 ? 25 : 0), 36, 0);
			placeAboutLabel.setTextSize(textSize - 2);
			placeAboutText.setTextSize(textSize);
			placeAboutText.setPadding(0, 0, 0, 10);
			placeWorkingTimeLabel.setTextSize(textSize - 2);
			placeWorkingTimeText.setTextSize(textSize);
			placeWorkingTimeText.setPadding(0, 0, 0, 10);
			placePhoneLabel.setTextSize(textSize - 2);
			placePhoneText.setTextSize(textSize);
			placePhoneText.setPadding(0, 0, 0, 10);

		} else if (dm.widthPixels == 240){
			//layouti 
			detailsView.setPadding(0, 3, 0, 0);	//redosled: left, top, right, bottom
			detailsTitleLayout.setPadding(0, 5, 0, 0);

			//tekst
			placeTypeTitle.setTextSize(16);
			placeTypeTitle.setPadding(25, 0, 25, 0);
		
			//promena velicine naslova u zavisnosti da li zauzima jedan ili dva reda
			placeName.setTextSize(PlaceTextsUtil.getNameTextSize(details.getName().length()));
			placeName.setPadding(25, 0, 25, 3);
		
			//box sa pomocnim tekstovima
			detailsBox.setPadding(30, 90 + (dm.heightPixels > 320 ? 20 : 0), 30, 0);
			placeAboutLabel.setTextSize(textSize - 2);
			placeAboutText.setTextSize(textSize);
			placeAboutText.setPadding(0, 0, 0, 7);
			placeWorkingTimeLabel.setTextSize(textSize - 2);
			placeWorkingTimeText.setTextSize(textSize);
			placeWorkingTimeText.setPadding(0, 0, 0, 7);
			placePhoneLabel.setTextSize(textSize - 2);
			placePhoneText.setTextSize(textSize);
			placePhoneText.setPadding(0, 0, 0, 7);
			
		} else {

			//layouti 
			detailsView.setPadding(0, 10, 0, 0);	//redosled: left, top, right, bottom
			detailsTitleLayout.setPadding(0, 30, 0, 0);

			//tekst
			placeTypeTitle.setTextSize(18);
			placeTypeTitle.setPadding(40, 0, 40, 0);
		
			//promena velicine naslova u zavisnosti da li zauzima jedan ili dva reda
			placeName.setTextSize(PlaceTextsUtil.getNameTextSize(details.getName().length()));
			placeName.setPadding(40, 0, 40, 10);
		
			//box sa pomocnim tekstovima
			detailsBox.setPadding(50, 250, 50, 0);
			placeAboutLabel.setTextSize(textSize - 2);
			placeAboutText.setTextSize(textSize);
			placeAboutText.setPadding(0, 0, 0, 15);
			placeWorkingTimeLabel.setTextSize(textSize - 2);
			placeWorkingTimeText.setTextSize(textSize);
			placeWorkingTimeText.setPadding(0, 0, 0, 15);
			placePhoneLabel.setTextSize(textSize - 2);
			placePhoneText.setTextSize(textSize);
			placePhoneText.setPadding(0, 0, 0, 15);
		} 
		
    }
    
    /**
     * Creates the four buttons in code and pairs them into two horizontal rows. The rows are kept
     * in fields but not attached here; showSlideMenu attaches them on the first tap.
     */
    private void initSlideMenu() {
        slideMenu = (LinearLayout) findViewById(R.id.slideMenuButtons);
    	
    	callButton = new ImageView(this);
    	callButton.setImageResource(R.drawable.details_call_button);
    	// Wrap-content parameters let each button take the size of its drawable inside its row.
    	callButton.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
    	callButton.setClickable(true);
    	callButton.setOnClickListener(
    			new View.OnClickListener() {
    			@Override
    			public void onClick(View v) {
    				makeCall();
    			}
    	});

    	mapButton = new ImageView(this);
    	mapButton.setImageResource(R.drawable.details_map_button);
    	mapButton.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
    	mapButton.setClickable(true);
    	mapButton.setOnClickListener(
    			new View.OnClickListener() {
    			@Override
    			public void onClick(View v) {
    				openMap();
    			}
    	});

    	callAndMapButtons = new LinearLayout(this);
    	callAndMapButtons.setOrientation(LinearLayout.HORIZONTAL);
    	callAndMapButtons.addView(callButton);
    	callAndMapButtons.addView(mapButton);
    	
    	photoButton = new ImageView(this);
    	photoButton.setImageResource(R.drawable.details_photo_button);
    	photoButton.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
    	photoButton.setClickable(true);
    	photoButton.setOnClickListener(
    			new View.OnClickListener() {
    			@Override
    			public void onClick(View v) {
    				showAPhoto();
    			}
    	});
    	
    	facebookButton = new ImageView(this);
    	facebookButton.setImageResource(R.drawable.details_facebook_button);
    	facebookButton.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
    	facebookButton.setClickable(true);
    	facebookButton.setOnClickListener(
    			new View.OnClickListener() {
    			@Override
    			public void onClick(View v) {
    				postToFacebookWall();
    			}
    	});
    	
    	photoAndFacebookButtons = new LinearLayout(this);
    	photoAndFacebookButtons.setOrientation(LinearLayout.HORIZONTAL);
    	photoAndFacebookButtons.addView(photoButton);
    	photoAndFacebookButtons.addView(facebookButton);
    }
    
    /**
     * Posting needs two things: the app's internet-mode preference, which defaults to false, and
     * an active network. Without the preference a long toast explains offline mode; without a
     * network a short toast asks for a connection.
     */
    private void postToFacebookWall() {
    	
    	SharedPreferences preferences = getSharedPreferences(CyneLorConstants.BG_PREFS_NAME, Context.MODE_PRIVATE);
    	boolean online = preferences.getBoolean(CyneLorConstants.PREF_INTERNET_MODE, false);    	    	
    	
    	if (online) {
    	    ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();

            if(activeNetInfo != null) { // ako se detektuje konekcija ide dalje
            // The token is kept in this activity's own preferences, which are separate from
            // CyneLorPrefs.
            mPrefs = getPreferences(MODE_PRIVATE);
        	// The saved token and expiry are copied into the client. A missing token (null) or
        	// expiry (0) leaves the client's own values unchanged.
        	String access_token = mPrefs.getString("access_token", null);
        	long expires = mPrefs.getLong("access_expires", 0);
        	
        	if(access_token != null) {
        		facebook.setAccessToken(access_token);
        	}
        	if(expires != 0) {
        		facebook.setAccessExpires(expires);
        	}
        	
        	// Ako nemamo validnu sesiju nema ni posta u wall!!
        	if(!facebook.isSessionValid())
        	{        		
       	
        	// Without a valid session, login starts with no extra permissions. On success,
        	// onComplete stores the new token and expiry in mPrefs so later posts can skip login.
        	// The error and cancel callbacks are empty.
        	facebook.authorize(DetailsActivity.this, new String[] { }, new DialogListener() {

				@Override
				public void onFacebookError(FacebookError e) {					
				}
				
				@Override
				public void onError(DialogError e) {					
				}
				
				@Override
				public void onComplete(Bundle values) {
					// Updatujemo access token za buduce pristupe
					SharedPreferences.Editor editor = mPrefs.edit();
					editor.putString("access_token", facebook.getAccessToken());
					editor.putLong("access_expires", facebook.getAccessExpires());
					editor.commit();					
				}

				@Override
				public void onCancel() {									
				}
			});		
        	}
        	
			// Opens the feed dialog with a "to" target. All of its listener callbacks are empty,
			// so the result is neither shown nor logged.
			Bundle params = new Bundle();
			params.putString("to", "CityGuidePage");
			facebook.dialog(DetailsActivity.this, "feed", params, new DialogListener() {
																
			@Override
			public void onFacebookError(FacebookError e) {
			}
			
			@Override
			public void onError(DialogError e) {
			}
			
			@Override
			public void onComplete(Bundle values) {
			}
			
			@Override
			public void onCancel() {
			}
			});
            
            } else {
                Toast.makeText(getApplicationContext(),
                		getResources().getText(R.string.detailsNotificationInternet4FB), Toast.LENGTH_SHORT).show();
            }
    	} else {
            Toast.makeText(getApplicationContext(),
            		getResources().getText(R.string.detailsNotificationOfflineMode), Toast.LENGTH_LONG).show();
        }
    }
    
    /**
     * Shows the place photo in a dialog without a title. Sources are tried in order: a bundled
     * drawable named by the photo prefix plus the place id, then the image path under the app's
     * external storage directory, then the web, and finally the default picture.
     */
    private void showAPhoto() {
    	//popup
        final Dialog photoDialog = new Dialog(this);
        photoDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        photoDialog.setContentView(R.layout.photo_view);
        //layauti i ostale stvari

        final ImageView photo = (ImageView) photoDialog.findViewById(R.id.photoView);
        // getIdentifier returns 0 when no drawable with that name exists, which moves on to the
        // image-path checks.
        int photoIdentifier = getResources().getIdentifier(PlacesConstants.Identifier.PLACE_PHOTO+details.getId(), CyneLorConstants.Resources.DRAWABLE, getPackageName());
        
        if (photoIdentifier>0) {
        	photo.setImageResource(photoIdentifier);
        } else if (details.getImage()!=null && !"".equals(details.getImage())) {
        	File localImage = new File(CyneLorConstants.SDCARD_APP_PATH+details.getImage());
        	if (localImage.exists()) {
        		photo.setImageBitmap(BitmapFactory.decodeFile(CyneLorConstants.SDCARD_APP_PATH+details.getImage()));
        	} else {
        		//provera da li je zakacen na mrezu ilii je u offline modu
            	SharedPreferences preferences = getSharedPreferences(CyneLorConstants.BG_PREFS_NAME, Context.MODE_PRIVATE);
            	boolean online = preferences.getBoolean(CyneLorConstants.PREF_INTERNET_MODE, false);    	    	
            	
            	// The web is tried only when internet mode is on and a network is active. If
            	// either is missing, the default picture is shown.
            	if (online) {
        	    	ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                    NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
                    if(activeNetInfo != null) { // ako se detektuje konekcija ide dalje
                    	// The remote address is a fixed base with the stored image path appended.
                    	// ImageUtil loads it into the view.
                    	ImageUtil.showImageFromWeb(photo, "http://cityguide.example"+details.getImage(), null, null);
                    } else {
                    	photo.setImageResource(R.drawable.place_photo_default);
                    }
            	} else {
            		photo.setImageResource(R.drawable.place_photo_default);
            	}
        	}
        } else {
        	photo.setImageResource(R.drawable.place_photo_default);
        }
        
        photo.setClickable(true);
        
        // Tapping the photo closes the dialog, the only dismiss action added here.
        photo.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				photoDialog.dismiss();
			}
		});
        
        photoDialog.show();
    }
    
    /**
     * Starts MapActivity in place-map mode with the place's id, name, working time, type and
     * coordinates. It also passes the saved map zoom and centre and the navigation state so the
     * map can return here, then finishes this activity.
     */
    private void openMap() {
    	Bundle paramsBundle = new Bundle();
        paramsBundle.putString(PlacesConstants.PARAM_PLACE_ID, details.getId());
		paramsBundle.putString(PlacesConstants.PARAM_GROUP_ID, groupId);
		paramsBundle.putInt(MapConstants.PARAM_MAP_TYPE, MapConstants.MAP_PLACE);
		paramsBundle.putString(MapConstants.PARAM_MAP_POI_TEXT, details.getName());
		paramsBundle.putString(MapConstants.PARAM_MAP_POI_WORKING_TIME, details.getWorkingtime());
		paramsBundle.putInt(MapConstants.PARAM_MAP_POI_TYPE, details.getPlace_type());
		paramsBundle.putDouble(MapConstants.PARAM_MAP_POI_LATITUDE, details.getLatitude());
		paramsBundle.putDouble(MapConstants.PARAM_MAP_POI_LONGITUDE, details.getLongitude());
		paramsBundle.putInt(PlacesConstants.PARAM_PLACE_MAP_ZOOM, this.placeMapZoom);
		paramsBundle.putDouble(PlacesConstants.PARAM_PLACE_MAP_LATITUDE, this.placeMapLatitude);
		paramsBundle.putDouble(PlacesConstants.PARAM_PLACE_MAP_LONGITUDE, this.placeMapLongitude);
		if (this.placeView!=null) {
			paramsBundle.putInt(PlacesConstants.PARAM_PLACE_VIEW, this.placeView);
		}
		
        // The back menu id takes precedence. The tour is forwarded only when no back menu id was
        // passed, so at most one of the two is sent.
        if (backMenuId!=null) {
			paramsBundle.putInt(MenuConstants.PARAM_BACK_MENU_ID, this.backMenuId);
		} else if (backTour!=null) {
			paramsBundle.putInt(POIConstants.PARAM_TOUR, this.backTour);
		}
        Intent mapIntent = new Intent (getApplicationContext(), MapActivity.class);
        mapIntent.putExtras(paramsBundle);
        startActivity(mapIntent);
        this.finish();
    }
    
    /**
     * A null or empty phone number shows a toast with the place name followed by the not-available
     * text. Otherwise an ACTION_CALL intent dials the number directly with a "tel:" URI.
     */
    private void makeCall() {
    	if (details.getTelephone()==null || "".equals(details.getTelephone())) {
			Toast.makeText(getApplicationContext(), details.getName()+getResources().getText(R.string.detailsNotificationTelNotAvailable), Toast.LENGTH_SHORT).show();
		} else {
			try {
				Intent callIntent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"+details.getTelephone()));
				startActivity(callIntent);
			} catch (Exception e) {
				Log.e(TAG, "Error occured while making a call.");
			}
		}
    }
    
    /**
     * Tapping once attaches the call and map row above the photo and Facebook row; tapping again
     * removes both. The flag prevents adding a row that already has a parent, which Android
     * rejects with an exception.
     */
    private void showSlideMenu() {
    	if (isSlideMenuShown == true) {
    	        slideMenu.removeView(callAndMapButtons);
    	        slideMenu.removeView(photoAndFacebookButtons);   	    
    	        isSlideMenuShown = false;
    	} else { 	 
    		slideMenu.addView(callAndMapButtons);
            slideMenu.addView(photoAndFacebookButtons);
            isSlideMenuShown = true;
    	}
    	
    }
    
	/**
	 * Back rebuilds the PlacesActivity extras from the saved navigation state. Group and place ids
	 * are passed as strings through String.valueOf.
	 */
	@Override
	public void onBackPressed() {
		Bundle paramsBundle = new Bundle();
		paramsBundle.putString(PlacesConstants.PARAM_GROUP_ID, String.valueOf(groupId));
		paramsBundle.putString(PlacesConstants.PARAM_PLACE_ID, String.valueOf(placeId));
		// Zero means "not passed", so PlacesActivity keeps its own centre and zoom.
		if (this.placeMapZoom > 0) {
			paramsBundle.putInt(PlacesConstants.PARAM_PLACE_MAP_ZOOM, this.placeMapZoom);
		}
		if (this.placeMapLatitude > 0) {
			paramsBundle.putDouble(PlacesConstants.PARAM_PLACE_MAP_LATITUDE, this.placeMapLatitude);
		}
		if (this.placeMapLongitude > 0) {
			paramsBundle.putDouble(PlacesConstants.PARAM_PLACE_MAP_LONGITUDE, this.placeMapLongitude);
		}
		// The view mode and the back-menu-or-tour choice follow the same rules as in openMap, so
		// the places screen gets the same context either way.
		if (this.placeView!=null) {
			paramsBundle.putInt(PlacesConstants.PARAM_PLACE_VIEW, this.placeView);
		}
		
        if (backMenuId!=null) {
			paramsBundle.putInt(MenuConstants.PARAM_BACK_MENU_ID, this.backMenuId);
		} else if (backTour!=null) {
			paramsBundle.putInt(POIConstants.PARAM_TOUR, this.backTour);
		}
        // finish() removes this screen after PlacesActivity starts, so the details screen is not
        // left on the back stack.
        Intent placesIntent = new Intent (this, PlacesActivity.class);
        placesIntent.putExtras(paramsBundle);
        Log.d(TAG, "Back to Places");
        startActivity(placesIntent);
        this.finish();
	}
    
}
