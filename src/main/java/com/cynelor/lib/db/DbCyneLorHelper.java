/*
 * Opens the app's SQLite database at DbConstants.DB_FULLPATH. On first creation it builds four
 * tables and then fills the POI table from a raw CSV resource on a background thread. An upgrade
 * drops all four tables and rebuilds them through onCreate, so existing rows are lost. The
 * cyneLorDB field is set by onCreate or openDatabase, and close() closes it before the helper's
 * own connection.
 */
package com.cynelor.lib.db;

import android.content.Context;
import android.content.res.Resources;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import au.com.bytecode.opencsv.CSVReader;

import com.cynelor.lib.R;
import com.cynelor.lib.db.common.DbConstants;
import com.cynelor.lib.db.dao.DaoFactory;
import com.cynelor.lib.db.model.POIModel;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class DbCyneLorHelper extends SQLiteOpenHelper {
	
	private static String TAG = "[DbCyneLorHelper]";
	
	/**
	 * This holds whichever connection was set last, either the database passed to onCreate or one
	 * opened by openDatabase.
	 */
	private SQLiteDatabase cyneLorDB;
	private final Context cyneLorContext;
	
	/**
	 * Basic initialization of Database helper, without opening the Database
	 */
	public DbCyneLorHelper(Context context) {
		super(context, DbConstants.DB_FULLPATH, null, DbConstants.DB_VERSION);
		this.cyneLorContext = context;
	}
	
	@Override
	public void onCreate(SQLiteDatabase db) {
		
		this.cyneLorDB= db;
		
		Log.d(TAG, "Creating Places table...");
		cyneLorDB.execSQL(DbConstants.Place.CREATE_TABLE);
	
		Log.d(TAG, "Creating Groups table...");
		cyneLorDB.execSQL(DbConstants.Group.CREATE_TABLE);
		
		Log.d(TAG, "Creating POI table...");
		cyneLorDB.execSQL(DbConstants.POI.CREATE_TABLE);
		
		Log.d(TAG, "Creating Sync table...");
		cyneLorDB.execSQL(DbConstants.Sync.CREATE_TABLE);
		
		// The rows load on a new thread, so onCreate returns and the new tables can be read before
		// any POI row exists.
		initDatabase();
	}

	private void initDatabase() {
		
		Log.d(TAG, "Starting thread for initialization of database...");
		
	    new Thread(new Runnable() {
	        public void run() {
	          try {
	        	  loadInitValues();
	          }
	          catch (IOException e) {
	        	  
	            // Wrapping the exception ends the loader thread with an uncaught exception; the
	            // tables already created are kept.
	            throw new RuntimeException(e);
	            
	          }
	        }
	      }).start();
	  }
	  
	public void loadInitValues() throws IOException {
		Log.d(TAG, "Loading initial values...");
		Resources res = cyneLorContext.getResources();
		
		loadPOI(res);
	
		Log.d(TAG, "DONE loading initial values.");
	}

	
	private void loadPOI(Resources res) throws IOException {
		Log.d(TAG, "Loading initial points of interest...");
		
		InputStream resource = res.openRawResource(R.raw.initial_poi_data);
		
		BufferedReader reader = new BufferedReader(new InputStreamReader(resource));
		
		try {
			CSVReader csvReader = new CSVReader(reader);
			String[] POIInfo;
			while ((POIInfo = csvReader.readNext()) != null) {
				// Rows whose field count differs from POI.ALL_COLUMNS are skipped without a log
				// entry.
				if (POIInfo.length == DbConstants.POI.ALL_COLUMNS.length) {
					POIModel poi = new POIModel(POIInfo);
					Log.d(TAG, "Adding points of interest: " + poi);
					// The DAO is fetched from DaoFactory again for every row inserted.
					DaoFactory.getPOIDAO(cyneLorContext).insert(poi);
				}
			}
		} catch (IOException e) {
			// A read error stops the loop and keeps the rows already inserted. The reader is still
			// closed in finally, and an IOException from close() propagates to the caller.
			Log.e(TAG, "Error while reading initial points of interest!");
		} finally {
			reader.close();			
		}
				
		Log.d(TAG, "DONE loading initial points of interest.");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    	Log.w(TAG, "Upgrading database from version " + oldVersion + " to "
                + newVersion + ", which will destroy all old data");
    	
    	Log.d(TAG, "Droping Places table...");
    	db.execSQL(DbConstants.Place.DROP_TABLE);
    	
    	Log.d(TAG, "Droping Groups table...");
    	db.execSQL(DbConstants.Group.DROP_TABLE);
    	
    	Log.d(TAG, "Droping POI table...");
    	db.execSQL(DbConstants.POI.DROP_TABLE);
    	
    	Log.d(TAG, "Droping Sync table...");
    	db.execSQL(DbConstants.Sync.DROP_TABLE);
    	
        // The tables must be dropped before onCreate runs again, because onCreate issues plain
        // CREATE_TABLE statements and reloads the CSV rows.
        onCreate(db);
	}

	/**
	 * Get instances of database connection
	 * @param flag 0 for WRITE, anything else for READ
	 */
	public SQLiteDatabase getDatabase(int flag) {
		// Only 0 gives a writable database; every other value, not just 1, gives a readable one.
		if (flag == 0) {
			return getWritableDatabase();
		} else {
			return getReadableDatabase();
		}
	}
	
	/**
	 * Open database connection
	 * @param flag SQLiteDatabase open flags (0 for WRITE, 1 for READ)
	 */
	public void openDatabase(int flag) {
		// This opens the file directly, outside the helper, so onCreate and onUpgrade do not run.
		// With flag 0 (OPEN_READWRITE) or 1 (OPEN_READONLY), and no CREATE_IF_NECESSARY, the
		// database file must already exist.
		cyneLorDB = SQLiteDatabase.openDatabase(DbConstants.DB_FULLPATH, null, flag);
	}
	
	/* (non-Javadoc)
	 * @see android.database.sqlite.SQLiteOpenHelper#close()
	 */
	@Override
	public synchronized void close() {
		// The field is null when neither onCreate nor openDatabase has run.
		if (cyneLorDB != null) {
			cyneLorDB.close();
		}
		super.close();
	}

}
