/*
 * Holds a position with its province and address as a Serializable value object with no JSON
 * annotations.
 */
package com.qihoo.lotterymate.model;

import java.io.Serializable;

/**
 * 当前定位信息，保存在AppSharedPrefrence中
 */
public class AppLocation implements Serializable {

	/**
	 * The fixed serialVersionUID lets stored copies still deserialize after compatible field
	 * changes; changing the number makes earlier stored copies unreadable.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Both coordinates are 0.0 until set, which cannot be told apart from a real position at 0,0.
	 */
	private double latitude;
	private double longitude;
	private String province;
	private String address;

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}
}
