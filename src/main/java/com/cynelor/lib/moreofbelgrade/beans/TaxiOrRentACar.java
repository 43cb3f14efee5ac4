package com.cynelor.lib.moreofbelgrade.beans;

/**
 * One row of the taxi and rent-a-car data file; type is 1 for a taxi, 2 for a rent-a-car.
 */
public class TaxiOrRentACar {
	private Integer id;
	private String name;
	private String phone;
	private String address;
	/**
	 * Boxed, so a row without a type reads as null, which is neither the taxi value nor the
	 * rent-a-car value.
	 */
	private Integer type;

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
	public Integer getType() {
		return type;
	}
	public void setType(Integer type) {
		this.type = type;
	}
}
