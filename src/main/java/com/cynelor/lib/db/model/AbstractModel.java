package com.cynelor.lib.db.model;

import android.content.ContentValues;
import android.database.Cursor;

/**
 * Base of the DB layer models: each model names its table and columns, which AbstractDAO reads.
 */
public abstract class AbstractModel {
	private String tableName;
	private String[] allColumns;

	public String getTableName() {
		return tableName;
	}
	public void setTableName(String tableName) {
		this.tableName = tableName;
	}
	public String[] getAllColumns() {
		return allColumns;
	}
	public void setAllColumns(String[] allColumns) {
		this.allColumns = allColumns;
	}

	/**
	 * Column values of this model, keyed by column name, for writing a row.
	 */
	public abstract ContentValues getContentValues();

	/**
	 * A model built from the row the cursor currently points at.
	 */
	public abstract AbstractModel initModelFromCursor(Cursor cursor);
}
