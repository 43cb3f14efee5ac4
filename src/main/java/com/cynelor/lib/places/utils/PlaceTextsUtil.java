package com.cynelor.lib.places.utils;

public class PlaceTextsUtil {

	/**
	 * If place name is longer then so much characters let's make small letters
	 * 
	 * @param nameTextLenght
	 * 
	 */
	public static int getNameTextSize(int nameTextLenght) {
		int textSize = 0;
		// Lengths 13 to 30 map to sizes that shrink as the name grows, e.g. 16 gives 24 and 25
		// gives 16; shorter names get the default 28 and names over 30 the smallest size, 14.
		switch (nameTextLenght) {
		case 13:
			textSize = 27;
			break;
		case 14:
			textSize = 26;
			break;
		case 15:
			textSize = 25;
			break;
		case 16:
			textSize = 24;
			break;
		case 17:
			textSize = 23;
			break;
		case 18:
			textSize = 22;
			break;
		case 19:
			textSize = 21;
			break;
		case 20:
		case 21:
			textSize = 19;
			break;
		case 22:
			textSize = 18;
			break;
		case 23:
		case 24:
		case 25:
			textSize = 16;
			break;
		case 26:
		case 27:
			textSize = 15;
			break;
		case 28:
		case 29:
		case 30:
			textSize = 14;
			break;
		default:
			textSize = nameTextLenght > 30 ? 14 : 28;
			break;
		}

		return textSize;
	}
}
