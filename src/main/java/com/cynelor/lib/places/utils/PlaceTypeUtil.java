package com.cynelor.lib.places.utils;

public class PlaceTypeUtil {

	public static String getTitle(int type) {
		String ret = "";
		// Types 1 to 11 map to fixed keys; any other value, including 0 or a negative number,
		// returns the empty string.
		switch (type) {
		case 1:
			ret = "restaurant";
			break;
		case 2:
			ret = "fast_food";
			break;
		case 3:
			ret = "caffe";
			break;
		case 4:
			ret = "bar";
			break;
		case 5:
			ret = "gift";
			break;
		case 6:
			ret = "shop_center";
			break;
		case 7:
			ret = "chill_out";
			break;
		case 8:
			ret = "club";
			break;
		case 9:
			ret = "hotel";
			break;
		case 10:
			ret = "hostel";
			break;
		case 11:
			ret = "important";
			break;
		default:
			break;
		}
		return ret;
	}
}
