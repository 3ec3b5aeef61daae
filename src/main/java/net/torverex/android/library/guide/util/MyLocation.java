/*
 * Mutable record of one position and its address parts, filled through setters. Only latitude,
 * longitude and city_name can be read back. A new object holds the default coordinates below, and
 * Host.newProcess builds fresh ones to reset the location service.
 */
package net.torverex.android.library.guide.util;

/**
 * 位置信息。新建的对象持有默认位置，其纬度 39.89897027777778 表示尚未定位。
 */
public class MyLocation {
	/**
	 * Before any fix, the nearby list measures distances from these defaults, as DiscoverTest
	 * checks.
	 */
	private double latitude = 39.89897027777778;
	private double longitude = 116.39788611111111;
	private double altitude;
	private float radius;
	private float speed;
	private int satelliteNumber;
	private int locType;
	private String time;
	private String address;
	private String formatAddress;
	private String city_name;
	private String province;
	private String city;
	private String district;
	private String street;
	private String streetNumber;
	private String poi;

	public double getLatitude() {
		return latitude;
	}

	/**
	 * The default latitude itself marks "not yet located", so storing exactly that value makes a
	 * real fix look like none.
	 */
	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public void setAltitude(double altitude) {
		this.altitude = altitude;
	}

	public void setRadius(float radius) {
		this.radius = radius;
	}

	public void setSpeed(float speed) {
		this.speed = speed;
	}

	public void setSatelliteNumber(int satelliteNumber) {
		this.satelliteNumber = satelliteNumber;
	}

	public void setLocType(int locType) {
		this.locType = locType;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public void setFormatAddress(String formatAddress) {
		this.formatAddress = formatAddress;
	}

	/**
	 * city_name and city are separate fields, and only city_name has a getter.
	 */
	public String getCity_name() {
		return city_name;
	}

	public void setCity_name(String city_name) {
		this.city_name = city_name;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public void setDistrict(String district) {
		this.district = district;
	}

	public void setStreet(String street) {
		this.street = street;
	}

	public void setStreetNumber(String streetNumber) {
		this.streetNumber = streetNumber;
	}

	public void setPoi(String poi) {
		this.poi = poi;
	}
}
