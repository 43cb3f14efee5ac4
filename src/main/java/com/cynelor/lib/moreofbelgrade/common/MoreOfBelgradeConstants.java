/*
 * Groups constants for the emergency, embassies and taxi and rent-a-car screens into nested
 * classes: parameter keys, view codes and drawable name prefixes.
 */
package com.cynelor.lib.moreofbelgrade.common;

public class MoreOfBelgradeConstants {

	public static class Emergency {
		
		public static final String PARAM_EMERGENCY = "emergency";

		public static final int EMERGENCY_BUTTONS_VIEW = 0;
		
		public static final int EMERGENCY_MEDICAL_VIEW = 1;
		
		public static final int EMERGENCY_MOTO_VIEW = 2;
		
		public static final int EMERGENCY_POLICE_VIEW = 3;
		
		public static final int EMERGENCY_PC_VIEW = 4;
	}
	
	public static class Embassies {
		
		public static final String IDENTIFIER_EMBASSY_IMAGE = "embassy_";
	}
	
	public static class TaxiAndRentACar {
		
		/**
		 * The taxi adapter compares an item's type with TAXI only; any other value is shown as
		 * rent-a-car.
		 */
		public static final int TAXI = 1;
		
		public static final int RENT_A_CAR = 2;
		
		public static final String IDENTIFIER_TAXI = "taxi_";
		
		public static final String IDENTIFIER_RENT_A_CAR = "rent_a_car_";
	}
}
