/*
 * Keeps one SyncDAO in a static field, created on the first getInstance call, and reads the latest
 * synchronization date. getLastSync sorts the Sync table by last_sync in descending order and
 * converts only the first row through the SyncModel.
 */
package com.cynelor.lib.db.dao;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.cynelor.lib.db.common.DbConstants;
import com.cynelor.lib.db.model.SyncModel;

import java.util.Date;

public class SyncDAO extends AbstractDAO<SyncModel> {
  private static final String TAG = "SyncDAO"; 
  private static SyncDAO instance = null;
  
  public static SyncDAO getInstance(Context context) {
    if (instance == null) {
      instance = new SyncDAO(context);
    }
    return instance;
  }
  
  private SyncDAO(Context context) { super(context, new SyncModel()); }
  
  public Date getLastSync() {
    Date lastSync = null;

    Log.d(TAG, "Get Last Sync Date");
    
    Cursor cursor = getDbHelper().getReadableDatabase()
        .query(getModel().getTableName(),
            DbConstants.Sync.ALL_COLUMNS,
            null, null, null, null,
            DbConstants.Sync.LAST_SYNC + " desc");
    
    // An empty table yields no row, so the method returns null, and callers must handle that case.
    if (cursor != null && cursor.getCount() > 0) {
      cursor.moveToFirst();
      SyncModel synModel = (SyncModel) getModel().initModelFromCursor(cursor);
      lastSync = synModel.getLastSync();
    }
    if (cursor != null) {
      cursor.close();
    }
    
    return lastSync;
  }

}
