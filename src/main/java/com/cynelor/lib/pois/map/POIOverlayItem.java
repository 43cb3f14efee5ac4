/*
 * A map overlay item that wraps one POIModel, places it at the POI's latitude and longitude, and
 * picks its marker drawable from the POI type when it is constructed. POIItemizedIconOverlay reads
 * the wrapped model back through getPoi to rebuild markers.
 */
package com.cynelor.lib.pois.map;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.cynelor.lib.R;
import com.cynelor.lib.common.CyneLorConstants;
import com.cynelor.lib.db.model.POIModel;
import com.cynelor.lib.map.common.MapConstants;
import com.cynelor.lib.places.common.PlacesConstants;
import com.cynelor.lib.places.utils.PlaceTypeUtil;
import com.cynelor.lib.pois.common.POIConstants;

import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.overlay.OverlayItem;

public class POIOverlayItem extends OverlayItem {
	
	private POIModel poi = null;

	public POIOverlayItem(Context context, POIModel poi) {
		// The coordinates are decimal degrees, as stored on the model.
		super(poi.getName(), poi.getDescription(), new GeoPoint(poi.getLatitude(), poi.getLongitude()));
		this.poi = poi;
		
		int resource = 0;
    	switch(poi.getType()) {
    	case POIConstants.Type.TOUR_FIST_DAY:
    	case POIConstants.Type.TOUR_SECOND_DAY: 
    		String poiTag = poi.getId();
    		// The first character of the id is dropped and the rest is appended to the map POI
    		// prefix; for example, id "A7" yields suffix "7". The id must be non-null and at least
    		// one character long, or this call throws.
    		String poiNumber = poiTag.substring(1, poiTag.length());
    		resource = context.getResources().getIdentifier(MapConstants.Identifier.MAP_POI+poiNumber, CyneLorConstants.Resources.DRAWABLE, context.getPackageName());
            break;
    	case POIConstants.Type.FOOTPRINT:
    		resource = R.drawable.map_icon_footprint;
            break;
    	case POIConstants.Type.WIFI:
    		resource = R.drawable.map_icon_wifi;
            break;
    	case POIConstants.Type.MUSEUM:
    		resource = R.drawable.map_icon_museum;
            break;
    	case POIConstants.Type.ART:
    		resource = R.drawable.map_icon_gallery;
            break;
    	case POIConstants.Type.THEATRE:
    		resource = R.drawable.map_icon_theatre;
            break;
    	case POIConstants.Type.PLACE:
    		// The place icon name combines the place-icon prefix, the PlaceTypeUtil title and an
    		// "_on" suffix, resolved in the application package.
    		resource = context.getResources().getIdentifier(PlacesConstants.Identifier.PLACE_ICON + PlaceTypeUtil.getTitle(poi.getType()) + "_on", CyneLorConstants.Resources.DRAWABLE, context.getApplicationContext().getPackageName());
	    	break;
    	default:
    		// Any type without a case, including ART_AND_MUSEUM and MAP, falls back to the
    		// footprint icon.
    		resource = R.drawable.map_icon_footprint;
    	}
    	Drawable marker = context.getResources().getDrawable(resource);
    	// The bounds give the marker its intrinsic size so it is drawn visibly.
    	marker.setBounds(0, 0, marker.getIntrinsicWidth(), marker.getIntrinsicHeight());
		this.setMarker(marker);
	}

	public POIModel getPoi() {
		return poi;
	}
}
