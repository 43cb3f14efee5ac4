/*
 * Converts a point-of-interest row between a positional String array, a Cursor row and
 * ContentValues. Coordinates are held as Double and type as int; both readers parse them from
 * text, and getContentValues writes the coordinates back as strings and the type as an integer.
 * Both readers take fields in the order id, name, description, latitude, longitude, type.
 */
package com.cynelor.lib.db.model;

import android.content.ContentValues;
import android.database.Cursor;

import com.cynelor.lib.db.common.DbConstants;

/**
 * POIModel abstracts POIs table entity for usage in DB layer
 */
public class POIModel extends AbstractModel {
	private String id;
	private String name;
	private String description;
	private Double latitude;
	private Double longitude;
	private int type;
	
	public POIModel() {
		super();
		setTableName(DbConstants.TABLE_POI);
		setAllColumns(DbConstants.POI.ALL_COLUMNS);
	}
	/**
	 * values needs six entries in the order above. A coordinate or type that is not numeric throws
	 * NumberFormatException. The type is trimmed before parsing because Integer parsing rejects
	 * surrounding whitespace, so " 3\n" gives 3.
	 */
	public POIModel(String[] values) {
		this();
		int i = 0;
		this.id = values[i++];
		this.name = values[i++];
		this.description = values[i++];
		this.latitude = (new Double(values[i++]));
		this.longitude = (new Double(values[i++]));
		this.type = (new Integer(values[i++].trim()));
	}
	@Override
	public ContentValues getContentValues() {
		ContentValues values = new ContentValues();
		values.put(DbConstants.POI.ID, id);
		values.put(DbConstants.POI.NAME, name);
		values.put(DbConstants.POI.DESCRIPTION, description);
		values.put(DbConstants.POI.LATITUDE, latitude.toString());
		values.put(DbConstants.POI.LONGITUDE, longitude.toString());
		values.put(DbConstants.POI.TYPE, type);
		return values;
	}

	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public Double getLatitude() {
		return latitude;
	}
	public void setLatitude(Double latitude) {
		this.latitude = latitude;
	}
	public Double getLongitude() {
		return longitude;
	}
	public void setLongitude(Double longitude) {
		this.longitude = longitude;
	}
	public int getType() {
		return type;
	}
	/**
	 * Takes an Integer that is unboxed into the int field, so passing null throws
	 * NullPointerException.
	 */
	public void setType(Integer type) {
		this.type = type;
	}
	
	@Override
	public String toString() {
		StringBuffer ret = new StringBuffer(200);		
		ret.append("[");
		ret.append("ID=" + this.id + ", ");
		ret.append("name=" + this.name);
		ret.append("]");
		return ret.toString();
	}
	
	@Override
	public AbstractModel initModelFromCursor(Cursor cursor) {
		POIModel m = new POIModel();
		int i = 0;
		m.setId(cursor.getString(i++));
		m.setName(cursor.getString(i++));
		m.setDescription(cursor.getString(i++));
		m.setLatitude(new Double(cursor.getString(i++)));
		m.setLongitude(new Double(cursor.getString(i++)));
		m.setType(new Integer(cursor.getString(i++)));
		return m;
	}	
}
