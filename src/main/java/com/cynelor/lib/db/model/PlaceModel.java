/*
 * Converts one places row, holding contact, location, pricing and type details, between a
 * positional String array, a Cursor row and ContentValues. Both readers take the same fourteen
 * fields in the same order: nine text fields, then latitude and longitude parsed to Double, then
 * price_rate and active as text, and last place_type parsed to int. getContentValues writes those
 * fourteen columns back. created_at and updated_at are filled only through their setters. Unlike
 * POIModel, the coordinates are written as Double objects rather than as strings.
 */
package com.cynelor.lib.db.model;

import android.content.ContentValues;
import android.database.Cursor;

import com.cynelor.lib.db.common.DbConstants;

/**
 * PlaceModel abstracts places table entity for usage in DB layer
 */
public class PlaceModel extends AbstractModel {
	private String id;
	private String name;
	private String description;
	private String image;
	private String workingtime;
	private String address;
	private String telephone;
	private String email;
	private String web;
	private Double latitude;
	private Double longitude;
	private String price_rate;
	private String active;
	/**
	 * Primitive int, so it reads 0 until a reader or the setter assigns it.
	 */
	private int place_type;
	private String created_at;
	private String updated_at;
	
	public PlaceModel() {
		super();
		setTableName(DbConstants.TABLE_PLACES);
		setAllColumns(DbConstants.Place.ALL_COLUMNS);
	}
	/**
	 * values needs at least fourteen entries; fewer throws ArrayIndexOutOfBoundsException. Indices
	 * 9 and 10 must parse as doubles and index 13 as an integer, otherwise NumberFormatException
	 * is thrown. Only the last field is trimmed, so "2\r" at index 13 gives place_type 2, while
	 * whitespace around the text fields is kept as it is.
	 */
	public PlaceModel(String[] values) {
		this();
		int i = 0;
		this.id = values[i++];
		this.name = values[i++];
		this.description = values[i++];
		this.image = values[i++];
		this.workingtime = values[i++];
		this.address = values[i++];
		this.telephone = values[i++];
		this.email = values[i++];
		this.web = values[i++];
		this.latitude = (new Double(values[i++]));
		this.longitude = (new Double(values[i++]));
		this.price_rate = values[i++];
		this.active = values[i++];
		// Parses the trimmed text and unwraps the result into the primitive field; a null entry
		// here throws NullPointerException at trim().
		this.place_type = (new Integer(values[i++].trim()).intValue());
	}
	@Override
	public ContentValues getContentValues() {
		ContentValues values = new ContentValues();
		values.put(DbConstants.Place.ID, id);
		values.put(DbConstants.Place.NAME, name);
		values.put(DbConstants.Place.DESCRIPTION, description);
		values.put(DbConstants.Place.IMAGE, image);
		values.put(DbConstants.Place.WORKINGTIME, workingtime);
		values.put(DbConstants.Place.ADDRESS, address);
		values.put(DbConstants.Place.TELEPHONE, telephone);
		values.put(DbConstants.Place.EMAIL, email);
		values.put(DbConstants.Place.WEB, web);
		values.put(DbConstants.Place.LATITUDE, latitude);
		values.put(DbConstants.Place.LONGITUDE, longitude);
		values.put(DbConstants.Place.PRICE_RATE, price_rate);
		values.put(DbConstants.Place.ACTIVE, active);
		values.put(DbConstants.Place.TYPE, place_type);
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
	public String getImage() {
		return image;
	}
	public void setImage(String image) {
		this.image = image;
	}
	public String getWorkingtime() {
		return workingtime;
	}
	public void setWorkingtime(String workingtime) {
		this.workingtime = workingtime;
	}
	public String getAddress() {
		return address;
	}
	public void setAddress(String address) {
		this.address = address;
	}
	public String getTelephone() {
		return telephone;
	}
	public void setTelephone(String telephone) {
		this.telephone = telephone;
	}
	public String getEmail() {
		return email;
	}
	public void setEmail(String email) {
		this.email = email;
	}
	public String getWeb() {
		return web;
	}
	public void setWeb(String web) {
		this.web = web;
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
	public String getPrice_rate() {
		return price_rate;
	}
	public void setPrice_rate(String price_rate) {
		this.price_rate = price_rate;
	}
	public String getActive() {
		return active;
	}
	public void setActive(String active) {
		this.active = active;
	}
	public int getPlace_type() {
		return place_type;
	}
	public void setPlace_type(int place_type) {
		this.place_type = place_type;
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
	
	/**
	 * Shows only id and name; the buffer's initial capacity of 200 is only a sizing hint.
	 */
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
		PlaceModel m = new PlaceModel();
		int i = 0;
		m.setId(cursor.getString(i++));
		m.setName(cursor.getString(i++));
		m.setDescription(cursor.getString(i++));
		m.setImage(cursor.getString(i++));
		m.setWorkingtime(cursor.getString(i++));
		m.setAddress(cursor.getString(i++));
		m.setTelephone(cursor.getString(i++));
		m.setEmail(cursor.getString(i++));
		m.setWeb(cursor.getString(i++));
		m.setLatitude(new Double(cursor.getString(i++)));
		m.setLongitude(new Double(cursor.getString(i++)));
		m.setPrice_rate(cursor.getString(i++));
		m.setActive(cursor.getString(i++));
		m.setPlace_type(new Integer(cursor.getString(i++)).intValue());
		return m;
	}	
}
