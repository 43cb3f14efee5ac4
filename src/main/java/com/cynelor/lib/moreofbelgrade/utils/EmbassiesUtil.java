/*
 * Reads the bundled embassy CSV raw resource and turns each row into an Embassy bean, returned in
 * file order. Columns are read by position: id, name, ISO code, phone, address. An IOException
 * while reading is logged and the rows parsed so far are returned, and the reader is closed in
 * every case.
 */
package com.cynelor.lib.moreofbelgrade.utils;

import android.content.Context;
import android.util.Log;

import au.com.bytecode.opencsv.CSVReader;

import com.cynelor.lib.R;
import com.cynelor.lib.moreofbelgrade.beans.Embassy;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class EmbassiesUtil {
	
	private static String TAG = "[EmbassiesUtil]";
	
	public static List<Embassy> loadEmbassies(Context context) throws IOException {
		
		List<Embassy> embassies = new ArrayList<Embassy>();
		
		InputStream inputStream = context.getResources().openRawResource(R.raw.data_embassies);

		BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
		
		try {
			
			CSVReader csvReader = new CSVReader(reader);
			String nextLine[];
		    
			while ((nextLine = csvReader.readNext()) != null) {
		    	
		       // The index goes up after each read, so the setter order below fixes the column
		       // order, and both must change together.
		       int i=0;
		       
		       Embassy embassy = new Embassy();
		       // The first column must parse as an integer. Otherwise a NumberFormatException
		       // leaves the method after the finally block has closed the reader.
		       embassy.setId(new Integer(nextLine[i++]));
		       embassy.setName(nextLine[i++]);
		       embassy.setIsoCode(nextLine[i++]);
		       embassy.setPhone(nextLine[i++]);
		       embassy.setAddress(nextLine[i++]);
		       
		       embassies.add(embassy);
		    }
		    
		} catch (IOException e) {
			Log.e(TAG, "Error while reading initial points of interest!");
		} finally {
			// Closing the BufferedReader also closes the wrapped raw resource stream. A failure to
			// close propagates as the declared IOException.
			reader.close();
		}
		
		return embassies;
	}
}
