/*
 * Shared constants for points of interest: integer type codes stored on POIModel, the string
 * titles that PoiTypeUtil maps some of those codes to, name prefixes that get a POI id or title
 * appended to form resource or file names, and indices for overlays and views.
 */
package com.cynelor.lib.pois.common;

public class POIConstants {

	public static final String PARAM_TOUR = "tour";

	/**
	 * Type codes are compared against POIModel.getType() in switch statements and if chains, so
	 * each value must stay distinct. The three *_TITLE strings are appended to a map icon prefix
	 * to look up drawables.
	 */
	public class Type {
		public static final int TOUR_FIST_DAY = 1;
		public static final int TOUR_SECOND_DAY = 2;
		public static final int FOOTPRINT = 3;
		public static final int ART_AND_MUSEUM = 4;
		public static final int WIFI = 5;
		public static final int PLACE = 6;
		public static final int MAP = 7;
		public static final int MUSEUM = 41;
		public static final int ART = 42;
		public static final int THEATRE = 43;
		public static final String MUSEUM_TITLE = "museum";
		public static final String ART_TITLE = "gallery";
		public static final String THEATRE_TITLE = "theatre";
		
	}
	
	public class Tour {
		public static final String POI_CATHEDRAL_OF_SAINT_SAVA = "11";
		public static final String POI_NATIONAL_PALAMENT = "13";
	}
	
	public class Identifier {

		public static final String POI_TOUR_IMG = "poi_tour_img_";
		/**
		 * A tour POI id is appended to this prefix to form the audio file name that is checked on
		 * storage and downloaded, before the mp3 extension is added.
		 */
		public static final String POI_TOUR_AUDIO = "poi_tour_audio_";
		public static final String POI_STORY_BOX = "poi_story_box_";
		public static final String POI_MAKE_A_WISH_MENU = "poi_make_a_wish_menu_";
		public static final String POI_ART_AND_MUSEUM = "poi_art_and_culture_";
		public static final String TOUR_SPLIT = "tour_split_";

	}

	public class OverlayType {
		public static final int TOUR = 0;
		public static final int FOOTPRINT = 1;
	}
	
	public class View {
		public static final int MAP = 0;
		public static final int STORY_AND_PHOTOS = 1;
	}

}
