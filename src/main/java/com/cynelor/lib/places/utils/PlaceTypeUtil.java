/*
 * Turns an integer place type code into its display title by picking the matching title constant
 * from PlacesConstants.Type, covering eleven known codes.
 */
package com.cynelor.lib.places.utils;

import com.cynelor.lib.places.common.PlacesConstants;

public class PlaceTypeUtil {

	/**
	 * Each case label must be a compile-time constant, so a new type needs its constant in
	 * PlacesConstants.Type and a matching case here.
	 */
	public static String getTitle(int type) {
		// Empty string is the result for any code without a case, so callers never get null.
		String ret = "";
		switch (type) {
		case PlacesConstants.Type.RESTAURANT:
			ret = PlacesConstants.Type.RESTAURANT_TITLE;
			break;
		case PlacesConstants.Type.FAST_FOOD:
			ret = PlacesConstants.Type.FAST_FOOD_TITLE;
			break;
		case PlacesConstants.Type.CAFFE:
			ret = PlacesConstants.Type.CAFFE_TITLE;
			break;
		case PlacesConstants.Type.BAR:
			ret = PlacesConstants.Type.BAR_TITLE;
			break;
		case PlacesConstants.Type.GIFT:
			ret = PlacesConstants.Type.GIFT_TITLE;
			break;
		case PlacesConstants.Type.SHOP_CENTER:
			ret = PlacesConstants.Type.SHOP_CENTER_TITLE;
			break;
		case PlacesConstants.Type.CHILL_OUT:
			ret = PlacesConstants.Type.CHILL_OUT_TITLE;
			break;
		case PlacesConstants.Type.CLUB:
			ret = PlacesConstants.Type.CLUB_TITLE;
			break;
		case PlacesConstants.Type.HOTEL:
			ret = PlacesConstants.Type.HOTEL_TITLE;
			break;
		case PlacesConstants.Type.HOSTEL:
			ret = PlacesConstants.Type.HOSTEL_TITLE;
			break;
		case PlacesConstants.Type.IMPORTANT:
			ret = PlacesConstants.Type.IMPORTANT_TITLE;
			break;
		// Unknown codes fall through here and keep the empty title.
		default:
			break;
		}
		return ret;
	}
}
