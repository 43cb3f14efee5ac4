/*
 * Converts one row of the groups table between three forms: a positional String array, a database
 * Cursor row, and ContentValues for writing. The array constructor and initModelFromCursor both
 * read fields in the fixed order id, group_id, place_id, active, so whatever supplies the data
 * must use that order. created_at and updated_at are filled only through their setters and are
 * never written out.
 */
package com.cynelor.lib.db.model;

import android.content.ContentValues;
import android.database.Cursor;

import com.cynelor.lib.db.common.DbConstants;

/**
 * GroupModel abstracts group table entity for usage in DB layer
 */
public class GroupModel extends AbstractModel {
	private String id;
	private String group_id;
	private String place_id;
	private String active;
	private String created_at;
	private String updated_at;
	
	/**
	 * Registers the groups table name and column list with the base class; the array constructor
	 * calls this() so it gets the same setup.
	 */
	public GroupModel() {
		super();
		setTableName(DbConstants.TABLE_GROUPS);
		setAllColumns(DbConstants.Group.ALL_COLUMNS);
	}
	/**
	 * values needs at least four entries, and extra entries are ignored; fewer throws
	 * ArrayIndexOutOfBoundsException. Only active is trimmed, so "1 \n" becomes "1", and a null at
	 * index 3 throws NullPointerException.
	 */
	public GroupModel(String[] values) {
		this();
		int i = 0;
		this.id = values[i++];
		this.group_id = values[i++];
		this.place_id = values[i++];
		this.active = values[i++].trim();
	}
	@Override
	public ContentValues getContentValues() {
		ContentValues values = new ContentValues();
		values.put(DbConstants.Group.ID, id);
		values.put(DbConstants.Group.GROUP_ID, group_id);
		values.put(DbConstants.Group.PLACE_ID, place_id);
		values.put(DbConstants.Group.ACTIVE, active);
		return values;
	}

	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getGroup_id() {
		return group_id;
	}
	public void setGroup_id(String group_id) {
		this.group_id = group_id;
	}
	public String getPlace_id() {
		return place_id;
	}
	public void setPlace_id(String place_id) {
		this.place_id = place_id;
	}
	public String getActive() {
		return active;
	}
	public void setActive(String active) {
		this.active = active;
	}
	public String getCreated_at() {
		return created_at;
	}
	public void setCreated_at(String created_at) {
		this.created_at = created_at;
	}
	public String getUpdated_at() {
		return updated_at;
	}
	public void setUpdated_at(String updated_at) {
		this.updated_at = updated_at;
	}
	
	@Override
	public String toString() {
		StringBuffer ret = new StringBuffer(50);		
		ret.append("[");
		ret.append("group_id=" + this.group_id + ", ");
		ret.append("place_id=" + this.place_id);
		ret.append("]");
		return ret.toString();
	}
	
	@Override
	public AbstractModel initModelFromCursor(Cursor cursor) {
		GroupModel m = new GroupModel();
		int i = 0;
		m.setId(cursor.getString(i++));
		m.setGroup_id(cursor.getString(i++));
		m.setPlace_id(cursor.getString(i++));
		m.setActive(cursor.getString(i++));
		return m;
	}	
}
