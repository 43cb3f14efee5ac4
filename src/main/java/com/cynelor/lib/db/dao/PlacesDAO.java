/*
 * Keeps one PlacesDAO in a static field, created on the first getInstance call, and adds a lookup
 * of the active places linked to a group. The group id is bound into a join of Places with Groups,
 * and each result row becomes a new PlaceModel, added to the list in query order.
 */
package com.cynelor.lib.db.dao;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.cynelor.lib.db.common.DbConstants;
import com.cynelor.lib.db.model.PlaceModel;

import java.util.ArrayList;
import java.util.List;

public class PlacesDAO extends AbstractDAO<PlaceModel> {
  private static final String TAG = "PlacesDAO"; 
  private static PlacesDAO instance = null;
  
  public static PlacesDAO getInstance(Context context) {
    if (instance == null) {
      instance = new PlacesDAO(context);
    }
    return instance;
  }
  
  private PlacesDAO(Context context) { super(context, new PlaceModel()); }
  
  public List<PlaceModel> getPlacesGroup(String groupID) {
    Log.d(TAG, "Get Places for Group ID " + groupID);
    
    List<PlaceModel> places = new ArrayList<PlaceModel>();
    
    // SQLite matches identifiers without regard to case, so p.id refers to the ID column. Only
    // places with active=1 are returned, sorted by name; a place linked to the group by several
    // Groups rows appears once for each link.
    final String placesGroupQuery = 
        "SELECT p.*" +
        " FROM " + DbConstants.TABLE_PLACES + " p" +
        " INNER JOIN " + DbConstants.TABLE_GROUPS + " g on p.id=g.place_id" +
        " WHERE g.group_id=?" +
        " AND p.active=1" +
        " ORDER BY p.name";

    Cursor placesCursor = getDbHelper().getReadableDatabase().rawQuery(placesGroupQuery, new String[] {groupID});
    
    if (placesCursor != null) {
      placesCursor.moveToFirst();
      while (!placesCursor.isAfterLast()) {
        PlaceModel place = new PlaceModel();
        place = (PlaceModel) place.initModelFromCursor(placesCursor);
        places.add(place);
        placesCursor.moveToNext();
      }
    }
    
    placesCursor.close();
    
    return places;
  }
}
