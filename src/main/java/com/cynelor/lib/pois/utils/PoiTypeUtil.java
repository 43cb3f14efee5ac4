/*
 * Maps the museum, art and theatre type codes to their title strings.
 */
package com.cynelor.lib.pois.utils;

import com.cynelor.lib.pois.common.POIConstants;

public class PoiTypeUtil {
	
	public static String getTitle(int type) {
		// Every other type code returns this empty string.
		String title = "";
		switch(type) {
    	case POIConstants.Type.MUSEUM: title = POIConstants.Type.MUSEUM_TITLE;
    		break;
    	case POIConstants.Type.ART: title = POIConstants.Type.ART_TITLE;
    		break;
    	case POIConstants.Type.THEATRE: title = POIConstants.Type.THEATRE_TITLE;
    		break;
    	}
		return title;
	}

}
