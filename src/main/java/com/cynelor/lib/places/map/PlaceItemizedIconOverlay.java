/*
 * An osmdroid icon overlay that recenters the map on the tapped point for each single tap, then
 * passes the tap on to the default item handling.
 */
package com.cynelor.lib.places.map;

import android.content.Context;
import android.view.MotionEvent;

import java.util.List;

import org.osmdroid.ResourceProxy;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.ItemizedIconOverlay;
import org.osmdroid.views.overlay.OverlayItem;

public class PlaceItemizedIconOverlay extends ItemizedIconOverlay<OverlayItem> {
	
    public PlaceItemizedIconOverlay(Context context, List<OverlayItem> list, ItemizedIconOverlay.OnItemGestureListener<OverlayItem> onItemGestureListener, ResourceProxy resourceProxy) {
    	
    	super(list, onItemGestureListener, resourceProxy);		
    }

    @Override
    public boolean onSingleTapUp(MotionEvent event, MapView mapView) {
    	
        if (event.getAction() == MotionEvent.ACTION_UP) {
        	
            // The projection turns the tap's screen pixel coordinates into a geographic point.
            MapView.Projection p = mapView.getProjection();
            mapView.getController().setCenter(p.fromPixels(event.getX(), event.getY()));
        }
        
        // Returning the parent's result keeps item taps reaching the gesture listener after
        // recentering.
        return super.onSingleTapUp(event, mapView);
    }
}
