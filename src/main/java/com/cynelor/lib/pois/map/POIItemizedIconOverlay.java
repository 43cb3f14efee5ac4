/*
 * An osmdroid icon overlay that, on each single tap, rebuilds the marker of every item it holds
 * and then lets the base overlay handle the tap. Icons are chosen from the POI type: places use a
 * named "_on" drawable, footprints and wifi use fixed drawables, and every other type uses the map
 * icon prefix plus the PoiTypeUtil title.
 */
package com.cynelor.lib.pois.map;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;

import com.cynelor.lib.R;
import com.cynelor.lib.common.CyneLorConstants;
import com.cynelor.lib.db.model.POIModel;
import com.cynelor.lib.map.common.MapConstants;
import com.cynelor.lib.places.common.PlacesConstants;
import com.cynelor.lib.places.utils.PlaceTypeUtil;
import com.cynelor.lib.pois.common.POIConstants;
import com.cynelor.lib.pois.utils.PoiTypeUtil;

import java.util.ArrayList;
import java.util.List;

import org.osmdroid.ResourceProxy;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.ItemizedIconOverlay;
import org.osmdroid.views.overlay.OverlayItem;

public class POIItemizedIconOverlay extends ItemizedIconOverlay<OverlayItem> {

	private Context context = null;
	/**
	 * This is the same list handed to the superclass, so it holds exactly the items the base
	 * overlay draws. Every entry must be a POIOverlayItem, or the cast in onSingleTapUp fails.
	 */
	private List<OverlayItem> pois = new ArrayList<OverlayItem>();

	public POIItemizedIconOverlay(Context context, List<OverlayItem> pList, OnItemGestureListener<OverlayItem> pOnItemGestureListener, ResourceProxy pResourceProxy) {
		super(pList, pOnItemGestureListener, pResourceProxy);
		this.context = context;
		this.pois = pList;
	}

	@Override
	public boolean onSingleTapUp(MotionEvent event, MapView mapView) {
		
		// Markers are rebuilt only on the up action. Whatever the action, the event still goes to
		// super.
		if (event.getAction() == MotionEvent.ACTION_UP) {
			for(OverlayItem item : pois) {
				POIModel poi = ((POIOverlayItem)item).getPoi();
				
				int resource = 0;
		    	if (poi.getId() != null && poi.getType()==POIConstants.Type.PLACE) {
		    		resource = context.getResources().getIdentifier(PlacesConstants.Identifier.PLACE_ICON + PlaceTypeUtil.getTitle(poi.getType()) + "_on", CyneLorConstants.Resources.DRAWABLE, context.getApplicationContext().getPackageName());	
		    	}else if (poi.getType()==POIConstants.Type.FOOTPRINT) {
		    		resource = R.drawable.map_icon_footprint;
		    	}else if (poi.getType()==POIConstants.Type.WIFI) {
		    		resource = R.drawable.map_icon_wifi;
		    	}else{
		    		// For types other than museum, art and theatre, getTitle returns "", so the
		    		// lookup uses the bare map icon prefix. getIdentifier returns 0 when no
		    		// drawable matches, and getDrawable(0) then throws.
		    		resource = context.getResources().getIdentifier(MapConstants.Identifier.MAP_ICON + PoiTypeUtil.getTitle(poi.getType()), CyneLorConstants.Resources.DRAWABLE, context.getApplicationContext().getPackageName());
		    	}
		    	Drawable marker = context.getResources().getDrawable(resource);
		    	// Without bounds the drawable has an empty rectangle; this gives it its intrinsic
		    	// size with its origin at the item's anchor.
		    	marker.setBounds(0, 0, marker.getIntrinsicWidth(), marker.getIntrinsicHeight());
				item.setMarker(marker);
				mapView.invalidate();
			}
		}
		// The base overlay's result decides whether the tap counts as consumed.
		return super.onSingleTapUp(event, mapView);
	}

}
