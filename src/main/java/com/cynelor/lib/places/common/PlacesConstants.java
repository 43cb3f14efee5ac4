/*
 * Shared keys for the places screens, grouped as resource name prefixes, numeric place type codes
 * with matching title strings, parameter names, and display mode codes.
 */
package com.cynelor.lib.places.common;

public class PlacesConstants {
	
	/**
	 * The prefixes are joined with a category title to form Android resource names. For example,
	 * PLACE_ICON + "hotel" + "_off" gives the drawable name "place_icon_hotel_off".
	 */
	public class Identifier {
		
		public static final String PLACE_PHOTO	= "place_photo_";
		public static final String PLACE_ICON	= "place_icon_";
		
	}
	
	public class Type {
		
		/**
		 * The codes run 1 to 11, and each has a matching *_TITLE below. Adding a type means adding
		 * both.
		 */
		public static final int RESTAURANT = 1;
		public static final int FAST_FOOD = 2;
		public static final int CAFFE = 3;
		public static final int BAR = 4;
		public static final int GIFT = 5;
		public static final int SHOP_CENTER = 6;
		public static final int CHILL_OUT = 7;
		public static final int CLUB = 8;
		public static final int HOTEL = 9;
		public static final int HOSTEL = 10;
		public static final int IMPORTANT = 11;
		
		/**
		 * Titles are lowercase with underscores, so they can form part of resource names.
		 * IMPORTANT_TITLE is compared against directly when choosing marker icons.
		 */
		public static final String RESTAURANT_TITLE = "restaurant";
		public static final String FAST_FOOD_TITLE = "fast_food";
		public static final String CAFFE_TITLE = "caffe";
		public static final String BAR_TITLE = "bar";
		public static final String GIFT_TITLE = "gift";
		public static final String SHOP_CENTER_TITLE = "shop_center";
		public static final String CHILL_OUT_TITLE = "chill_out";
		public static final String CLUB_TITLE = "club";
		public static final String HOTEL_TITLE = "hotel";
		public static final String HOSTEL_TITLE = "hostel";
		public static final String IMPORTANT_TITLE = "important";
		
	}
	
	public static final String PARAM_GROUP_ID = "group_id";
	public static final String PARAM_PLACE_ID = "place_id";
	
	public static final String PARAM_PLACE_VIEW = "place_view";
	public static final String PARAM_PLACE_MAP_ZOOM = "map_zoom";
	public static final String PARAM_PLACE_MAP_LATITUDE = "map_latitude";
	public static final String PARAM_PLACE_MAP_LONGITUDE = "map_longitude";
	
	/**
	 * The two display mode codes, list and map.
	 */
	public class View {
		
		public static final int LIST = 0;
		public static final int MAP = 1;
		
	}
	
}
