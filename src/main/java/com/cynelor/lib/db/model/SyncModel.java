/*
 * Holds a single last-sync timestamp for the sync table. It is written as Date.toString() text and
 * read back by parsing that text with a matching pattern in Locale.US, so the write and read
 * formats must stay in step.
 */
package com.cynelor.lib.db.model;

import android.content.ContentValues;
import android.database.Cursor;

import com.cynelor.lib.db.common.DbConstants;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * SyncModel abstracts sync table entity for usage in DB layer
 */
public class SyncModel extends AbstractModel {
	private Date lastSync;	
	public SyncModel() {
		super();
		setTableName(DbConstants.TABLE_SYNC);
		setAllColumns(DbConstants.Sync.ALL_COLUMNS);
	}
	/**
	 * Repeats the default constructor's table and column setup, then stores the given date.
	 */
	public SyncModel(Date syncDate){
		super();
		setTableName(DbConstants.TABLE_SYNC);
		setAllColumns(DbConstants.Sync.ALL_COLUMNS);
		lastSync = syncDate;
	}
	public Date getLastSync() {
		return lastSync;
	}
	public void setLastSync(Date lastSync) {
		this.lastSync = lastSync;
	}
	@Override
	public ContentValues getContentValues() {
		ContentValues values = new ContentValues();
		// Throws NullPointerException when lastSync is null. The text has the form weekday, month,
		// day, time, zone, year, in English.
		values.put(DbConstants.Sync.LAST_SYNC, lastSync.toString());
		return values;
	}
	@Override
	public AbstractModel initModelFromCursor(Cursor cursor) {
		SyncModel m = new SyncModel();
		int i = 0;
		// Only column 0 is read; i is never incremented.
		String lastSyncDateStr = cursor.getString(i);
		// Matches the format produced by Date.toString() in getContentValues()
		SimpleDateFormat ft = new SimpleDateFormat ("EEE MMM dd HH:mm:ss zzz yyyy", Locale.US);
		// A NULL column gives a null date. On ParseException the stack trace is printed and
		// lastSync stays null, so callers may get a model with no date.
		try {
			m.setLastSync(lastSyncDateStr != null ? ft.parse(lastSyncDateStr) : null);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return m;
	}
}
