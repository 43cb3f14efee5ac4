/*
 * Creates, updates and removes user footprints as POI rows through the POI DAO, with edit and
 * delete matching on the POI id column.
 */
package com.cynelor.lib.pois.footprint;

import android.content.Context;

import com.cynelor.lib.db.common.DbConstants;
import com.cynelor.lib.db.dao.DaoFactory;
import com.cynelor.lib.db.model.POIModel;
import com.cynelor.lib.pois.common.POIConstants;

import java.util.Date;

import org.osmdroid.api.IGeoPoint;

public class FootprintsUtil {

	public static void add(Context context, String message, IGeoPoint clickedGeoPoint) {
		POIModel footprint = new POIModel();
		// Date.toString has one-second resolution, so two footprints added within the same second
		// get the same name.
		footprint.setName("footprint_" + new Date().toString());
		footprint.setDescription(message);
		// E6 coordinates are micro-degrees, so dividing by 1E6 gives decimal degrees; for example,
		// 44798000 becomes 44.798.
		footprint.setLatitude(clickedGeoPoint.getLatitudeE6() / 1E6);
		footprint.setLongitude(clickedGeoPoint.getLongitudeE6() / 1E6);
		footprint.setType(POIConstants.Type.FOOTPRINT);

		DaoFactory.getPOIDAO(context).insert(footprint);
	}

	public static boolean edit(Context context, POIModel footprint) {
		// Returns whatever the DAO update reports for the row whose id matches the footprint's id.
		return DaoFactory.getPOIDAO(context).update(footprint, DbConstants.POI.ID, footprint.getId());
	}
	
	public static void delete(Context context, String id) {
		DaoFactory.getPOIDAO(context).delete(DbConstants.POI.ID, id);
	}
}
