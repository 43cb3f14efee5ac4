/*
 * A map marker for one PlaceModel. The place supplies the title, snippet and GeoPoint, and the
 * icon is chosen from the place's category and whether it is working now. The place is kept so
 * that tap handlers can get it back through getPlace.
 */
package com.cynelor.lib.places.map;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.cynelor.lib.common.CyneLorConstants;
import com.cynelor.lib.db.model.PlaceModel;
import com.cynelor.lib.places.common.PlacesConstants;
import com.cynelor.lib.places.utils.PlaceTypeUtil;
import com.cynelor.lib.places.utils.PlaceWorkingTimeUtil;

import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.overlay.OverlayItem;

public class PlaceOverlayItem extends OverlayItem {
	
	private PlaceModel place = null;
	
	public PlaceOverlayItem(Context context, PlaceModel place) {
		
		super(place.getName(), place.getDescription(), new GeoPoint(place.getLatitude(), place.getLongitude()));
		this.place = place;
		
		String category = PlaceTypeUtil.getTitle(this.place.getPlace_type());
		String open = "";
		
		// Important places have a single icon with no open or closed suffix. Every other category
		// gets "_on" or "_off".
		if (!PlacesConstants.Type.IMPORTANT_TITLE.equals(category)) {
			
			if (PlaceWorkingTimeUtil.isWorking((this.place.getWorkingtime()))) {
				open = "_on";
			} else {
				open = "_off";
			}
		}
		
		// The drawable must exist. Otherwise getIdentifier returns 0, and getDrawable throws.
		int placeIcon = context.getResources().getIdentifier(PlacesConstants.Identifier.PLACE_ICON + category + open, CyneLorConstants.Resources.DRAWABLE, context.getPackageName());
		Drawable image = context.getResources().getDrawable(placeIcon);
		// Without bounds the drawable's rectangle is empty, so it is set to the icon's own size.
		image.setBounds(0, 0, image.getIntrinsicWidth(), image.getIntrinsicHeight());
		
		this.setMarker(image);
	}
	
	public PlaceModel getPlace() {
		
		return this.place;
	}
}
