/*
 * Shows an osmdroid map whose content depends on the map-type extra of the launching intent, and
 * sends the back button to the screen named by the other extras. onCreate copies those extras into
 * the paramBack fields and calls initMap, which sets the tile source, zoom, start centre, scale
 * bar and a GPS listener that keeps a "you are here" marker. The map-type switch then sizes the
 * map view and builds one markers overlay: art and museum POIs that open into boxes when tapped,
 * Wi-Fi POIs, a single POI, or a single place. Each overlay finds tapped items by comparing the
 * touch point with every item's projected pixel position through hitTest. onBackPressed rebuilds
 * extras from the stored fields, and onDestroy stops location updates and clears the tile cache.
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
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cynelor.lib.R;
import com.cynelor.lib.common.CyneLorConstants;
import com.cynelor.lib.db.dao.DaoFactory;
import com.cynelor.lib.db.model.POIModel;
import com.cynelor.lib.db.model.PlaceModel;
import com.cynelor.lib.map.common.MapConstants;
import com.cynelor.lib.map.utils.MapUtil;
import com.cynelor.lib.menu.common.MenuConstants;
import com.cynelor.lib.moreofbelgrade.common.MoreOfBelgradeConstants;
import com.cynelor.lib.places.common.PlacesConstants;
import com.cynelor.lib.places.map.PlaceItemizedIconOverlay;
import com.cynelor.lib.places.map.PlaceOverlayItem;
import com.cynelor.lib.pois.common.POIConstants;
import com.cynelor.lib.pois.map.POIItemizedIconOverlay;
import com.cynelor.lib.pois.map.POIOverlayItem;
import com.cynelor.lib.pois.utils.PoiTypeUtil;

import java.util.ArrayList;
import java.util.List;

import org.osmdroid.DefaultResourceProxyImpl;
import org.osmdroid.ResourceProxy;
import org.osmdroid.tileprovider.IRegisterReceiver;
import org.osmdroid.tileprovider.MapTile;
import org.osmdroid.tileprovider.tilesource.OnlineTileSourceBase;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapController;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.ItemizedIconOverlay;
import org.osmdroid.views.overlay.ItemizedOverlay;
import org.osmdroid.views.overlay.OverlayItem;
import org.osmdroid.views.overlay.ScaleBarOverlay;
import org.osmdroid.views.util.constants.MapViewConstants;

/**
 * The base class supplies the header, map view and button setters and helpers that onCreate calls.
 * Implementing MapViewConstants brings osmdroid's map constants into scope.
 */
public class MapActivity extends MakeAWishAndFootprintsActivity implements MapViewConstants {
    
    /** Logcat tag. */
    private static final String TAG = "MapActivity";
    
	/** Index of the open Art and Museums box, -1 while none is open. */
	private int openArtBoxIndex = -1;
    
    /** Params from back pressed. */
	private String paramBackGroupId;
	/**
	 * Only when both this and paramBackGroupId are set does back go to DetailsActivity.
	 */
	private String paramBackPlaceId;
	/**
	 * The boxed Integer fields stay null when their extra is absent, and onBackPressed branches on
	 * that null.
	 */
	private Integer paramBackMenuId;
	private Integer paramBackTour;
	private Integer paramBackEmergency;
	/**
	 * Passed back to DetailsActivity only when it is non-null.
	 */
	private Integer placeView;
	/**
	 * 0 means "not given": onBackPressed forwards the zoom only when it is above 0.
	 */
	private int paramBackPlaceMapZoom = 0;
	/**
	 * Latitude and longitude also default to 0 and are forwarded only when greater than 0, so a
	 * zero or negative value is dropped.
	 */
	private double paramBackPlaceMapLatitude = 0;
	private double paramBackPlaceMapLongitude = 0;
    
    /**
     * Set in initMap and used by the location listener and switchMarkers, so initMap must run
     * before either can act.
     */
    private MapController mapController;
    /** Resource proxy. */
    private ResourceProxy mResourceProxy;
	/** My Location Overlay. */
    private ItemizedIconOverlay<OverlayItem> locationsOverlay;
    /**
     * Kept so onDestroy can pass the same instance to removeUpdates.
     */
    private LocationListener locationListener;
    /**
     * Holds the overlay built by the map-type branch; onCreate calls at most one add*Overlay
     * method.
     */
    private ItemizedOverlay<OverlayItem> markersOverlay;
	/** Scale Bar Overlay. */
	private ScaleBarOverlay mScaleBarOverlay;
	/** Current location overlay item. */
	private OverlayItem currentLocation;
    
    /**
     * Adapts a Context to osmdroid's IRegisterReceiver by sending both calls straight to that
     * Context.
     */
    public class SimpleRegisterReceiver implements IRegisterReceiver {
        private final Context mContext;

        public SimpleRegisterReceiver(final Context pContext) {
            this.mContext = pContext;
        }

        @Override
        public Intent registerReceiver(final BroadcastReceiver aReceiver, final IntentFilter aFilter) {
            // Returns what Context.registerReceiver returns: the first matching sticky intent, or
            // null.
            return this.mContext.registerReceiver(aReceiver, aFilter);
        }

        @Override
        public void unregisterReceiver(final BroadcastReceiver aReceiver) {
            this.mContext.unregisterReceiver(aReceiver);
        }
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initMap, because initMap looks up R.id.mapview in it.
        setContentView(R.layout.map);
        Log.d(TAG, "Created");
        // Passes the MAP tour type to the base class.
        setTour(POIConstants.Type.MAP);
        // initMap runs before the extras are read because every overlay method below needs the map
        // view, mResourceProxy and mapController it sets up.
        initMap();
        
        // Each optional extra is copied only when its key is present, so boxed fields stay null
        // and primitive fields keep their defaults.
        Bundle paramsBundle = getIntent().getExtras(); 
        if (paramsBundle.containsKey(MenuConstants.PARAM_BACK_MENU_ID)) {
        	paramBackMenuId = paramsBundle.getInt(MenuConstants.PARAM_BACK_MENU_ID);
        }
        if (paramsBundle.containsKey(POIConstants.PARAM_TOUR)) {
        	paramBackTour = paramsBundle.getInt(POIConstants.PARAM_TOUR);
        }
        if (paramsBundle.containsKey(PlacesConstants.PARAM_GROUP_ID)) {
        	paramBackGroupId = paramsBundle.getString(PlacesConstants.PARAM_GROUP_ID);
        }
        if (paramsBundle.containsKey(PlacesConstants.PARAM_PLACE_ID)) {
        	paramBackPlaceId = paramsBundle.getString(PlacesConstants.PARAM_PLACE_ID);
        }
        if (paramsBundle.containsKey(PlacesConstants.PARAM_PLACE_VIEW)) {
        	placeView = paramsBundle.getInt(PlacesConstants.PARAM_PLACE_VIEW);
        }
        if (paramsBundle.containsKey(MoreOfBelgradeConstants.Emergency.PARAM_EMERGENCY)) {
        	paramBackEmergency = paramsBundle.getInt(MoreOfBelgradeConstants.Emergency.PARAM_EMERGENCY);
        }
        if (paramsBundle.containsKey(PlacesConstants.PARAM_PLACE_MAP_ZOOM)) {
        	paramBackPlaceMapZoom = paramsBundle.getInt(PlacesConstants.PARAM_PLACE_MAP_ZOOM);
        }
        if (paramsBundle.containsKey(PlacesConstants.PARAM_PLACE_MAP_LATITUDE)) {
        	paramBackPlaceMapLatitude = paramsBundle.getDouble(PlacesConstants.PARAM_PLACE_MAP_LATITUDE);
        }
        if (paramsBundle.containsKey(PlacesConstants.PARAM_PLACE_MAP_LONGITUDE)) {
        	paramBackPlaceMapLongitude = paramsBundle.getDouble(PlacesConstants.PARAM_PLACE_MAP_LONGITUDE);
        }
        // Header styling and the overlay only happen when a map type is given; otherwise the map
        // keeps just the scale bar and location layer.
        if (paramsBundle != null && paramsBundle.containsKey(MapConstants.PARAM_MAP_TYPE)) {        
	        // The font path is the fonts folder, a separator and the font file name.
	        Typeface lexiaTypeAdTf = Typeface.createFromAsset(getAssets(), CyneLorConstants.Fonts.DIR + CyneLorConstants.PATH_SEPARATOR + CyneLorConstants.Fonts.LEXIA_TYPE_AD);    		
			DisplayMetrics dm = new DisplayMetrics();
			// Screen metrics drive both the header padding and the plain map's height below.
			getWindowManager().getDefaultDisplay().getMetrics(dm);
			
			setHeaderContainer((RelativeLayout) findViewById(R.id.mapHeaderContainer));
			TextView mapHeaderText = (TextView) findViewById(R.id.headerText);
			mapHeaderText.setTextColor(Color.WHITE);
			mapHeaderText.setTypeface(lexiaTypeAdTf);
			mapHeaderText.setTextSize(24);
			
			// Widths are matched exactly, so any other width gets the default 30 px top padding; a
			// 600 px wide screen, for example, falls to the else branch.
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
            
            // A type that matches no case sets no layout params and adds no overlay.
            switch(paramsBundle.getInt(MapConstants.PARAM_MAP_TYPE)) {
	            case MapConstants.MAP_PLAIN: 		
	    			if (dm.widthPixels == 540 || dm.widthPixels == 720) {				
	    				// The map height is the screen height minus three fixed pixel amounts; on
	    				// a 720x1280 screen that is 1280 - 38 - 105 - 114 = 1023 px.
	    				setMapViewLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, dm.heightPixels - 38 - 105 - 114));
	    			} else if (dm.widthPixels == 480) {				
	    				// On a 480x800 screen: 800 - 38 - 93 - 101 = 568 px, and unknown widths
	    				// reuse these same amounts.
	    				setMapViewLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, dm.heightPixels - 38 - 93 - 101));
	    			} else if (dm.widthPixels == 320) { 				
	    				setMapViewLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, dm.heightPixels - 25 - 62 - 69));
	    			} else if (dm.widthPixels == 240) { 				
	    				setMapViewLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, dm.heightPixels - 20 - 46 - 52));
	    			} else {
	    				setMapViewLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, dm.heightPixels - 38 - 93 - 101));
	    			}
	            	// Only the plain map shows the extended buttons, the make-a-wish header and
	            	// menu, and the footprints button.
	            	setButtonsExtended((LinearLayout) findViewById(R.id.mapButtonsExtended));
	    			getHeaderContainer().setBackgroundResource(R.drawable.map_header_make_a_wish);
	    			initMakeAWishImageButton(R.id.mapMakeAWishButton);
	    			initFooprintsButton(R.id.mapFootprintsButton, null, null);
	    			initMakeAWishMenu(10);
	    			break;
	            case MapConstants.MAP_ART_AND_MUSEUMS:
	    			// Every non-plain type fills the parent and hides both the make-a-wish and
	    			// footprints buttons.
	    			setMapViewLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT));
	            	hideMakeAWishImageButton(R.id.mapMakeAWishButton);
	            	hideFooprintsButton(R.id.mapFootprintsButton);
	            	mapHeaderText.setText(R.string.headerTextArtAndCulture);
	
	            	addArtAndMuseumsOverlay();
				 break;
	            case MapConstants.MAP_POI:
	            	setMapViewLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT));
	            	hideMakeAWishImageButton(R.id.mapMakeAWishButton);
	            	hideFooprintsButton(R.id.mapFootprintsButton);
	            	
	            	// The POI is built from extras; a missing string reads as null, a missing int
	            	// as 0 and a missing double as 0.0, per Bundle's defaults.
	            	POIModel poi = new POIModel();
	            	if (paramsBundle.containsKey(PlacesConstants.PARAM_PLACE_ID)) {
	                	poi.setId(paramsBundle.getString(PlacesConstants.PARAM_PLACE_ID));
	                }
	            	// The same text extra also becomes the header text below.
	            	poi.setName(paramsBundle.getString(MapConstants.PARAM_MAP_POI_TEXT));
	            	poi.setType(paramsBundle.getInt(MapConstants.PARAM_MAP_POI_TYPE));
	            	poi.setLatitude(paramsBundle.getDouble(MapConstants.PARAM_MAP_POI_LATITUDE));
	            	poi.setLongitude(paramsBundle.getDouble(MapConstants.PARAM_MAP_POI_LONGITUDE));
	            	
	            	mapHeaderText.setText(paramsBundle.getString(MapConstants.PARAM_MAP_POI_TEXT));
	
	            	addPOIOverlay(poi);
	            break;
	            case MapConstants.MAP_WIFI:
	            	setMapViewLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT));
	            	hideMakeAWishImageButton(R.id.mapMakeAWishButton);
	            	hideFooprintsButton(R.id.mapFootprintsButton);
	            	mapHeaderText.setText(R.string.headerFreeWiFi);
	
	            	addWiFiOverlay();
				 break;
				 case MapConstants.MAP_PLACE:
					 setMapViewLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT));
					 hideMakeAWishImageButton(R.id.mapMakeAWishButton);
					 hideFooprintsButton(R.id.mapFootprintsButton);
					 
					 PlaceModel place = new PlaceModel();
					 // Unlike the POI case, the id is read without a containsKey check, so it is
					 // null when the extra is absent.
					 place.setId(paramsBundle.getString(PlacesConstants.PARAM_PLACE_ID));
					 place.setName(paramsBundle.getString(MapConstants.PARAM_MAP_POI_TEXT));
					 place.setWorkingtime(paramsBundle.getString(MapConstants.PARAM_MAP_POI_WORKING_TIME));
					 place.setPlace_type(paramsBundle.getInt(MapConstants.PARAM_MAP_POI_TYPE));
					 place.setLatitude(paramsBundle.getDouble(MapConstants.PARAM_MAP_POI_LATITUDE));
					 place.setLongitude(paramsBundle.getDouble(MapConstants.PARAM_MAP_POI_LONGITUDE));
	            	
					 mapHeaderText.setText(paramsBundle.getString(MapConstants.PARAM_MAP_POI_TEXT));
	            	
					 // clickOnPlace later forwards this place's id to DetailsActivity.
					 addPlaceOverlay(place);
	            break;
            }
        }
    }
    
	private void initMap() {
	     // Called before the map view is looked up.
	     MapUtil.checkMap(this);
	     // Mode 0 is Context.MODE_PRIVATE.
	     SharedPreferences settings = getSharedPreferences(CyneLorConstants.BG_PREFS_NAME, 0);
	     
         // Set the proxy for getting map tiles
         mResourceProxy = new DefaultResourceProxyImpl(getApplicationContext());
         
		 setMapView((MapView) findViewById(R.id.mapview));
		 
		 // Tile zoom ranges from 13 to 19 when the internet-mode preference is true and 13 to 17
		 // otherwise, with 256 px PNG tiles; the same preference also decides at
		 // setUseDataConnection whether tiles may be downloaded.
		 getMapView().setTileSource(new OnlineTileSourceBase("Google Maps", ResourceProxy.string.unknown, 13,
				 settings.getBoolean(CyneLorConstants.PREF_INTERNET_MODE, false) ? 19 : 17, 256, ".png", "http://mt3.google.com/vt/v=w2.97") {
	 	        @Override
	 	        public String getTileURLString(MapTile aTile) {
	 	            // Builds the tile URL by adding x, y and zoom as query parameters; tile
	 	            // x=4567, y=2987 at zoom 14 gives the base URL followed by
	 	            // "&x=4567&y=2987&z=14".
	 	            return getBaseUrl() + "&x=" + aTile.getX() + "&y=" + aTile.getY() + "&z=" + aTile.getZoomLevel();
	 	        }
	 	    });
	         
		 // Enables both on-screen zoom buttons and pinch zoom.
		 getMapView().setBuiltInZoomControls(true);
		 getMapView().setMultiTouchControls(true);
		 getMapView().setUseDataConnection(settings.getBoolean(CyneLorConstants.PREF_INTERNET_MODE, false));
		 // Zoom 14 sits inside the 13 to 17 or 19 range set on the tile source.
		 mapController = getMapView().getController();
		 mapController.setZoom(14);
	     // This start centre holds until the first GPS fix moves it.
	     mapController.setCenter(new GeoPoint(MapConstants.Coordinates.MAP_CENTER_LATITUDE, MapConstants.Coordinates.MAP_CENTER_LONGITUDE));
	     mScaleBarOverlay = new ScaleBarOverlay(this);
	     // Added first, so later overlays draw on top of the scale bar.
	     getMapView().getOverlays().add(this.mScaleBarOverlay);
		 // MyLocation overlay
		 LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		 // A minimum time and distance of 0 asks for every GPS update. The listener is removed
		 // on destroy.
		 locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, locationListener = new LocationListener() {
			
			// Status changes are ignored; only enable, disable and new fixes matter.
			@Override
			public void onStatusChanged(String provider, int status, Bundle extras) {
			}
			
			@Override
			public void onProviderEnabled(String provider) {
				Toast.makeText(getApplicationContext(), "Gps Enabled", Toast.LENGTH_SHORT).show();
			}
			
			@Override
			public void onProviderDisabled(String provider) {
				 Toast.makeText(getApplicationContext(), "Gps Disabled", Toast.LENGTH_SHORT).show();
			}
			
			@Override
			public void onLocationChanged(Location location) {
				// On the first fix locationsOverlay is still null, so the map centres on the user
				// once and the overlay is created with the help marker; later fixes only move the
				// marker and never recentre.
				if (locationsOverlay == null) {
					mapController.setCenter(new GeoPoint(location.getLatitude(), location.getLongitude()));
					
					currentLocation = new OverlayItem("location", "you are here", new GeoPoint(location.getLatitude(), location.getLongitude()));
					currentLocation.setMarker(getResources().getDrawable(R.drawable.map_location_help));
					
					List<OverlayItem> items = new ArrayList<OverlayItem>();
					items.add(currentLocation);
					
					// A null gesture listener means taps on the location marker take no action
					// here.
					locationsOverlay = new ItemizedIconOverlay<OverlayItem>(items, null, mResourceProxy);
					getMapView().getOverlays().add(locationsOverlay);
					getMapView().invalidate();
				} else {
					// Later fixes switch to the plain location marker drawable.
					currentLocation = new OverlayItem("location", "you are here", new GeoPoint(location.getLatitude(), location.getLongitude()));
					currentLocation.setMarker(getResources().getDrawable(R.drawable.map_location));
					// Clearing before adding keeps exactly one location item in the overlay.
					locationsOverlay.removeAllItems();
					locationsOverlay.addItem(currentLocation);
					getMapView().invalidate();
				}
			}
		});
	}
    
	private void addArtAndMuseumsOverlay () {
		List<OverlayItem> items = new ArrayList<OverlayItem>();

		// This asks for POIs of three type codes in one query. Items keep the DAO's order, and
		// that order is the index stored in openArtBoxIndex.
		List<POIModel> pois = DaoFactory.getPOIDAO(this).getPoisByType(new String[] { String.valueOf(POIConstants.Type.ART), String.valueOf(POIConstants.Type.MUSEUM), String.valueOf(POIConstants.Type.THEATRE) });
		
        for (POIModel poi : pois) {
        	Log.d("[MapActivity]", String.format("POI: %s", poi.getName()));
        	// Each POIOverlayItem wraps its POIModel, which the tap handler reads back with
        	// getPoi.
        	items.add(new POIOverlayItem(getApplicationContext(), poi));
        }
        
        // Both item gesture callbacks just return true; the real tap logic is in the onSingleTapUp
        // override.
        markersOverlay = new ItemizedIconOverlay<OverlayItem>(getApplicationContext(), items, new ItemizedIconOverlay.OnItemGestureListener<OverlayItem>() {
            @Override
            public boolean onItemSingleTapUp(final int index, final OverlayItem item) {
                return true;
            }
            @Override
            public boolean onItemLongPress(final int index, final OverlayItem item) {
                return true;
            }
        }) {
    		@Override
    		public boolean onSingleTapUp(MotionEvent event, MapView mapView) {
    			// The superclass runs first, but its result is ignored and this override always
    			// returns true, consuming the tap.
    			super.onSingleTapUp(event, mapView);
    			
    			if (event.getAction() == MotionEvent.ACTION_UP) {
        			MapView.Projection pj = mapView.getProjection();
        			Point mTouchScreenPoint = new Point();
        			Point mItemPoint = new Point();
        			// The touch is turned into map pixel coordinates and each item's GeoPoint into
        			// the same space, so their difference is the offset that hitTest checks
        			// against the marker.
        			pj.fromMapPixels((int) event.getX(), (int) event.getY(), mTouchScreenPoint);

        			// Every item is tested, not just the first hit, so overlapping markers can
        			// each respond to one tap.
        			for (int i = 0; i < mItemList.size(); i++) {
        				POIOverlayItem item = (POIOverlayItem) getItem(i);
        				POIModel poi = item.getPoi();
        				Drawable marker = item.getMarker(0);

    					// The box drawable is named from a prefix plus the POI id, the icon from a
    					// prefix plus the type title; getIdentifier returns 0 when no such
    					// drawable exists.
    					int artBoxImgIdentifier = getApplicationContext().getResources().getIdentifier(POIConstants.Identifier.POI_ART_AND_MUSEUM + poi.getId(), CyneLorConstants.Resources.DRAWABLE, getApplicationContext().getPackageName());
    					int artIconImgIdentifier = getApplicationContext().getResources().getIdentifier(MapConstants.Identifier.MAP_ICON + PoiTypeUtil.getTitle(poi.getType()), CyneLorConstants.Resources.DRAWABLE, getApplicationContext().getPackageName());
    					Drawable artBoxMarker = null;
    					Drawable artIconMarker = null;

    					// Items missing either drawable keep null markers and are never toggled
    					// below.
    					if (artBoxImgIdentifier > 0 && artIconImgIdentifier > 0){
    						artBoxMarker = getApplicationContext().getResources().getDrawable(artBoxImgIdentifier);
    						artIconMarker = getApplicationContext().getResources().getDrawable(artIconImgIdentifier);
    					}
        			
        				pj.toPixels(item.getPoint(), mItemPoint);
    					if (hitTest(item, marker, mTouchScreenPoint.x - mItemPoint.x, mTouchScreenPoint.y - mItemPoint.y) && artBoxMarker != null && artIconMarker != null) {
    		
    						// openArtBoxIndex tracks one open box: tapping the open box closes it,
    						// tapping another closes the old one and opens the new one, and
    						// tapping with none open opens the tapped one. For example, with box 2
    						// open, tapping item 5 restores item 2's icon and sets the index to 5;
    						// tapping 5 again restores its icon and resets the index to -1.
    						if (openArtBoxIndex >= 0) {
    							if (openArtBoxIndex == i) {
	    						// same box is clicked so switch markers
			    						switchMarkers(item, artIconMarker);
			    						openArtBoxIndex = -1;
    							} else {
	    						// clicked another box
			    						POIOverlayItem otherArtBox = (POIOverlayItem) mItemList.get(openArtBoxIndex);
			    						// The old item's icon is looked up again from its own
			    						// type, since only the tapped item's drawables were loaded
			    						// in this pass.
			    						switchMarkers(otherArtBox, getApplicationContext().getResources().getDrawable(getApplicationContext().getResources().getIdentifier(MapConstants.Identifier.MAP_ICON + PoiTypeUtil.getTitle(otherArtBox.getPoi().getType()), CyneLorConstants.Resources.DRAWABLE, getApplicationContext().getPackageName())));
			    						switchMarkers(item, artBoxMarker);
			    						openArtBoxIndex = i;
    							}
    						} else {
    							switchMarkers(item, artBoxMarker);
								openArtBoxIndex = i;
    						}
    					}
        			}
    			}
				return true;
    		}
    	};
    	// invalidate redraws the map so the new markers appear.
    	getMapView().getOverlays().add(markersOverlay);
    	getMapView().invalidate();
	}
    
	private void addWiFiOverlay () {
		List<OverlayItem> items = new ArrayList<OverlayItem>();

		// Only the single Wi-Fi type is queried here, unlike the three-type art query.
		List<POIModel> pois = DaoFactory.getPOIDAO(this).getPoisByType(POIConstants.Type.WIFI);
		
        for (POIModel poi : pois) {
        	Log.d("[MapActivity]", String.format("POI: %s", poi.getName()));
        	items.add(new POIOverlayItem(getApplicationContext(), poi));
        }
		
        // Wi-Fi and single POI maps use the POI overlay subclass with the shared resource proxy.
        markersOverlay = new POIItemizedIconOverlay(getApplicationContext(), items, new ItemizedIconOverlay.OnItemGestureListener<OverlayItem>() {
            @Override
            public boolean onItemSingleTapUp(final int index, final OverlayItem item) {
                return true;
            }
            @Override
            public boolean onItemLongPress(final int index, final OverlayItem item) {
                return true;
            }
        }, mResourceProxy) {
    		@Override
    		public boolean onSingleTapUp(MotionEvent event, MapView mapView) {
    			// Each hit item shows a toast with its name; the method then returns whatever the
    			// superclass tap handling returns.
    			if (event.getAction() == MotionEvent.ACTION_UP) {
        			MapView.Projection pj = mapView.getProjection();
        			Point mTouchScreenPoint = new Point();
        			Point mItemPoint = new Point();
        			pj.fromMapPixels((int) event.getX(), (int) event.getY(), mTouchScreenPoint);

        			for (int i = 0; i < mItemList.size(); i++) {
        				OverlayItem item = getItem(i);
        				
        				Drawable marker = item.getMarker(0);
        			
        				pj.toPixels(item.getPoint(), mItemPoint);
    					if (hitTest(item, marker, mTouchScreenPoint.x - mItemPoint.x, mTouchScreenPoint.y - mItemPoint.y)) {
        					clickOnPoi(item);
    					}
        			}
    			}
    			return super.onSingleTapUp(event, mapView);
    		}
    	};
        getMapView().getOverlays().add(markersOverlay);
    	getMapView().invalidate();
	}
	
	/**
	 * Shows only the one POI passed in; the map is not recentred on it, unlike addPlaceOverlay.
	 */
	private void addPOIOverlay (POIModel poi) {
		ArrayList<OverlayItem> items = new ArrayList<OverlayItem>(); 
		items.add(new POIOverlayItem(getApplicationContext(), poi));
        
        markersOverlay = new POIItemizedIconOverlay(getApplicationContext(), items, new ItemizedIconOverlay.OnItemGestureListener<OverlayItem>() {
            @Override
            public boolean onItemSingleTapUp(final int index, final OverlayItem item) {
                return true;
            }
            @Override
            public boolean onItemLongPress(final int index, final OverlayItem item) {
                return true;
            }
        }, mResourceProxy) {
    		@Override
    		public boolean onSingleTapUp(MotionEvent event, MapView mapView) {
    			if (event.getAction() == MotionEvent.ACTION_UP) {
        			MapView.Projection pj = mapView.getProjection();
        			Point mTouchScreenPoint = new Point();
        			Point mItemPoint = new Point();
        			pj.fromMapPixels((int) event.getX(), (int) event.getY(), mTouchScreenPoint);

        			for (int i = 0; i < mItemList.size(); i++) {
        				OverlayItem item = getItem(i);
        				
        				Drawable marker = item.getMarker(0);
        			
        				pj.toPixels(item.getPoint(), mItemPoint);
    					if (hitTest(item, marker, mTouchScreenPoint.x - mItemPoint.x, mTouchScreenPoint.y - mItemPoint.y)) {
        					clickOnPoi(item);
    					}
        			}
    			}
    			return super.onSingleTapUp(event, mapView);
    		}
    	};
        getMapView().getOverlays().add(markersOverlay);
    	getMapView().invalidate();
	}
	
	/**
	 * Shows one place; tapping it opens its details screen.
	 */
	private void addPlaceOverlay (PlaceModel place) {
		ArrayList<OverlayItem> items = new ArrayList<OverlayItem>();
		items.add(new PlaceOverlayItem(getApplicationContext(), place));
        
        markersOverlay = new PlaceItemizedIconOverlay(getApplicationContext(), items, new ItemizedIconOverlay.OnItemGestureListener<OverlayItem>() {
            @Override
            public boolean onItemSingleTapUp(final int index, final OverlayItem item) {
                return true;
            }
            @Override
            public boolean onItemLongPress(final int index, final OverlayItem item) {
                return true;
            }
        }, mResourceProxy) {
    		@Override
    		public boolean onSingleTapUp(MotionEvent event, MapView mapView) {
    			if (event.getAction() == MotionEvent.ACTION_UP) {
        			MapView.Projection pj = mapView.getProjection();
        			Point mTouchScreenPoint = new Point();
        			Point mItemPoint = new Point();
        			pj.fromMapPixels((int) event.getX(), (int) event.getY(), mTouchScreenPoint);

        			for (int i = 0; i < mItemList.size(); i++) {
        				OverlayItem item = getItem(i);
        				
        				Drawable marker = item.getMarker(0);
        			
        				pj.toPixels(item.getPoint(), mItemPoint);
    					if (hitTest(item, marker, mTouchScreenPoint.x - mItemPoint.x, mTouchScreenPoint.y - mItemPoint.y)) {
        					// clickOnPlace finishes this activity, so this tap leaves the map.
        					clickOnPlace(item);
    					}
        			}
    			}
    			return super.onSingleTapUp(event, mapView);
    		}
    	};
    	// Centres the map on the place, using the coordinates taken from the extras.
    	getMapView().getController().setCenter(new GeoPoint(place.getLatitude(), place.getLongitude()));
        getMapView().getOverlays().add(markersOverlay);
    	getMapView().invalidate();
	}
	
	private void clickOnPoi(OverlayItem item) {
		// The cast works because both POI overlays only hold POIOverlayItems.
		Toast.makeText(getApplicationContext(), ((POIOverlayItem) item).getPoi().getName(), Toast.LENGTH_LONG).show();
	}
	
	private void clickOnPlace(OverlayItem item) {
		// Sends the place id and the stored group id to DetailsActivity.
		PlaceModel place = ((PlaceOverlayItem) item).getPlace();
		
		Bundle paramsBundle = new Bundle();
		paramsBundle.putString(PlacesConstants.PARAM_PLACE_ID, place.getId());
		paramsBundle.putString(PlacesConstants.PARAM_GROUP_ID, paramBackGroupId);
		
		Intent detailsIntent = new Intent(getApplicationContext(), DetailsActivity.class);
		detailsIntent.putExtras(paramsBundle);
	    startActivity(detailsIntent);
	    // finish keeps the map out of the back stack.
	    finish();
	}
	
 	private void switchMarkers (POIOverlayItem from, Drawable to) {
 		// Bounds are set to the drawable's own size, because a Drawable whose bounds were never
 		// set draws nothing.
 		to.setBounds(0, 0, to.getIntrinsicWidth(), to.getIntrinsicHeight());
 		from.setMarker(to);
 		// Recentres on the item by turning its micro-degree integers back into degrees; 44816667 /
 		// 1E6 gives 44.816667.
 		mapController.setCenter(new GeoPoint(from.getPoint().getLatitudeE6() / 1E6, from.getPoint().getLongitudeE6() / 1E6));
 		getMapView().invalidate();
 	}

    @Override
	public void onDestroy() {
		// Removing the listener stops GPS updates after the activity is gone.
		super.onDestroy();
		((LocationManager) getSystemService(Context.LOCATION_SERVICE)).removeUpdates(locationListener);
		
		// Drops the drawing cache and cached tiles to release memory, then asks the VM for a
		// collection.
		getMapView().destroyDrawingCache();
		getMapView().getTileProvider().clearTileCache();
		System.gc();
	}

	@Override
	public void onBackPressed() {
		// The tile provider is detached before moving to the previous screen.
		getMapView().getTileProvider().detach();
		Intent backIntent;
		Bundle paramsBundle = new Bundle();
		// Targets are tried in order: group and place go to DetailsActivity, then a menu id goes
		// to MenuActivity, then a group alone goes to PlacesActivity, and otherwise
		// EmergencyActivity.
		if (paramBackGroupId != null && paramBackPlaceId != null) {
			// When both are set, only the menu id is sent; the tour is sent only without one.
			if (paramBackMenuId != null) {
				paramsBundle.putInt(MenuConstants.PARAM_BACK_MENU_ID, paramBackMenuId);
			} else if (paramBackTour != null) {
				paramsBundle.putInt(POIConstants.PARAM_TOUR, paramBackTour);
			}
			paramsBundle.putString(PlacesConstants.PARAM_PLACE_ID, paramBackPlaceId);
			paramsBundle.putString(PlacesConstants.PARAM_GROUP_ID, paramBackGroupId);
			// Back to details always asks for the plain map type.
			paramsBundle.putInt(MapConstants.PARAM_MAP_TYPE, MapConstants.MAP_PLAIN);
			if (placeView != null) {
				paramsBundle.putInt(PlacesConstants.PARAM_PLACE_VIEW, placeView);
			}
			// Zoom and coordinates are only sent when they hold a value above their default 0.
			if (paramBackPlaceMapZoom > 0) {
				paramsBundle.putInt(PlacesConstants.PARAM_PLACE_MAP_ZOOM, paramBackPlaceMapZoom);
			}
			if (paramBackPlaceMapLatitude > 0) {
				paramsBundle.putDouble(PlacesConstants.PARAM_PLACE_MAP_LATITUDE, paramBackPlaceMapLatitude);
			}
			if (paramBackPlaceMapLongitude > 0) {
				paramsBundle.putDouble(PlacesConstants.PARAM_PLACE_MAP_LONGITUDE, paramBackPlaceMapLongitude);
			}
			backIntent = new Intent(this, DetailsActivity.class);
		} else if (paramBackMenuId != null) {
			paramsBundle.putInt(MenuConstants.PARAM_BACK_MENU_ID, paramBackMenuId);
			backIntent = new Intent(this, MenuActivity.class);
		} else if (paramBackGroupId != null) {
			paramsBundle.putString(PlacesConstants.PARAM_GROUP_ID, paramBackGroupId);
			paramsBundle.putInt(MapConstants.PARAM_MAP_TYPE, MapConstants.MAP_PLAIN);
			backIntent = new Intent(this, PlacesActivity.class);
		} else {
			// Sends the stored emergency value back to EmergencyActivity.
			paramsBundle.putInt(MoreOfBelgradeConstants.Emergency.PARAM_EMERGENCY, paramBackEmergency);
			backIntent = new Intent(this, EmergencyActivity.class);
		}
		// Each branch sets backIntent, so the extras are always attached before starting it.
		backIntent.putExtras(paramsBundle);
	    startActivity(backIntent);
	    // finish removes the map so back does not come here again.
	    finish();
	}
}
