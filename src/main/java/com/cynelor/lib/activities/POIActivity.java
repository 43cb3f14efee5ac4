/*
 * Shows one tour's points of interest on an osmdroid map and, for a tapped point, prepares its
 * audio story and a scrollable story-and-photos page. onCreate reads the tour type and back-menu
 * id from the intent extras. It then sizes the map and builds the header, the map with its
 * overlays and the buttons, in that order. Tapping a marker while nothing is selected selects that
 * point; any tap on a marker while a point is selected clears the selection. The bottom buttons
 * are swapped in place, so the button occupying each slot records the current audio and view
 * state. Lifecycle methods and a shake listener pause or start the shared MediaPlayer, and back or
 * destroy release it.
 */
package com.cynelor.lib.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.PowerManager;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.cynelor.lib.R;
import com.cynelor.lib.common.CyneLorConstants;
import com.cynelor.lib.db.dao.DaoFactory;
import com.cynelor.lib.db.model.POIModel;
import com.cynelor.lib.map.common.MapConstants;
import com.cynelor.lib.map.utils.MapUtil;
import com.cynelor.lib.menu.common.MenuConstants;
import com.cynelor.lib.pois.common.POIConstants;
import com.cynelor.lib.pois.map.POIOverlayItem;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.osmdroid.DefaultResourceProxyImpl;
import org.osmdroid.ResourceProxy;
import org.osmdroid.tileprovider.IRegisterReceiver;
import org.osmdroid.tileprovider.MapTile;
import org.osmdroid.tileprovider.MapTileProviderBasic;
import org.osmdroid.tileprovider.modules.NetworkAvailabliltyCheck;
import org.osmdroid.tileprovider.tilesource.OnlineTileSourceBase;
import org.osmdroid.tileprovider.tilesource.TileSourceFactory;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapController;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.ItemizedIconOverlay;
import org.osmdroid.views.overlay.ItemizedOverlay;
import org.osmdroid.views.overlay.OverlayItem;
import org.osmdroid.views.overlay.ScaleBarOverlay;
import org.osmdroid.views.util.constants.MapViewConstants;

/**
 * Activity that shows POI tour on map
 */
public class POIActivity extends MakeAWishAndFootprintsActivity implements MapViewConstants {

    private static final String TAG = "POIActivity";
    private LinearLayout poiView;
    private LinearLayout poiButtons;
    private ImageView pauseImageButton;
    private ImageView playImageButton;
    private ImageView playDisabledImageButton;
    private ImageView storyImageButton;
    private ImageView storyDisabledImageButton;
    private ImageView mapImageButton;
    private ResourceProxy mResourceProxy;
    private OverlayItem currentLocation;
    private ItemizedIconOverlay<OverlayItem> locationsOverlay;
    private LocationListener locationListener;
    private ItemizedOverlay<OverlayItem> tourPoisOverlay;
    private ScaleBarOverlay mScaleBarOverlay;
    private MapController mapController;
    /**
     * Height for the map view, computed in onCreate before initMap applies it to the MapView.
     */
    private LayoutParams layoutParams;
    private POIOverlayItem clickedItem;
    private POIModel selectedTourPoi;
    private TextView mapHeaderText;
    private ScrollView scrollableStoryAndPhotosView;
    private MediaPlayer storyAudioPlayer;
    /**
     * Static, so it is shared by every instance of this activity; onDestroy unregisters the shake
     * listener through it.
     */
    private static SensorManager sensorManager;
    /**
     * Menu id read from the intent and handed back to MenuActivity when back is pressed.
     */
    private int backMenuId;
    /**
     * Tour type from the intent; it picks the map's zoom and centre and the POIs loaded from the
     * DAO.
     */
    private int tour;
    /**
     * Filled in onCreate and read again by initHeader, so onCreate must run first.
     */
    private DisplayMetrics dm;
    
    @Override
   	public void onCreate(Bundle savedInstanceState) {
   		super.onCreate(savedInstanceState);
   		setContentView(R.layout.poi);
   		Log.d(TAG,"Created");
   		
   		dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		
		// Map height is the screen height minus fixed amounts chosen by exact screen width, e.g.
		// 480 wide and 800 high gives 800 - 38 - 93 - 103 = 566 pixels.
		if (dm.widthPixels == 540 || dm.widthPixels == 720) {
			layoutParams = new LayoutParams(
					LayoutParams.FILL_PARENT,
					dm.heightPixels - 38 - 105 - 115);
		} else if (dm.widthPixels == 480) {
			layoutParams = new LayoutParams(
					LayoutParams.FILL_PARENT,
					dm.heightPixels - 38 - 93 - 103);
		} else if (dm.widthPixels == 320) {
			layoutParams = new LayoutParams(
					LayoutParams.FILL_PARENT,
					dm.heightPixels - 25 - 62 - 69);
		} else if (dm.widthPixels == 240) {
			layoutParams = new LayoutParams(
					LayoutParams.FILL_PARENT,
					dm.heightPixels - 20 - 46 - 52);
		} else {
			// Any width not matched above uses the same amounts as the 480-pixel case.
			layoutParams = new LayoutParams(
					LayoutParams.FILL_PARENT,
					dm.heightPixels - 38 - 93 - 103);
		}
   		
   		//setting up shake to hear story listener
   		sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
		// registerListener returns false when the default accelerometer is missing, and the
		// listener is then unregistered again.
		boolean accelSupported = sensorManager.registerListener(shakeToHearStorylistener,
				sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
				SensorManager.SENSOR_DELAY_UI);
				
		if (!accelSupported) {
			// no accelerometer on this device
			sensorManager.unregisterListener(shakeToHearStorylistener);
		}
		
        //set the tour type parameters
        Bundle paramsBundle = getIntent().getExtras();
        // Bundle.getInt returns 0 for a missing key, so absent extras fall back to id 0 and tour
        // 0.
        backMenuId = paramsBundle.getInt(MenuConstants.PARAM_BACK_MENU_ID);
        tour = paramsBundle.getInt(POIConstants.PARAM_TOUR);

        setTour(tour);
        // initMap must run before the map is added here and before initPoiButtons, which passes
        // the POI overlay created in initMap to the footprints button.
        poiView = (LinearLayout) findViewById(R.id.poiView);
        initHeader();
        initMap();

        poiView.addView(getMapView());
        initPoiButtons();
        addClickListener2Buttons();
        
        // The drawable name is the make-a-wish prefix plus "0"; getIdentifier returns 0 if no such
        // drawable exists, and getDrawable then throws.
        Drawable poiTypeImage = getResources().getDrawable(getResources().getIdentifier(POIConstants.Identifier.POI_MAKE_A_WISH_MENU + 0, CyneLorConstants.Resources.DRAWABLE, this.getPackageName()));
        // Offset is 2.5 play-button widths minus half the menu image width, e.g. widths 80 and 40
        // give 200 - 20 = 180.
        initMakeAWishMenu((int) (playDisabledImageButton.getDrawable().getIntrinsicWidth() * 2.5)
        		- poiTypeImage.getIntrinsicWidth()/2);

    }

	private void initHeader() {

        setHeaderContainer((RelativeLayout) findViewById(R.id.poiHeaderContainer));
        getHeaderContainer().setBackgroundResource(R.drawable.map_header_choose_your_point);
        mapHeaderText = (TextView) findViewById(R.id.headerText);
        
        // Top padding for the header text follows the same width buckets as the map height, with
        // 30 for unmatched widths.
        if (dm.widthPixels == 540 || dm.widthPixels == 720) {
        	mapHeaderText.setPadding(0, 35, 0, 0);
        } else if (dm.widthPixels == 480) {
        	mapHeaderText.setPadding(0, 30, 0, 0);
        } else if (dm.widthPixels == 320) {
        	mapHeaderText.setPadding(0, 20, 0, 0);
        } else if (dm.widthPixels == 240) {
        	mapHeaderText.setPadding(0, 10, 0, 0);
        } else {
        	mapHeaderText.setPadding(0, 30, 0, 0);
        }
        
        mapHeaderText.setTextColor(Color.WHITE);
        mapHeaderText.setTypeface(Typeface.createFromAsset(getAssets(), CyneLorConstants.Fonts.DIR + CyneLorConstants.PATH_SEPARATOR + CyneLorConstants.Fonts.LEXIA_TYPE_AD));
        mapHeaderText.setTextSize(26);
	}

	private void initMap() {

		MapUtil.checkMap(this);
		SharedPreferences settings = getSharedPreferences(CyneLorConstants.BG_PREFS_NAME, 0);
		// set map resource proxy
		mResourceProxy = new DefaultResourceProxyImpl(getApplicationContext());
		// The tile provider registers its network receivers through SimpleRegisterReceiver and
		// downloads tiles from the default tile source until it is replaced below.
		setMapView(new MapView(this, 100, mResourceProxy, new MapTileProviderBasic(
				new SimpleRegisterReceiver(this), new NetworkAvailabliltyCheck(this),
				TileSourceFactory.DEFAULT_TILE_SOURCE)));
		// This id lets showView detect whether the map is currently a child of poiView.
		getMapView().setId(R.id.poiMapView);
		getMapView().setLayoutParams(layoutParams);
		// Online tile source with 256-pixel PNG tiles and a minimum zoom of 13; the maximum zoom
		// is 19 when the internet-mode preference is on and 17 otherwise (the default).
		getMapView().setTileSource(new OnlineTileSourceBase("Google Maps", ResourceProxy.string.unknown, 13, settings.getBoolean(CyneLorConstants.PREF_INTERNET_MODE, false) ? 19 : 17, 256, ".png", "http://mt3.google.com/vt/v=w2.97") {
			@Override
			public String getTileURLString(MapTile aTile) {
				// Tile URL is the base URL plus x, y and zoom query parameters, e.g. tile x=4567,
				// y=2890 at zoom 13 gives base + "&x=4567&y=2890&z=13".
				return new StringBuilder(getBaseUrl()).append("&x=").append(aTile.getX()).append("&y=").append(aTile.getY()).append("&z=").append(aTile.getZoomLevel()).toString();
			}
		});
		getMapView().setBuiltInZoomControls(true);
		getMapView().setMultiTouchControls(true);
		// Tiles are fetched over the network only when the internet-mode preference is set;
		// otherwise only cached tiles are shown.
		getMapView().setUseDataConnection(settings.getBoolean(CyneLorConstants.PREF_INTERNET_MODE, false));

		mapController = getMapView().getController();
		// Only the first-day tour gets zoom 14 and the first centre; every other tour value gets
		// zoom 13 and the second centre.
		if (tour == POIConstants.Type.TOUR_FIST_DAY) {
			mapController.setZoom(14);
			mapController.setCenter(new GeoPoint(MapConstants.Coordinates.TOUR_ONE_CENTER_LATITUDE, MapConstants.Coordinates.TOUR_ONE_CENTER_LONGITUDE));
		} else {
			mapController.setZoom(13);
			mapController.setCenter(new GeoPoint(MapConstants.Coordinates.TOUR_TWO_CENTER_LATITUDE, MapConstants.Coordinates.TOUR_TWO_CENTER_LONGITUDE));
		}
		// The POI overlay is added before the scale bar and the location overlay, so it is drawn
		// beneath them.
		initAndShowTourPois(tour);
		mScaleBarOverlay = new ScaleBarOverlay(this);
		getMapView().getOverlays().add(mScaleBarOverlay);

		// getting location listener and requesting location updates
		LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		// Updates are requested with zero minimum time and distance, so every GPS fix reaches the
		// listener, until it is removed on destroy.
		locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, locationListener = new LocationListener() {

			@Override
			public void onStatusChanged(String provider, int status, Bundle extras) {
			}

			@Override
			public void onProviderEnabled(String provider) {
				Toast.makeText(POIActivity.this.getApplicationContext(), "Gps Enabled", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onProviderDisabled(String provider) {
				Toast.makeText(POIActivity.this.getApplicationContext(), "Gps Disabled", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onLocationChanged(Location location) {
				// The first GPS fix creates the location overlay, recentres the map and uses the
				// help marker. Later fixes only replace the single item with the plain location
				// marker, without moving the map.
				if (locationsOverlay == null) {
					// set map center
					mapController.setCenter(new GeoPoint(location.getLatitude(), location.getLongitude()));

					// create ovrlay item on current location
					currentLocation = new OverlayItem("location", "you are here", new GeoPoint(location.getLatitude(), location.getLongitude()));
					currentLocation.setMarker(getResources().getDrawable(R.drawable.map_location_help));
					List<OverlayItem> items = new ArrayList<OverlayItem>();
					items.add(currentLocation);

					// create locations overlay
					locationsOverlay = new ItemizedIconOverlay<OverlayItem>(items, null, mResourceProxy);

					// add overlay on to the map
					getMapView().getOverlays().add(locationsOverlay);
					// refresh map
					getMapView().invalidate();
				} else {
					currentLocation = new OverlayItem("location", "you are here", new GeoPoint(location.getLatitude(), location.getLongitude()));
					currentLocation.setMarker(getResources().getDrawable(R.drawable.map_location));
					locationsOverlay.removeAllItems();
					locationsOverlay.addItem(currentLocation);
					// refresh map
					getMapView().invalidate();
				}
			}
		});
	}

	private void initAndShowTourPois(int tour) {
		final ArrayList<OverlayItem> tourOverlayitems = new ArrayList<OverlayItem>();
		// Every POI of this tour type becomes a marker; the same list is later passed to
		// poiItemClicked so all markers can be reset.
		List<POIModel> pois = DaoFactory.getPOIDAO(this).getPoisByType(tour);
		for (POIModel poi : pois) {
			Log.d("[MapActivity]", String.format("POI: %s", poi.getName()));
			tourOverlayitems.add(new POIOverlayItem(getApplicationContext(), poi));
		}
		
		//overridden item onclick behaviour
		tourPoisOverlay = new ItemizedIconOverlay<OverlayItem>(tourOverlayitems, 
			new ItemizedIconOverlay.OnItemGestureListener<OverlayItem>() {					
			// Returning true marks marker taps as handled; the selection logic runs in the
			// onSingleTapUp override below instead.
			public boolean onItemSingleTapUp(final int index, final OverlayItem item) {				
				//there is no single tap on markers
				return true;
			}
			
			public boolean onItemLongPress(final int index, final OverlayItem item) {
				//there is no long press on markers
				return true; // We 'handled' this event.
			}
		}, mResourceProxy) { 
			// Does its own hit test: the touch point and each item's projected position are turned
			// into pixels, and hitTest is given the touch offset from the item. poiItemClicked is
			// called once for each marker that the offset hits.
			@Override 
			public boolean onSingleTapUp(MotionEvent event, MapView mapView) {  
				if (event.getAction() == MotionEvent.ACTION_UP) {		
					final MapView.Projection pj = mapView.getProjection();
					Point mTouchScreenPoint = new Point();
					Point mItemPoint = new Point();

					pj.fromMapPixels((int) event.getX(), (int) event.getY(), mTouchScreenPoint);
					for (int i = 0; i < mItemList.size(); i++) {
						final OverlayItem item = getItem(i);
						Drawable marker = item.getMarker(0);	
						pj.toPixels(item.getPoint(), mItemPoint);
						if (hitTest(item, marker, mTouchScreenPoint.x - mItemPoint.x, mTouchScreenPoint.y - mItemPoint.y)) {
							poiItemClicked(item, tourOverlayitems);
						}
					}
				}
				// The tap is still passed to the base overlay, so its default item handling (the
				// listener above) also runs.
				return super.onSingleTapUp(event, POIActivity.this.getMapView());
			}
		};	
		getMapView().getOverlays().add(tourPoisOverlay);
		getMapView().invalidate();
	}

	/*
	 * Resets to initial default POI images (without captions)
	 */
	private void clearPoiTourStoryBoxes(final List<OverlayItem> tourOverlayitems) {

		for (OverlayItem poi : tourOverlayitems) {
			// The first character of the POI id is dropped to build the plain marker name, e.g. id
			// "p3" looks up the map POI prefix plus "3".
			String poiNum = ((POIOverlayItem) poi).getPoi().getId();
			int identifier = getResources().getIdentifier(MapConstants.Identifier.MAP_POI + poiNum.substring(1, poiNum.length()), CyneLorConstants.Resources.DRAWABLE,
					getApplicationContext().getPackageName());

			Drawable marker = getResources().getDrawable(identifier);
			// The marker's bounds are set to its intrinsic size before it is assigned.
			marker.setBounds(0, 0, marker.getIntrinsicWidth(), marker.getIntrinsicHeight());
			poi.setMarker(marker);
			getMapView().invalidate();
		}
	}

	private void poiItemClicked(final OverlayItem item, final List<OverlayItem> tourOverlayitems) {
		// Kept in a field so switchMarkers and later taps work with the POIOverlayItem form of the
		// tapped item.
		clickedItem = (POIOverlayItem) item;

		// When a point is already selected, the tap only clears it: markers, header, audio and
		// story view are reset and selectedTourPoi becomes null, so the block further down is
		// skipped.
		if (selectedTourPoi != null) {
			clearPoiTourStoryBoxes(tourOverlayitems);
			getHeaderContainer().setBackgroundResource(R.drawable.map_header_choose_your_point);
			mapHeaderText.setText("");
			if (storyAudioPlayer != null) {
				getHeaderContainer().setBackgroundResource(R.drawable.map_header_choose_your_point);
				mapHeaderText.setText("");
				// The audio slot holds either pause or play depending on playback, so the current
				// one is swapped back to the disabled button.
				if (storyAudioPlayer.isPlaying()) {
					switchButtons(pauseImageButton, playDisabledImageButton);
				} else {
					switchButtons(playImageButton, playDisabledImageButton);
				}
				deinitAudioStory();
			}
			if (scrollableStoryAndPhotosView != null) {
				deinitStoryAndPhotosView();
				// indexOfChild returns -1 for a view that is not a child, so this test finds which
				// of story or map currently fills the story slot.
				if (poiButtons.indexOfChild(storyImageButton) > 0) {
					switchButtons(storyImageButton, storyDisabledImageButton);
				} else if (poiButtons.indexOfChild(mapImageButton) > 0) {
					switchButtons(mapImageButton, storyDisabledImageButton);
				}
			}
			selectedTourPoi = null;
		} else {
			// With nothing selected, the tapped POI becomes the selection and the block below sets
			// it up.
			selectedTourPoi = clickedItem.getPoi();
		}

		if (selectedTourPoi != null) {
			getHeaderContainer().setBackgroundResource(R.drawable.map_header_empty);
			mapHeaderText.setText(selectedTourPoi.getName());
			//set font size for that special cases
			if (POIConstants.Tour.POI_CATHEDRAL_OF_SAINT_SAVA.equals(selectedTourPoi.getId())) {
				mapHeaderText.setTextSize(21);
			} else if (POIConstants.Tour.POI_NATIONAL_PALAMENT.equals(selectedTourPoi.getId())) {
				mapHeaderText.setTextSize(22);
			} else {
				mapHeaderText.setTextSize(26);
			}
			int storyBoxIdentifier = getResources().getIdentifier(POIConstants.Identifier.POI_STORY_BOX + selectedTourPoi.getId(), CyneLorConstants.Resources.DRAWABLE, this.getPackageName());
			// getIdentifier returns 0 when the POI has no story-box drawable, and the marker then
			// stays unchanged.
			if (storyBoxIdentifier > 0) {
				//dynamically changes image on poi point to select it
				Drawable markerStoryBox = getResources().getDrawable(storyBoxIdentifier);
				switchMarkers(clickedItem, markerStoryBox);
			}
			//setting and switching on story voice buttons
			initAudioStory(selectedTourPoi);
			switchButtons(playDisabledImageButton, playImageButton);
			//setting and switching on story story buttons
			initStoryAndPhotosView(selectedTourPoi);
			switchButtons(storyDisabledImageButton, storyImageButton);
		}
	}

	private void initPoiButtons() {
		setButtonsExtended((LinearLayout) findViewById(R.id.poiButtonsExtended));
		initMakeAWishImageButton(R.id.poiMakeAWishButton);
		// tourPoisOverlay must already exist here, which is why initMap runs before this method.
		initFooprintsButton(R.id.poiFootprintsButton, tourPoisOverlay, POIConstants.View.MAP);	
		poiButtons = (LinearLayout) findViewById(R.id.poiButtons);
		playDisabledImageButton = (ImageView) findViewById(R.id.poiPlayDisabledButton);
		playDisabledImageButton.setClickable(true);
		//making and initiating new buttons that will be switched with playDisabled button and between themselves as active
		LinearLayout.LayoutParams imageLayoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		playImageButton = new ImageView(this);
		playImageButton.setImageResource(R.drawable.poi_play_button);
		playImageButton.setLayoutParams(imageLayoutParams);
		playImageButton.setClickable(true);
		pauseImageButton = new ImageView(this);
		pauseImageButton.setImageResource(R.drawable.poi_pause_button);
		pauseImageButton.setLayoutParams(imageLayoutParams);
		pauseImageButton.setClickable(true);
		storyDisabledImageButton = (ImageView) findViewById(R.id.poiStoryDisabledButton);
		storyDisabledImageButton.setClickable(true);
		//making and initiating new buttons that will be switched with storyDisabled button and between themselves as active
		storyImageButton = new ImageView(this);
		storyImageButton.setImageResource(R.drawable.poi_story_button);
		storyImageButton.setLayoutParams(imageLayoutParams);
		storyImageButton.setClickable(true);
		//making and initiating new buttons that will be switched with storyDisabled button and between themselves as active
		mapImageButton = new ImageView(this);
		mapImageButton.setImageResource(R.drawable.poi_map_button);
		mapImageButton.setLayoutParams(imageLayoutParams);
		mapImageButton.setClickable(true);
	}
	
	
	private void addClickListener2Buttons() {

		// The disabled buttons only return to the map and prompt the user to pick a point, since
		// no story exists yet.
		playDisabledImageButton.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				if(isMakeAWishMenuShown()) {
					showMakeAWishMenu(false);
				}
				showView(POIConstants.View.MAP);
				Toast.makeText(v.getContext(), "Choose your point", Toast.LENGTH_LONG).show();
			}
		});

		// Play and pause swap into each other's slot and start or pause the player, doing nothing
		// when no story is loaded.
		playImageButton.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				if(isMakeAWishMenuShown()) {
					showMakeAWishMenu(false);
				}
				if (storyAudioPlayer != null) {
					switchButtons(playImageButton, pauseImageButton);
					storyAudioPlayer.start();
				}
			}
		});

		pauseImageButton.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				if(isMakeAWishMenuShown()) {
					showMakeAWishMenu(false);
				}
				if (storyAudioPlayer != null) {
					switchButtons(pauseImageButton, playImageButton);
					storyAudioPlayer.pause();
				}
			}
		});

		storyDisabledImageButton.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				if(isMakeAWishMenuShown()) {
					showMakeAWishMenu(false);
				}
				showView(POIConstants.View.MAP);
				Toast.makeText(v.getContext(), "Choose your point", Toast.LENGTH_LONG).show();
			}
		});

		// Story swaps to the map button and shows the story page; the map button reverses both
		// steps.
		storyImageButton.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				switchButtons(storyImageButton, mapImageButton);
				showView(POIConstants.View.STORY_AND_PHOTOS);
				if(isMakeAWishMenuShown()) {
					showMakeAWishMenu(false);
				}
			}
		});

		mapImageButton.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				if(isMakeAWishMenuShown()) {
					showMakeAWishMenu(false);
				}
				showView(POIConstants.View.MAP);
				switchButtons(mapImageButton, storyImageButton);
			}
		});
	}
	
	@Override
	public void showView(int view) {
		// Each case swaps the views only if the other view is present in poiView, found by the id
		// set in initMap or initStoryAndPhotosView, so repeated calls never add a view twice.
		switch(view) {
			case POIConstants.View.MAP:
				if (poiView.findViewById(R.id.poiStoryAndPhotosView) != null) {
					poiView.removeView(scrollableStoryAndPhotosView);
					poiView.addView(getMapView());
				}
				break;
			case POIConstants.View.STORY_AND_PHOTOS:
				if (poiView.findViewById(R.id.poiMapView) != null) {
					poiView.removeView(getMapView());
					poiView.addView(scrollableStoryAndPhotosView);
				}
				break;
		}
	}

	private void switchMarkers(final POIOverlayItem item, final Drawable newMarker) {
		// The new marker's bounds are set to its intrinsic size before it replaces the old one.
		newMarker.setBounds(0, 0, newMarker.getIntrinsicWidth(), newMarker.getIntrinsicHeight());
		item.setMarker(newMarker);
		// Coordinates are in microdegrees, and the marker height is added to the latitude as
		// microdegrees, e.g. 44800000 + 60 centres the map on latitude 44.80006.
		mapController.setCenter(new GeoPoint((item.getPoint().getLatitudeE6() + newMarker.getIntrinsicHeight()) / 1E6, item.getPoint()
				.getLongitudeE6() / 1E6));
		getMapView().invalidate();
	}

	/**
	 * Precondition: oldButton must currently be a child of poiButtons; newButton takes its exact
	 * index, so the button order is kept.
	 */
	private void switchButtons(final ImageView oldButton, final ImageView newButton) {
		int index = poiButtons.indexOfChild(oldButton);
		poiButtons.removeViewAt(index);
		poiButtons.addView(newButton, index);
	}

	private void initAudioStory(final POIModel poi) {
		//initiating and getting mediaplayer
		storyAudioPlayer = new MediaPlayer();
		//when the story ends, the pause button goes back to play
		storyAudioPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

			public void onCompletion(MediaPlayer mp) {
				switchButtons(pauseImageButton, playImageButton);
			}
		});
		try {
			// The file path is the SD-card audio directory plus the POI audio prefix, the POI id
			// and the MP3 extension. prepare runs synchronously, and a failure is only printed,
			// leaving the player in place.
			storyAudioPlayer.setDataSource(CyneLorConstants.SDCARD_AUDIO_PATH + CyneLorConstants.PATH_SEPARATOR + POIConstants.Identifier.POI_TOUR_AUDIO + poi.getId() + CyneLorConstants.Extension.AUDIO_MP3);
			storyAudioPlayer.prepare();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private void deinitAudioStory() {
		// Stop and release free the native player. Setting the field to null tells every other
		// method in this class that no story is loaded.
		storyAudioPlayer.stop();
		storyAudioPlayer.release();
		storyAudioPlayer = null;
	}
	
	private void initStoryAndPhotosView(final POIModel poi) {

		scrollableStoryAndPhotosView = new ScrollView(this);
		scrollableStoryAndPhotosView.setId(R.id.poiStoryAndPhotosView);
		scrollableStoryAndPhotosView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));

		LinearLayout storyAndPhotosView = new LinearLayout(this);
		storyAndPhotosView.setOrientation(LinearLayout.VERTICAL);
		storyAndPhotosView.setBackgroundColor(Color.WHITE);
		storyAndPhotosView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		//getting first part of image for poi and set it
		int imageIdentifier1 = getResources().getIdentifier(POIConstants.Identifier.POI_TOUR_IMG + poi.getId() + "_1", CyneLorConstants.Resources.DRAWABLE, this.getPackageName());

		if (imageIdentifier1 > 0) {
			ImageView image = new ImageView(this);
			image.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
			image.setImageResource(imageIdentifier1);
			image.setPadding(10, 10, 10, 10);
			storyAndPhotosView.addView(image);
		}
		//split poi story on two parts and place photo(s) between
		String splitText = getResources().getString(getResources().getIdentifier(POIConstants.Identifier.TOUR_SPLIT + poi.getId(), CyneLorConstants.Resources.STRING, this.getPackageName()));

		// The text is split at the first occurrence of the marker, and part 2 starts with the
		// marker itself. For example, "Old town. The bridge..." with marker "The bridge" gives
		// "Old town. " and "The bridge...". A description without the marker makes indexOf return
		// -1, and substring throws.
		String poiDescriptionPart1 = poi.getDescription().substring(0, poi.getDescription().indexOf(splitText));
		String poiDescriptionPart2 = poi.getDescription().substring(poi.getDescription().indexOf(splitText), poi.getDescription().length());
		
		//poi text part 1
		TextView storyPart1 = new TextView(this);
		storyPart1.setBackgroundColor(Color.WHITE);
		storyPart1.setTextColor(Color.BLACK);
		storyPart1.setText(Html.fromHtml(poiDescriptionPart1));
		storyPart1.setPadding(10, 10, 10, 10);
		storyAndPhotosView.addView(storyPart1);
		//get image posible second part from resources
		int imageIdentifier2 = getResources().getIdentifier(POIConstants.Identifier.POI_TOUR_IMG + poi.getId() + "_2", CyneLorConstants.Resources.DRAWABLE, this.getPackageName());

		if (imageIdentifier2 > 0) {
			ImageView image = new ImageView(this);
			image.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
			image.setImageResource(imageIdentifier2);
			image.setPadding(10, 10, 10, 10);
			storyAndPhotosView.addView(image);
		}
		//poi text part2
		TextView storyPart2 = new TextView(this);
		storyPart2.setBackgroundColor(Color.WHITE);
		storyPart2.setTextColor(Color.BLACK);
		storyPart2.setText(Html.fromHtml(poiDescriptionPart2));
		// The larger bottom padding leaves extra space after the last paragraph when the page is
		// scrolled to the end.
		storyPart2.setPadding(10, 10, 10, 100);
		storyAndPhotosView.addView(storyPart2);

		scrollableStoryAndPhotosView.addView(storyAndPhotosView);
	}

	private void deinitStoryAndPhotosView() {
		scrollableStoryAndPhotosView.removeAllViews();
		scrollableStoryAndPhotosView = null;
	}

	/**
	 * Both steps check for null first, so back press and onDestroy can each call this, one after
	 * the other.
	 */
	public void deinitAudioAndStoryViews() {
		if (storyAudioPlayer != null) {
			deinitAudioStory();
		}
		if (scrollableStoryAndPhotosView != null) {
			deinitStoryAndPhotosView();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		PowerManager powerManager = (PowerManager) getSystemService(POWER_SERVICE);
		// Audio is paused here only while the screen is on; with the screen off, onStop still
		// pauses it.
		boolean isScreenOn = powerManager.isScreenOn();
		if (isScreenOn && storyAudioPlayer != null && storyAudioPlayer.isPlaying()) {
			this.storyAudioPlayer.pause();
			this.switchButtons(pauseImageButton, playImageButton);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Any loaded player that is not playing is started, including one the user had paused.
		if (storyAudioPlayer != null && !storyAudioPlayer.isPlaying()) {
			this.storyAudioPlayer.start();
			this.switchButtons(playImageButton, pauseImageButton);
		}

	}

	@Override
	public void onStop() {
		super.onStop();
		// paused, not stopped, so that onResume can start it again
		if (storyAudioPlayer != null && storyAudioPlayer.isPlaying()) {
			this.storyAudioPlayer.pause();
			this.switchButtons(pauseImageButton, playImageButton);
		}

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Releases the player, GPS updates and the shake listener that onCreate and initMap
		// registered.
		deinitAudioAndStoryViews();
		((LocationManager) getSystemService(Context.LOCATION_SERVICE)).removeUpdates(locationListener);
		sensorManager.unregisterListener(shakeToHearStorylistener);
		//need to manually destroy map resources
		this.getMapView().destroyDrawingCache();
		this.getMapView().getTileProvider().clearTileCache();
		System.gc();
	}

	@Override
	public void onBackPressed() {
		// The tile provider is detached before leaving, and MenuActivity is started with the
		// stored back-menu id.
		this.getMapView().getTileProvider().detach();
		deinitAudioAndStoryViews();
		Bundle paramsBundle = new Bundle();
		paramsBundle.putInt(MenuConstants.PARAM_BACK_MENU_ID, backMenuId);
		Intent menuIntent = new Intent(this, MenuActivity.class);
		menuIntent.putExtras(paramsBundle);
		startActivity(menuIntent);
		this.finish();
	}

	/**
	 * Detects a shake and then toggles story playback. A shake needs at least 6 movements within
	 * 400 ms of the first one, each coming within 200 ms of the one before it.
	 */
	private SensorEventListener shakeToHearStorylistener = new SensorEventListener() {
        private static final int MIN_FORCE = 10;
        private static final int MIN_DIRECTION_CHANGE = 6;
        private static final int MAX_PAUSE_BETHWEEN_DIRECTION_CHANGE = 200;
        private static final int MAX_TOTAL_DURATION_OF_SHAKE = 400;
        private long mFirstDirectionChangeTime = 0;
        private long mLastDirectionChangeTime;
        private int mDirectionChangeCount = 0;
        private float lastX = 0;
        private float lastY = 0;
        private float lastZ = 0;

        @Override
        public void onSensorChanged(SensorEvent se) {
        	
        	final float x = se.values[0];
        	final float y = se.values[1];
        	final float z = se.values[2];

            // Movement compares the sum of the three axes with the last stored sum. For example,
            // axes (3, 4, 9) after a stored (0, 0, 0) give 16, which is above 10.
            float totalMovement = Math.abs(x + y + z - lastX - lastY - lastZ);

            if (totalMovement > MIN_FORCE) {
                long now = System.currentTimeMillis();

                // store first movement time
                if (mFirstDirectionChangeTime == 0) {
                    mFirstDirectionChangeTime = now;
                    mLastDirectionChangeTime = now;
                }

                // check if the last movement was not long ago
                long lastChangeWasAgo = now - mLastDirectionChangeTime;
                // A gap of 200 ms or more between movements resets the count, and the shake starts
                // over.
                if (lastChangeWasAgo < MAX_PAUSE_BETHWEEN_DIRECTION_CHANGE) {

                    //store movement data
                    mLastDirectionChangeTime = now;
                    mDirectionChangeCount++;

                    lastX = x;
                    lastY = y;
                    lastZ = z;

                    // check how many movements are so far
                    if (mDirectionChangeCount >= MIN_DIRECTION_CHANGE) {

                        // check total duration
                        long totalDuration = now - mFirstDirectionChangeTime;
                        // When the 6th or a later movement comes within 400 ms of the first,
                        // playback toggles and the counters reset, so one shake toggles once.
                        if (totalDuration < MAX_TOTAL_DURATION_OF_SHAKE) {
                        	if (storyAudioPlayer != null) {
                        		if(storyAudioPlayer.isPlaying()) {
	                        		switchButtons(pauseImageButton, playImageButton);
	                    			storyAudioPlayer.pause();
                        		} else {
                        			switchButtons(playImageButton, pauseImageButton);
	                    			storyAudioPlayer.start();
                        		}
                        	}
                            resetShakeParameters();
                        }
                    }

                } else {
                    resetShakeParameters();
                }
            }
        }

        private void resetShakeParameters() {
            mFirstDirectionChangeTime = 0;
            mDirectionChangeCount = 0;
            mLastDirectionChangeTime = 0;
            lastX = 0;
            lastY = 0;
            lastZ = 0;
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }
    };
    
	/**
	 * Passes the tile provider's receiver registration through to the given Context.
	 */
	public class SimpleRegisterReceiver implements IRegisterReceiver {
		private final Context mContext;
		public SimpleRegisterReceiver(final Context pContext) {
			this.mContext = pContext;
		}
		@Override
		public Intent registerReceiver(final BroadcastReceiver aReceiver, final IntentFilter aFilter) {
			return this.mContext.registerReceiver(aReceiver, aFilter);
		}
		@Override
		public void unregisterReceiver(final BroadcastReceiver aReceiver) {
			this.mContext.unregisterReceiver(aReceiver);
		}
	}
}
