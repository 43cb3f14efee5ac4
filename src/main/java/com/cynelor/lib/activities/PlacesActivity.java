/*
 * Shows the places of one group either as a list or as a tiled map with one marker per place, and
 * lets the user switch between the two. onCreate reads the launch extras and loads the places
 * once, then builds both views from that one list, so list positions and overlay indices both
 * match the places list. Only one view sits in the container at a time. Tapping a place in either
 * view opens the details screen and finishes this one, and back picks a menu, tour or map screen
 * from the same extras.
 */
package com.cynelor.lib.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.cynelor.lib.R;
import com.cynelor.lib.common.CyneLorConstants;
import com.cynelor.lib.db.dao.DaoFactory;
import com.cynelor.lib.db.model.PlaceModel;
import com.cynelor.lib.map.common.MapConstants;
import com.cynelor.lib.map.utils.MapUtil;
import com.cynelor.lib.menu.common.MenuConstants;
import com.cynelor.lib.places.common.PlacesConstants;
import com.cynelor.lib.places.list.PlacesArrayAdapter;
import com.cynelor.lib.places.map.PlaceItemizedIconOverlay;
import com.cynelor.lib.places.map.PlaceOverlayItem;
import com.cynelor.lib.pois.common.POIConstants;

import java.util.ArrayList;
import java.util.List;

import org.osmdroid.DefaultResourceProxyImpl;
import org.osmdroid.ResourceProxy;
import org.osmdroid.tileprovider.IRegisterReceiver;
import org.osmdroid.tileprovider.MapTile;
import org.osmdroid.tileprovider.MapTileProviderBase;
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

public class PlacesActivity extends CyneLorActivity implements
	MapViewConstants {

    private static final String TAG = "PlacesActivity";

    private ScaleBarOverlay mScaleBarOverlay;

    private MapView mapView;

    private MapController mapController;

    private ResourceProxy mResourceProxy;

    private ItemizedOverlay<OverlayItem> placesOverlay;

    /**
     * Stays null until the first GPS fix, and onLocationChanged uses that null check to tell the
     * first fix from later ones.
     */
    private ItemizedIconOverlay<OverlayItem> locationsOverlay;
    private LocationListener locationListener;

    private ListView listView;

    /**
     * MAP or LIST. It defaults to MAP when the extra is missing, and showView updates it so
     * openDetails passes on the mode last shown.
     */
    private Integer placeView;

    /**
     * Null unless passed in. When backMenuId is also set, backMenuId takes precedence in
     * openDetails and onBackPressed.
     */
    private Integer backTour;

    /**
     * Must parse as an integer, because onCreate and initListView convert it with new Integer,
     * which throws NumberFormatException otherwise.
     */
    private String groupId;

    private Integer backMenuId;

    private String placeId;

    private RelativeLayout placeViewContainer;

    /**
     * Replaced on every GPS fix, so the locations overlay holds only this one item.
     */
    private OverlayItem currentLocation;

    /**
     * Shared by the list and map views so both have the same size when they are swapped.
     */
    private RadioGroup.LayoutParams layoutParams;

    /**
     * Loaded once in onCreate. Its order defines both the list positions and the map overlay
     * indices that the tap handlers use to find a place.
     */
    private List<PlaceModel> places = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);

	setContentView(R.layout.places);
	Log.d(TAG, "Created");

	DisplayMetrics dm = new DisplayMetrics();
	getWindowManager().getDefaultDisplay().getMetrics(dm);

	// Each view's height is the screen height minus fixed amounts picked by exact screen width,
	// e.g. a 720x1280 screen gives 1280-38-105-114 = 1023 px. Any width not listed gets the same
	// amounts as 480.
	if (dm.widthPixels == 540 || dm.widthPixels == 720) {
	    layoutParams = new RadioGroup.LayoutParams(
		    RadioGroup.LayoutParams.FILL_PARENT, dm.heightPixels
			    - 38
			    - 105 - 114);
	} else if (dm.widthPixels == 480) {
	    layoutParams = new RadioGroup.LayoutParams(
		    RadioGroup.LayoutParams.FILL_PARENT, dm.heightPixels
			    - 38
			    - 93 - 101);
	} else if (dm.widthPixels == 320) {
	    layoutParams = new RadioGroup.LayoutParams(
		    RadioGroup.LayoutParams.FILL_PARENT, dm.heightPixels
			    - 25
			    - 62 - 69);
	} else if (dm.widthPixels == 240) {
	    layoutParams = new RadioGroup.LayoutParams(
		    RadioGroup.LayoutParams.FILL_PARENT, dm.heightPixels
			    - 20
			    - 46 - 52);
	} else {
	    layoutParams = new RadioGroup.LayoutParams(
		    RadioGroup.LayoutParams.FILL_PARENT, dm.heightPixels
			    - 38
			    - 93 - 101);
	}

	// getExtras is used without a null check, so this screen must be started with extras.
	Bundle paramsBundle = getIntent().getExtras();
	if (paramsBundle.containsKey(MenuConstants.PARAM_BACK_MENU_ID)) {
	    backMenuId = paramsBundle.getInt(MenuConstants.PARAM_BACK_MENU_ID);
	}
	if (paramsBundle.containsKey(PlacesConstants.PARAM_PLACE_ID)) {
	    placeId = paramsBundle.getString(PlacesConstants.PARAM_PLACE_ID);
	}
	if (paramsBundle.containsKey(PlacesConstants.PARAM_PLACE_VIEW)) {
	    placeView = paramsBundle.getInt(PlacesConstants.PARAM_PLACE_VIEW);
	} else {
	    placeView = PlacesConstants.View.MAP;
	}
	if (paramsBundle.containsKey(POIConstants.PARAM_TOUR)) {
	    backTour = paramsBundle.getInt(POIConstants.PARAM_TOUR);
	}
	groupId = paramsBundle.getString(PlacesConstants.PARAM_GROUP_ID);

	// Zoom 13 and the default centre apply unless the caller passes a zoom and coordinates, as
	// openDetails does for the next screen.
	int mapZoom = 13;
	if (paramsBundle.containsKey(PlacesConstants.PARAM_PLACE_MAP_ZOOM)) {
	    mapZoom = paramsBundle.getInt(PlacesConstants.PARAM_PLACE_MAP_ZOOM);
	}

	double mapLatitude = MapConstants.Coordinates.MAP_CENTER_LATITUDE;
	if (paramsBundle.containsKey(PlacesConstants.PARAM_PLACE_MAP_LATITUDE)) {
	    mapLatitude = paramsBundle.getDouble(PlacesConstants.PARAM_PLACE_MAP_LATITUDE);
	}

	double mapLongitude = MapConstants.Coordinates.MAP_CENTER_LONGITUDE;
	if (paramsBundle.containsKey(PlacesConstants.PARAM_PLACE_MAP_LONGITUDE)) {
	    mapLongitude = paramsBundle.getDouble(PlacesConstants.PARAM_PLACE_MAP_LONGITUDE);
	}

	ImageView headerImage = (ImageView) findViewById(R.id.placesHeader);
	// The drawable name is the menu header prefix followed by the group id, and getIdentifier
	// returns 0 when no such drawable exists.
	headerImage.setImageResource(getResources().getIdentifier(
		MenuConstants.Identifier.MENU_HEADER + groupId, CyneLorConstants.Resources.DRAWABLE, getPackageName()));

	// Places must be loaded before either view is built, since both read the places field.
	loadPlaces(groupId);

	initListView();
	initMapView(mapZoom, mapLatitude, mapLongitude);

	placeViewContainer = (RelativeLayout) findViewById(R.id.placeViewContainer);

	// Reads the item ids of the hangover menu, found by resource name. If the group id is among
	// them, the container gets the hangover background instead of the default.
	int[] menuItemIds = getResources().getIntArray(
		getResources().getIdentifier(MenuConstants.Identifier.MENU_IDS + MenuConstants.HANGOVER_MENU_ID,
			CyneLorConstants.Resources.ARRAY, getPackageName()));
	placeViewContainer.setBackgroundResource(R.drawable.background_more_of_belgrade);
	int groupIdInt = new Integer(groupId);
	for (int i = 0; i < menuItemIds.length; i++) {
	    if (groupIdInt == menuItemIds[i]) {
		placeViewContainer.setBackgroundResource(R.drawable.background_hangover);
	    }
	}

	// Only the chosen view is added, and the other stays detached until showView swaps it in.
	if (placeView != null && placeView == PlacesConstants.View.MAP) {
	    placeViewContainer.addView(mapView);
	} else {
	    placeViewContainer.addView(listView);
	}

	addClickListener2Buttons();
    }

    private void loadPlaces(String groupId) {
	// Replaces the whole list with the group's places from the DAO.
	places = DaoFactory.getPlacesDAO(this).getPlacesGroup(groupId);
    }

    private void initListView() {
	listView = new ListView(this);
	listView.setId(R.id.placeListView);
	listView.setLayoutParams(layoutParams);
	listView.setScrollingCacheEnabled(false);

	// Names are copied in places order, so adapter position i is places.get(i). An empty group
	// gives an empty array.
	String[] placesNames = new String[places.size()];
	if (!places.isEmpty()) {
	    int i = 0;
	    for (PlaceModel place : places) {
		placesNames[i++] = place.getName();
	    }
	}

	PlacesArrayAdapter placesArrayAdapter = new PlacesArrayAdapter(this,
		placesNames);
	placesArrayAdapter.setPlaces(places);
	placesArrayAdapter.setGroupId(new Integer(groupId));

	listView.setAdapter(placesArrayAdapter);
	listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	    @Override
	    public void onItemClick(AdapterView<?> parent, View view,
		    int position, long id) {
		// The click position indexes places directly, and the map's current zoom is passed on even
		// while the list is shown.
		openDetails(places.get(position).getId(), places.get(position)
			.getLatitude(), places.get(position).getLongitude(),
			mapView.getZoomLevel());
	    }
	});
    }

    private void initMapView(int mapZoom, double latitude, double longitude) {
	MapUtil.checkMap(this);

	mResourceProxy = new DefaultResourceProxyImpl(this);

	MapTileProviderBasic tileProvider = new MapTileProviderBasic(
		new SimpleRegisterReceiver(this),
		new NetworkAvailabliltyCheck(this),
		TileSourceFactory.DEFAULT_TILE_SOURCE);

	mapView = new MapView(this, 100, mResourceProxy, tileProvider);

	mapView.setId(R.id.placeMapView);
	mapView.setLayoutParams(layoutParams);

	SharedPreferences settings = this.getSharedPreferences(
		CyneLorConstants.BG_PREFS_NAME, 0);

	// The maximum zoom of the online tile source is 19 when the internet-mode preference is on and
	// 17 otherwise. mapZoom is passed as the argument before it.
	mapView.setTileSource(new OnlineTileSourceBase("Google Maps",
		ResourceProxy.string.unknown, mapZoom, settings.getBoolean(CyneLorConstants.PREF_INTERNET_MODE, false) ? 19 : 17,
		256, ".png", "http://mt3.google.com/vt/v=w2.97") {
	    @Override
	    public String getTileURLString(MapTile aTile) {
		// Appends the tile coordinates as query parameters, e.g. tile x=4, y=5 at zoom 13 gives
		// the base address followed by &x=4&y=5&z=13.
		return getBaseUrl() + "&x=" + aTile.getX() + "&y="
			+ aTile.getY() + "&z=" + aTile.getZoomLevel();
	    }
	});

	mapView.setBuiltInZoomControls(true);
	mapView.setMultiTouchControls(true);

	// Network tile fetching follows the same internet-mode preference, which is off when unset.
	mapView.setUseDataConnection(settings.getBoolean(CyneLorConstants.PREF_INTERNET_MODE, false));
	mapController = mapView.getController();
	mapController.setCenter(new GeoPoint(latitude, longitude));

	ArrayList<OverlayItem> items = new ArrayList<>();

	// Items are added in places order, so overlay index i matches places.get(i), which the tap
	// handler below relies on.
	for (PlaceModel place : places) {
	    Log.d("[PlaceActivity]", String.format("Place: %s", place.getName()));
	    items.add(new PlaceOverlayItem(this, place));
	}

	// the overlay
	placesOverlay = new PlaceItemizedIconOverlay(this, items,
		new ItemizedIconOverlay.OnItemGestureListener<OverlayItem>() {
			// Both item callbacks only return true. Opening details is done in the onSingleTapUp
			// override.
			@Override
			public boolean onItemSingleTapUp(int index,
			    OverlayItem item) {
			    return true;
			}

			@Override
			public boolean onItemLongPress(int index,
			    OverlayItem item) {
			    return true;
			}
		    }, mResourceProxy) {
	    @Override
	    public boolean onSingleTapUp(final MotionEvent event,
		    final MapView mapView) {
		if (event.getAction() == MotionEvent.ACTION_UP) {
		    final MapView.Projection pj = mapView.getProjection();
		    final Point mTouchScreenPoint = new Point();
		    final Point mItemPoint = new Point();

		    // Converts the touch into the same map-pixel space that toPixels uses for each item,
		    // so their difference is the touch offset from the item's point that hitTest takes.
		    pj.fromMapPixels((int) event.getX(), (int) event.getY(),
			    mTouchScreenPoint);

		    // Each item hit by the touch opens details for the place at the same index, and the
		    // event is still passed to the superclass afterwards.
		    for (int i = 0; i < mItemList.size(); ++i) {
			OverlayItem item = getItem(i);
			Drawable marker = item.getMarker(0);
			pj.toPixels(item.getPoint(), mItemPoint);

			if (hitTest(item, marker, mTouchScreenPoint.x
				- mItemPoint.x, mTouchScreenPoint.y
				- mItemPoint.y)) {
			    openDetails(places.get(i).getId(), places.get(i)
				    .getLatitude(), places.get(i).getLongitude(),
				    mapView.getZoomLevel());
			}
		    }
		}
		return super.onSingleTapUp(event, mapView);
	    }
	};
	// The places overlay goes in before the scale bar, and the location overlay is appended on the
	// first fix, so it is drawn last.
	this.mapView.getOverlays().add(this.placesOverlay);

	mapView.invalidate();
	mapView.setClickable(true);

	mScaleBarOverlay = new ScaleBarOverlay(this);
	mapView.getOverlays().add(this.mScaleBarOverlay);

	// Register for location updates from GPS
	LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
	// With 0 ms and 0 m, every GPS fix is delivered. The listener is removed on destroy.
	locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0,
		0, locationListener = new LocationListener() {
		    @Override
		    public void onStatusChanged(String provider, int status,
						Bundle extras) {
		    }

		    @Override
		    public void onProviderEnabled(String provider) {
			Toast.makeText(getApplicationContext(), "Gps Enabled",
				Toast.LENGTH_SHORT).show();
		    }

		    @Override
		    public void onProviderDisabled(String provider) {
			Toast.makeText(getApplicationContext(), "Gps Disabled",
				Toast.LENGTH_SHORT).show();
		    }

		    @Override
		    public void onLocationChanged(Location location) {
			// On the first fix the map is centred there and the overlay is created with the help
			// marker. Later fixes leave the map where the user moved it and only replace the item,
			// using the normal location marker.
			if (locationsOverlay == null) {
			    mapController.setCenter(new GeoPoint(location
				    .getLatitude(), location.getLongitude()));

			    currentLocation = new OverlayItem("location",
				    "you are here", new GeoPoint(location
				    .getLatitude(), location.getLongitude()));
			    currentLocation
				    .setMarker(getResources().getDrawable(
					    R.drawable.map_location_help));

			    List<OverlayItem> items = new ArrayList<>();
			    items.add(currentLocation);
			    locationsOverlay = new ItemizedIconOverlay<>(items,
				    null, mResourceProxy);
			    mapView.getOverlays().add(locationsOverlay);
			    mapView.invalidate();
			} else {
			    currentLocation = new OverlayItem("location",
				    "you are here", new GeoPoint(location
				    .getLatitude(), location.getLongitude()));
			    currentLocation.setMarker(getResources()
				    .getDrawable(R.drawable.map_location));
			    // Clearing before adding keeps the overlay at exactly one item.
			    locationsOverlay.removeAllItems();
			    locationsOverlay.addItem(currentLocation);
			    mapView.invalidate();
			}
		    }
		});
    }

    private void addClickListener2Buttons() {
	ImageView listImageButton = (ImageView) findViewById(R.id.placeButtonList);
	listImageButton.setClickable(true);
	listImageButton.setOnClickListener(new View.OnClickListener() {
	    @Override
	    public void onClick(View v) {
		showView(PlacesConstants.View.LIST);
	    }
	});
	ImageView mapImageButton = (ImageView) findViewById(R.id.placeButtonMap);
	mapImageButton.setClickable(true);
	mapImageButton.setOnClickListener(new View.OnClickListener() {
	    @Override
	    public void onClick(View v) {
		showView(PlacesConstants.View.MAP);
	    }
	});
    }

    /**
     * Swaps only when the other view is currently in the container, so pressing the button of the
     * view already shown just records the mode. The new view goes in at index 0, below any other
     * children.
     */
    private void showView(int view) {
	placeView = view;
	switch (view) {
	case PlacesConstants.View.LIST:
	    if (placeViewContainer.findViewById(R.id.placeMapView) != null) {
		placeViewContainer.removeView(mapView);
		placeViewContainer.addView(listView, 0);
	    }
	    break;
	case PlacesConstants.View.MAP:
	    if (placeViewContainer.findViewById(R.id.placeListView) != null) {
		placeViewContainer.removeView(listView);
		placeViewContainer.addView(mapView, 0);
	    }
	    break;
	}
    }

    /**
     * Passes on the group, the current view mode, the zoom and the place's coordinates as the next
     * centre, plus at most one back target, with backMenuId taking precedence. It then finishes
     * this screen, so details replaces it.
     */
    private void openDetails(String placeId, Double latitude, Double longitude,
	    int mapZoom) {
	Bundle paramsBundle = new Bundle();
	paramsBundle.putString(PlacesConstants.PARAM_PLACE_ID, placeId);
	paramsBundle.putString(PlacesConstants.PARAM_GROUP_ID, groupId);
	paramsBundle.putInt(PlacesConstants.PARAM_PLACE_VIEW, placeView);
	paramsBundle.putInt(PlacesConstants.PARAM_PLACE_MAP_ZOOM, mapZoom);
	paramsBundle.putDouble(PlacesConstants.PARAM_PLACE_MAP_LATITUDE, latitude);
	paramsBundle.putDouble(PlacesConstants.PARAM_PLACE_MAP_LONGITUDE, longitude);

	if (backMenuId != null) {
	    paramsBundle.putInt(MenuConstants.PARAM_BACK_MENU_ID, backMenuId);
	} else if (backTour != null) {
	    paramsBundle.putInt(POIConstants.PARAM_TOUR, backTour);
	}
	Intent detailsIntent = new Intent(this, DetailsActivity.class);
	detailsIntent.putExtras(paramsBundle);
	startActivity(detailsIntent);
	finish();
    }

    @Override
    public void onDestroy() {
	// After the superclass call, GPS updates to the listener created in initMapView are removed so
	// it stops firing.
	super.onDestroy();
	((LocationManager) getSystemService(Context.LOCATION_SERVICE)).removeUpdates(locationListener);
	mapView.destroyDrawingCache();
	final MapTileProviderBase mapTileProviderBase = mapView
		.getTileProvider();
	// Cached tiles are freed before the provider is detached.
	mapTileProviderBase.clearTileCache();
	// Detached here, which every way out reaches, back included, to stop its receivers and downloads.
	mapTileProviderBase.detach();
	System.gc();
    }

    @Override
    public void onBackPressed() {
	Bundle paramsBundle = new Bundle();

	Intent backIntent;
	// A menu id returns to that menu. A first or second day tour returns to the POI screen. Any
	// other tour value opens the plain map for this place and group. With neither, the home menu
	// opens.
	if (backMenuId != null) {
	    paramsBundle.putInt(MenuConstants.PARAM_BACK_MENU_ID, backMenuId);
	    backIntent = new Intent(this, MenuActivity.class);
	} else if (backTour != null) {
	    if (backTour == POIConstants.Type.TOUR_FIST_DAY || backTour == POIConstants.Type.TOUR_SECOND_DAY) {
		paramsBundle.putInt(POIConstants.PARAM_TOUR, backTour);
		backIntent = new Intent(this, POIActivity.class);
	    } else {
		paramsBundle.putInt(MapConstants.PARAM_MAP_TYPE, MapConstants.MAP_PLAIN);
		paramsBundle.putString(PlacesConstants.PARAM_PLACE_ID, placeId);
		paramsBundle.putString(PlacesConstants.PARAM_GROUP_ID, groupId);
		backIntent = new Intent(this, MapActivity.class);
	    }
	} else {
	    paramsBundle.putInt(MenuConstants.PARAM_BACK_MENU_ID, new Integer(MenuConstants.HOME_MENU_ID));
	    backIntent = new Intent(this, MenuActivity.class);
	}
	backIntent.putExtras(paramsBundle);
	startActivity(backIntent);
	finish();
    }

    /**
     * Forwards receiver registration from the tile provider to the given context, which here is
     * this activity.
     */
    public class SimpleRegisterReceiver implements IRegisterReceiver {

	private final Context mContext;

	public SimpleRegisterReceiver(final Context pContext) {
	    mContext = pContext;
	}

	@Override
	public Intent registerReceiver(final BroadcastReceiver aReceiver,
		final IntentFilter aFilter) {
	    return mContext.registerReceiver(aReceiver, aFilter);
	}

	@Override
	public void unregisterReceiver(final BroadcastReceiver aReceiver) {
	    mContext.unregisterReceiver(aReceiver);

	}

    }
}
