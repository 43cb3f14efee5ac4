/*
 * Adds a make-a-wish menu and a footprints layer to a map screen. Subclasses must hand it the map,
 * header and button container through the setters before any of the click handlers run. The
 * make-a-wish button toggles five group buttons in and out of the container, and each group button
 * opens PlacesActivity for its group. The footprints button swaps a given overlay for a footprints
 * overlay rebuilt from the local database. Taps on that overlay open a dialog to edit or delete a
 * footprint, or to add a new one at the tapped point. Every save, edit or delete reloads the
 * overlay, so the map always reflects the database after a change.
 */
package com.cynelor.lib.activities;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cynelor.lib.R;
import com.cynelor.lib.common.CyneLorConstants;
import com.cynelor.lib.db.dao.DaoFactory;
import com.cynelor.lib.db.model.POIModel;
import com.cynelor.lib.places.common.PlacesConstants;
import com.cynelor.lib.pois.common.POIConstants;
import com.cynelor.lib.pois.footprint.FootprintsUtil;
import com.cynelor.lib.pois.map.POIOverlayItem;

import java.util.ArrayList;
import java.util.List;

import org.osmdroid.DefaultResourceProxyImpl;
import org.osmdroid.ResourceProxy;
import org.osmdroid.api.IGeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.ItemizedIconOverlay;
import org.osmdroid.views.overlay.ItemizedOverlay;
import org.osmdroid.views.overlay.OverlayItem;

public class MakeAWishAndFootprintsActivity extends CyneLorActivity {
	
	/**
	 * Rebuilt by initFootprintOverlay on each reload; it stays null until the footprints button is
	 * first clicked.
	 */
	private ItemizedOverlay<OverlayItem> footprintsPoisOverlay;
	
	private ImageView footprintsImageButton;
	
	private boolean areFootprintsShown = false;	
	
	private ImageView makeAWishImageButton;
	
	private boolean isMakeAWishMenuShown = false;	
	
	/**
	 * Fixed at five entries, matching the five loops below; initMakeAWishMenu must fill them
	 * before showMakeAWishMenu adds them to the container.
	 */
	private ImageView[] makeAWishMenuImageButtons = new ImageView[5];
	
	private LinearLayout buttonsExtended;
	private RelativeLayout headerContainer;
	private MapView mapView;
	
	private int tour;
	
	/**
	 * Filled in onCreate; the dialog methods read its widthPixels to pick a layout, so they must
	 * run after onCreate.
	 */
	private DisplayMetrics dm;
	
	/** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {      
    	super.onCreate(savedInstanceState);
    	
    	dm = new DisplayMetrics();
   	 	getWindowManager().getDefaultDisplay().getMetrics(dm);	
    }
    
    protected void initMakeAWishMenu(int paddingLeft) {
	   		   		   		   		   
	   // For i = 0..4 the group ids are 21..25, and each drawable name is the menu identifier with
	   // i appended. getIdentifier returns 0 if no such drawable exists.
	   for (int i = 0; i < 5; i++) {
		   
		   // make-a-wish POI groups start at id 21
		   final int groupId = 21 + i;
		   
		   makeAWishMenuImageButtons[i] = new ImageView(this);			   
		   
		   int poiTypeImageIdentifier = getResources().getIdentifier(POIConstants.Identifier.POI_MAKE_A_WISH_MENU + i, CyneLorConstants.Resources.DRAWABLE, this.getPackageName());
		
		   makeAWishMenuImageButtons[i].setImageResource(poiTypeImageIdentifier);
		   makeAWishMenuImageButtons[i].setPadding(paddingLeft, 0, 0, 0);
		   makeAWishMenuImageButtons[i].setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		   makeAWishMenuImageButtons[i].setClickable(true);
		   
		   // tour is read from the field when the button is clicked, so a setTour call made after
		   // this method still takes effect.
		   makeAWishMenuImageButtons[i].setOnClickListener(new View.OnClickListener() {			   
			   @Override
			   public void onClick(final View v) {		
				   Bundle paramsBundle = new Bundle();	
				   paramsBundle.putString(PlacesConstants.PARAM_GROUP_ID, String.valueOf(groupId));
				   paramsBundle.putInt(PlacesConstants.PARAM_PLACE_VIEW, PlacesConstants.View.MAP);
				   paramsBundle.putInt(POIConstants.PARAM_TOUR, tour);
				   
				   Intent placesIntent = new Intent(v.getContext(), PlacesActivity.class);
				   placesIntent.putExtras(paramsBundle);
				   startActivity(placesIntent);	
				   
				   // The map screen finishes after launching the places screen, so Back does not
				   // return to it.
				   finish();
			   }
		   });			   		
	   }
    }
    
    protected void showMakeAWishMenu(boolean makeAWishMenuShow) {
	   	
	   	TextView mapHeaderText = (TextView) findViewById(R.id.headerText);
	   	// The header text is cleared whenever the menu is toggled, in either direction.
	   	if ((mapHeaderText != null) && (!"".equals(mapHeaderText.getText())))
	   		mapHeaderText.setText("");
	   	
	   	if (makeAWishMenuShow) {
	   		headerContainer.setBackgroundResource(R.drawable.map_header_make_a_wish);  		
	   		
	   		// Inserting at indexes 0..4 places the five buttons before any children the container
	   		// already holds. A view can have only one parent, so this branch must not run while
	   		// the menu is already shown; the toggle in initMakeAWishImageButton ensures that.
	   		for (int i = 0; i < 5; i++)
		   		buttonsExtended.addView(makeAWishMenuImageButtons[i], i);	   		
	   		
	   		isMakeAWishMenuShown = true;
	   	} else {
	   		headerContainer.setBackgroundResource(R.drawable.map_header_choose_your_point);
	   		
	   		for (int i=0; i < 5; i++)
	   			buttonsExtended.removeView(makeAWishMenuImageButtons[i]);
	   		
	   		isMakeAWishMenuShown = false;
	   	}
   }
    
    public void initMakeAWishImageButton(int makeAWishImageId) {
    	
    	makeAWishImageButton = (ImageView) findViewById(makeAWishImageId);
	   	makeAWishImageButton.setClickable(true);  		
		   		
	   	makeAWishImageButton.setOnClickListener(new View.OnClickListener() {			   
		   @Override
		   public void onClick(final View v) {		   			   		   						   			   
			   if (isMakeAWishMenuShown())
				   showMakeAWishMenu(false);
			   else
				   showMakeAWishMenu(true);
		   }
	   });	
	}
    
    public void hideMakeAWishImageButton(int makeAWishImageId) {
    	
    	// Only the image is cleared; the view stays in the layout and keeps any click listener set
    	// earlier.
    	makeAWishImageButton = (ImageView) findViewById(makeAWishImageId);
	   	makeAWishImageButton.setImageDrawable(null); 
	}

    /**
     * overlayItems is the overlay swapped out while footprints are shown and may be null; view,
     * when non-null, is passed to showView on each click.
     */
    public void initFooprintsButton(int fooprintsImageId, final ItemizedOverlay<OverlayItem> overlayItems, final Integer view) {
    	
    	footprintsImageButton = (ImageView) findViewById(fooprintsImageId);
    	
    	footprintsImageButton.setClickable(true);  
   		
		footprintsImageButton.setOnClickListener(new View.OnClickListener() {			   
			@Override
			public void onClick(final View v) {
				
				if (isMakeAWishMenuShown())
					showMakeAWishMenu(false);
																	
				if (view != null)
					showView(view);
				
				// The overlay is reloaded from the database on every click, before the shown flag
				// is checked, so both branches act on fresh data.
				initFootprints();
				
				if (!areFootprintsShown) {
		    		
					if (footprintsPoisOverlay != null) {
						
						if (overlayItems != null) {
							// While footprints are shown, the button shows the tour icon; the
							// other branch restores the footprints icon.
							footprintsImageButton.setImageResource(R.drawable.poi_tour_button);
							mapView.getOverlays().remove(overlayItems);
						}
						
						mapView.getOverlays().add(footprintsPoisOverlay);
						mapView.invalidate();
					}
					
					areFootprintsShown = true;
										
					Toast.makeText(v.getContext(), "Add some footprint...", Toast.LENGTH_LONG).show();
				} else {
					
					if (footprintsPoisOverlay != null) {		    			
		    			
						if (overlayItems != null) {
		    				footprintsImageButton.setImageResource(R.drawable.poi_footprints_button);
		    				mapView.getOverlays().add(overlayItems);
		    			}
						
						mapView.getOverlays().remove(footprintsPoisOverlay);
						mapView.invalidate();
					}
					
					areFootprintsShown = false;
				}
			}		   
		});				
	}
    
    /**
     * This does nothing here; initFooprintsButton calls it with its non-null view argument on each
     * click, so a subclass can override it.
     */
    public void showView(int view) {
    	
    }
	
    public void hideFooprintsButton(int fooprintsImageId) {
    	
    	footprintsImageButton = (ImageView) findViewById(fooprintsImageId);
	   	footprintsImageButton.setImageDrawable(null); 
	}
    
	private void initFootprints() {
		// get POIs from local db
		
    	List<POIModel> pois = DaoFactory.getPOIDAO(this).getPoisByType(POIConstants.Type.FOOTPRINT);
    	
    	//create overlay
    	if (!pois.isEmpty()) {
    		ArrayList<OverlayItem> footprintsOverlayitems = new ArrayList<OverlayItem>();		
    		
    		for (POIModel poi : pois) {
    			Log.d("[MapActivity]", String.format("POI: %s", poi.getName()));
    			
    			// Every item is a POIOverlayItem; the tap handler relies on this when it casts
    			// items back to get their POIModel.
    			footprintsOverlayitems.add(new POIOverlayItem(getApplicationContext(), poi));
    		}   
    		
    		initFootprintOverlay(footprintsOverlayitems);
    	} else {
    		initFootprintOverlay(new ArrayList<OverlayItem>());
    	}
		
		getMapView().invalidate();
	}
	
	private void initFootprintOverlay(final List<OverlayItem> footprintsOverlayitems) {
		// The overlay is added back only if the old one was on the map, so a reload keeps the
		// current shown or hidden state.
		boolean footprintsShown = false;
		
		if (mapView.getOverlays().contains(footprintsPoisOverlay)) {
			footprintsShown = true;
			mapView.getOverlays().remove(footprintsPoisOverlay);
		}
		
		final ResourceProxy resourceProxy = new DefaultResourceProxyImpl(getApplicationContext());
	
		// Both item callbacks just return true; the onSingleTapUp override below handles taps
		// itself.
		footprintsPoisOverlay = new ItemizedIconOverlay<OverlayItem>(footprintsOverlayitems, new ItemizedIconOverlay.OnItemGestureListener<OverlayItem>() { 		
			 @Override
			 public boolean onItemSingleTapUp(final int index, final OverlayItem item) { return true; }
			 @Override
			 public boolean onItemLongPress(final int index, final OverlayItem item) { return true; }
		 }, resourceProxy) {
			 // a tap on an existing footprint edits it, a tap elsewhere adds a new one
			 @Override
			 public boolean onSingleTapUp(final MotionEvent event, final MapView mapView) {       
				 if (event.getAction() == MotionEvent.ACTION_UP) {      
					 final MapView.Projection pj = mapView.getProjection();
					 
					 final Point mTouchScreenPoint = new Point();
					 final Point mItemPoint = new Point();
					 
					 // fromMapPixels and toPixels both yield map-pixel coordinates, so the
					 // difference passed to hitTest is the touch offset from the item's point,
					 // checked against its marker (state 0).
					 pj.fromMapPixels((int)event.getX(), (int)event.getY(), mTouchScreenPoint);
					 
					 boolean addNewFootprint = true;						 
					 for (int i = 0; i < mItemList.size(); i++) {
						 
						 final OverlayItem item = getItem(i);
						 final Drawable marker = item.getMarker(0);
						 
						 pj.toPixels(item.getPoint(), mItemPoint);
						 
						 // The loop does not stop at the first hit. Overlapping footprints each
						 // open an edit dialog.
						 if (hitTest(item, marker, mTouchScreenPoint.x - mItemPoint.x, mTouchScreenPoint.y - mItemPoint.y)) {
							 openFootprintEditDialog(((POIOverlayItem) item).getPoi());			
							 addNewFootprint = false;
						 }
					 }
					 
					 // A new footprint is offered only when no item was hit; the dialog receives
					 // the geographic point under the touch.
					 if (addNewFootprint)
						 openNewFootprintDialog(mapView.getProjection().fromPixels(event.getX(), event.getY()));
						 
					 // Both paths return true, so the overlay consumes the tap.
					 return true;
				 }
				 
				 return true;
			 }
		}; 
		
		if (footprintsShown)
			mapView.getOverlays().add(footprintsPoisOverlay);
	}
	
	public void openNewFootprintDialog(final IGeoPoint clickedGeoPoint) {
		final Dialog footprintNewDialog = new Dialog(this);
		
		footprintNewDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		
    	// Layouts are chosen by exact screen width: 540 and 720 share the w540 layout, and any
    	// other width falls back to w480 (for example, 600 px uses w480).
    	if ((dm.widthPixels == 540) || (dm.widthPixels == 720))
    		footprintNewDialog.setContentView(R.layout.footprint_new_w540);   		
    	else if (dm.widthPixels == 480)  
    		footprintNewDialog.setContentView(R.layout.footprint_new_w480);    
    	else if (dm.widthPixels == 320)
    		footprintNewDialog.setContentView(R.layout.footprint_new_w320);
    	else if (dm.widthPixels == 240)
    		footprintNewDialog.setContentView(R.layout.footprint_new_w240);
    	else  
    		footprintNewDialog.setContentView(R.layout.footprint_new_w480);
		
		footprintNewDialog.show();  
				 
		ImageView saveButton = (ImageView) footprintNewDialog.findViewById(R.id.footprintSave);
		saveButton.setClickable(true);					
		saveButton.setOnClickListener(new View.OnClickListener() {	
			
				@Override
				public void onClick(final View v) {					
				
				EditText footprintText = (EditText) footprintNewDialog.findViewById(R.id.footprintText);
				
				// An empty text leaves the dialog open and focuses the field; otherwise the
				// footprint is stored at the tapped point, and the reload makes it appear on the
				// map.
				if (!"".equals(footprintText.getText().toString())) {
					FootprintsUtil.add(getApplicationContext(), footprintText.getText().toString(), clickedGeoPoint);
					
					initFootprints();
					
					footprintNewDialog.dismiss();
				} else {
					footprintText.requestFocus();
				}				
			}
		});
		  		
		ImageView cancelButton = (ImageView) footprintNewDialog.findViewById(R.id.footprintCancel);
		cancelButton.setClickable(true);					
		cancelButton.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(final View v) {					
				footprintNewDialog.dismiss();
			}
		});		
	}
	
	public void openFootprintEditDialog(final POIModel footprint) {
		// each dialog's buttons close that dialog, even when several are open
		final Dialog footprintEditDialog = new Dialog(this);
		
		footprintEditDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		
    	if ((dm.widthPixels == 540) || (dm.widthPixels == 720))
    		footprintEditDialog.setContentView(R.layout.footprint_edit_w540);    		
    	else if (dm.widthPixels == 480)  
    		footprintEditDialog.setContentView(R.layout.footprint_edit_w480);    	
    	else if (dm.widthPixels == 320)
    		footprintEditDialog.setContentView(R.layout.footprint_edit_w320);
    	else if (dm.widthPixels == 240)
    		footprintEditDialog.setContentView(R.layout.footprint_edit_w240);
    	else  
    		footprintEditDialog.setContentView(R.layout.footprint_edit_w480);
		
		footprintEditDialog.show(); 
		
		final EditText footprintText = (EditText) footprintEditDialog.findViewById(R.id.footprintText);
		footprintText.setText(footprint.getDescription());
		footprintText.setFocusable(true);
				
		ImageView editButton = (ImageView) footprintEditDialog.findViewById(R.id.footprintEdit);
		editButton.setClickable(true);					
		editButton.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(final View v) {						
				
				if (!"".equals(footprintText.getText().toString())) {					
					// The passed POIModel itself is updated before it is saved, so the change
					// shows in that object even before the reload.
					footprint.setDescription(footprintText.getText().toString());
					
					FootprintsUtil.edit(MakeAWishAndFootprintsActivity.this, footprint);					
					
					initFootprints();
					
					footprintEditDialog.dismiss();
				} else
					footprintText.requestFocus();
			}
		});
		  		
		ImageView deleteButton = (ImageView) footprintEditDialog.findViewById(R.id.footprintDelete);
		deleteButton.setClickable(true);					
		deleteButton.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(final View v) {	
				
				// Deletion uses only the footprint's id and asks for no confirmation.
				FootprintsUtil.delete(MakeAWishAndFootprintsActivity.this, footprint.getId());	
				
				initFootprints();
				
				footprintEditDialog.dismiss();
			}
		});		
		
		ImageView cancelButton = (ImageView) footprintEditDialog.findViewById(R.id.footprintCancel);
		cancelButton.setClickable(true);					
		cancelButton.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(final View v) {					
				footprintEditDialog.dismiss();
			}
		});
	}

	public void setTour(int tour) {
		// This sets the tour value that each make-a-wish button puts into the places screen's
		// parameters when clicked.
		this.tour = tour;
	}

	public MapView getMapView() {
		return mapView;
	}

	public void setMapView(MapView mapView) {
		this.mapView = mapView;
	}
	
	public void setMapViewLayoutParams(ViewGroup.LayoutParams params) {
		mapView.setLayoutParams(params);
	}

	/**
	 * This flag is set only by showMakeAWishMenu; both click handlers read it to decide whether to
	 * show or hide the menu.
	 */
	public boolean isMakeAWishMenuShown() {
		return isMakeAWishMenuShown;
	}

	public RelativeLayout getHeaderContainer() {
		return headerContainer;
	}

	public void setHeaderContainer(RelativeLayout headerContainer) {
		this.headerContainer = headerContainer;
	}
	
	/**
	 * This container receives the five make-a-wish buttons; it must be set before the menu is
	 * first shown.
	 */
	public void setButtonsExtended(LinearLayout buttonsExtended) {
		this.buttonsExtended = buttonsExtended;
	}
}
