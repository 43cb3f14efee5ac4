/*
 * Holds the keys for passing map screen parameters, integer map type codes, fixed center
 * coordinates and resource name prefixes.
 */
package com.cynelor.lib.map.common;

public class MapConstants {

	public static final String PARAM_MAP_TYPE = "mapType";

    public static final String PARAM_MAP_POI_TEXT = "poiMapText";

    public static final String PARAM_MAP_POI_WORKING_TIME = "poiMapWorkingTime";

    public static final String PARAM_MAP_POI_TYPE = "poiMapType";

    public static final String PARAM_MAP_POI_LATITUDE = "poiMapLatitude";

    public static final String PARAM_MAP_POI_LONGITUDE = "poiMapLongitude";

    /**
     * Map type codes run from 0 to 4, one per map kind, and must stay distinct.
     */
    public static final int MAP_PLAIN = 0;

    public static final int MAP_ART_AND_MUSEUMS = 1;

    public static final int MAP_POI = 2;

    public static final int MAP_WIFI = 3;

    public static final int MAP_PLACE = 4;

	/**
	 * Centers are in decimal degrees; each latitude has a matching longitude constant, so the two
	 * values of a pair must change together.
	 */
	public class Coordinates {

		public static final double MAP_CENTER_LATITUDE = 44.814297;

		public static final double MAP_CENTER_LONGITUDE = 20.456715;

        public static final double TOUR_ONE_CENTER_LATITUDE = 44.811740;

        public static final double TOUR_ONE_CENTER_LONGITUDE = 20.458989;

        public static final double TOUR_TWO_CENTER_LATITUDE = 44.814845;

        public static final double TOUR_TWO_CENTER_LONGITUDE = 20.441351;
	}
	
	/**
	 * Both prefixes end in an underscore and take a suffix appended after it.
	 */
	public class Identifier {
		
		public static final String MAP_ICON = "map_icon_";

        public static final String MAP_POI = "map_poi_";
	}
}
