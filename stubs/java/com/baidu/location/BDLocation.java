/*
 * Stand-in for the location SDK's fix: the values of one Android location, with the SDK's type
 * codes (61 GPS, 161 network, 62 no fix). Address and POI fields stay empty.
 */
package com.baidu.location;

public class BDLocation {
	int locType = 62;
	double latitude;
	double longitude;
	double altitude;
	float radius;
	float speed;
	String time;

	public int getLocType() {
		return locType;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public double getAltitude() {
		return altitude;
	}

	public float getRadius() {
		return radius;
	}

	public float getSpeed() {
		return speed;
	}

	public String getTime() {
		return time;
	}

	/**
	 * Always 0 in this stub, even with a GPS fix (type 61), where the SDK reports the satellites
	 * in use.
	 */
	public int getSatelliteNumber() {
		return 0;
	}

	public String getAddrStr() {
		return null;
	}

	public String getProvince() {
		return null;
	}

	public String getCity() {
		return null;
	}

	public String getDistrict() {
		return null;
	}

	public String getStreet() {
		return null;
	}

	public String getStreetNumber() {
		return null;
	}

	public boolean hasPoi() {
		return false;
	}

	public String getPoi() {
		return null;
	}
}
