/*
 * Keeps one POIDAO in a static field, created on the first getInstance call, and adds two lookups
 * of POI rows by type. Both query the shared helper's readable database, walk the cursor from the
 * first row until it is past the last, build each row through the POIModel from getModel, and
 * close the cursor before returning the list.
 */
package com.cynelor.lib.db.dao;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.cynelor.lib.db.common.DbConstants;
import com.cynelor.lib.db.model.POIModel;

import java.util.ArrayList;
import java.util.List;

public class POIDAO extends AbstractDAO<POIModel> {
  private static final String TAG = "POIDAO"; 
  private static POIDAO instance = null;

  public static POIDAO getInstance(Context context) {
    if (instance == null) {
      instance = new POIDAO(context);
    }
    return instance;
  }
  private POIDAO(Context context) { super(context, new POIModel()); }

  public List<POIModel> getPoisByType(String[] types) {
    Log.d(TAG, "Get POIs by types " + types.toString());
    
    List<POIModel> pois = new ArrayList<POIModel>();

    // one bound placeholder per requested type
    StringBuilder inList = new StringBuilder().append("(");
    // Writes one ? per element, separated by ", ", so the placeholder count equals types.length
    // and the array can be passed unchanged as the bind arguments.
    for (int index = 0; index < types.length; index++) {
        inList.append("?");
        if (index + 1 < types.length) {
            inList.append(", ");
        }
    }
    inList.append(")");

    // With types {"1", "4"} the SQL becomes "SELECT *  FROM POI WHERE type in (?, ?)"; SELECT *
    // returns the columns in table order.
    String poiByTypeQuery = "SELECT * " +
        " FROM " + DbConstants.TABLE_POI +
        " WHERE type in " + inList;

    Cursor cursor = getDbHelper().getReadableDatabase().rawQuery(poiByTypeQuery, types);
    cursor.moveToFirst();
    if (cursor != null) {
      while (!cursor.isAfterLast()) {
        POIModel poiModel = (POIModel) getModel().initModelFromCursor(cursor);
        pois.add(poiModel);
        cursor.moveToNext();
      }
    }
    cursor.close();

    return pois;
  }

  public List<POIModel> getPoisByType(int type) {
    Log.d(TAG, "Get POIs by type " + type);

    List<POIModel> pois = new ArrayList<POIModel>();

    // Because type is an int, it is written straight into the WHERE clause instead of being bound
    // as an argument.
    String sQuery = "type=" + type;

    Cursor cursor = getDbHelper().getReadableDatabase()
        .query(getModel().getTableName(),
            DbConstants.POI.ALL_COLUMNS,
            sQuery,
            null, null, null, null);

    cursor.moveToFirst();
    if (cursor != null) {
      while (!cursor.isAfterLast()) {
        POIModel poiModel = (POIModel) getModel().initModelFromCursor(cursor);
        pois.add(poiModel);
        cursor.moveToNext();
      }
    }
    cursor.close();

    return pois;
  }
}
