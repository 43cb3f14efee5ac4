/*
 * Reads the bundled taxi and rent-a-car CSV raw resource into a list of TaxiOrRentACar beans,
 * keeping file order. Each row is read by position as id, name, phone, address, then a numeric
 * type. A read error is logged and the rows loaded so far are returned, and the reader is closed
 * afterwards.
 */
package com.cynelor.lib.moreofbelgrade.utils;

import android.content.Context;
import android.util.Log;

import au.com.bytecode.opencsv.CSVReader;

import com.cynelor.lib.R;
import com.cynelor.lib.moreofbelgrade.beans.TaxiOrRentACar;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class TaxiAndRentACarUtil {
	
	private static String TAG = "[TaxiAndRentACarUtil]";
	
	public static List<TaxiOrRentACar> loadTaxiAndRentACar(Context context) throws IOException {
		
		List<TaxiOrRentACar> taxiAndRentACarList = new ArrayList<TaxiOrRentACar>();
		InputStream inputStream = context.getResources().openRawResource(R.raw.data_taxi_rent_a_car);
		BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
		
		try {
			
			CSVReader csvReader = new CSVReader(reader);
			String nextLine[];
		    
			while ((nextLine = csvReader.readNext()) != null) {
		    	
		       // Column positions follow the setter order, so inserting a column means shifting
		       // every later setter.
		       int i = 0;
		       
		       TaxiOrRentACar taxi = new TaxiOrRentACar();
		       // Both the id column and the type column must hold integer text, or parsing throws
		       // out of the method.
		       taxi.setId(new Integer(nextLine[i++]));
		       taxi.setName(nextLine[i++]);
		       taxi.setPhone(nextLine[i++]);
		       taxi.setAddress(nextLine[i++]);
		       taxi.setType(new Integer(nextLine[i++]));
		       
		       taxiAndRentACarList.add(taxi);
		    }
		    
		} catch (IOException e) {
			Log.e(TAG, "Error while reading initial points of interest!");
		} finally {
			reader.close();
		}
		
		return taxiAndRentACarList;
	}
}
