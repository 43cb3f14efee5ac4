/*
 * Holds five nullable values; each setter only stores its value and each getter only returns it,
 * with no checks or conversion.
 */
package com.cynelor.lib.moreofbelgrade.beans;

/**
 * One row of the embassies data file.
 */
public class Embassy {
	/**
	 * Integer rather than int, so the id stays null until a row sets it.
	 */
	private Integer id;
	private String name;
	private String isoCode;
	private String phone;
	private String address;

	public Integer getId() {
		return id;
	}
	public void setId(Integer id) {
		this.id = id;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getIsoCode() {
		return isoCode;
	}
	public void setIsoCode(String isoCode) {
		this.isoCode = isoCode;
	}
	public String getPhone() {
		return phone;
	}
	public void setPhone(String phone) {
		this.phone = phone;
	}
	public String getAddress() {
		return address;
	}
	public void setAddress(String address) {
		this.address = address;
	}
}
