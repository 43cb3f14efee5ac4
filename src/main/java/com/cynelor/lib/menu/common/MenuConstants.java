/*
 * Collects menu ids kept as strings, the parameter key for the previous menu, integer action codes
 * for menu items and resource name prefixes.
 */
package com.cynelor.lib.menu.common;

public class MenuConstants {

	/**
	 * Ids are strings and are matched as text, not as numbers.
	 */
	public static final String HOME_MENU_ID = "0";
	
	public static final String MORE_OF_BELGRADE_MENU_ID = "3";
	
	public static final String INFO_MENU_ID = "4";
	
	public static final String ART_AND_CULTURE_MENU_ID = "13";
	
	public static final String HANGOVER_MENU_ID = "143";
	
	public static final String WIFI_MENU_ID = "34";
	
	public static final String PARAM_BACK_MENU_ID = "backMenuId";
	
	/**
	 * Action codes form two runs, 0 to 3 and 41 to 46, so each is matched by its exact value
	 * rather than by a range.
	 */
	public static final int ACTION_NEXT_MENU = 0;
	
	public static final int ACTION_OPEN_POIS = 1;
	
	public static final int ACTION_OPEN_PLACES = 2;
	
	public static final int ACTION_MAP = 3; 
	
	public static final int ACTION_EMERGENCY = 41;
	
	public static final int ACTION_EMBASSIES = 42;
	
	public static final int ACTION_TAXI_AND_RENT_A_CAR = 43;
	
	public static final int ACTION_HOW_TO_USE = 44;
	
	public static final int ACTION_ABOUT_US = 45;
	
	public static final int ACTION_POTIONS = 46;
	
	public class Identifier {
		
		public static final String MENU_HEADER = "menu_header_";
		
		public static final String MENU_ITEM = "menu_item_";
		
		public static final String MENU_IDS = "menuIds";
	}
}
