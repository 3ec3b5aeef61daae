/*
 * Stand-in for the location SDK's client settings: it keeps what its callers set. Only the scan
 * span changes what the stand-in client does.
 */
package com.baidu.location;

public class LocationClientOption {
	private String serviceName;
	private String coorType;
	private String addrType;
	private boolean openGps;
	private boolean disableCache;
	private boolean poiExtraInfo;
	private int priority;
	private int scanSpan;
	private int poiNumber;
	private float poiDistance;

	public void setServiceName(String serviceName) {
		this.serviceName = serviceName;
	}

	public void setCoorType(String coorType) {
		this.coorType = coorType;
	}

	public void setAddrType(String addrType) {
		this.addrType = addrType;
	}

	public void setOpenGps(boolean openGps) {
		this.openGps = openGps;
	}

	public void disableCache(boolean disableCache) {
		this.disableCache = disableCache;
	}

	public void setPoiExtraInfo(boolean poiExtraInfo) {
		this.poiExtraInfo = poiExtraInfo;
	}

	public void setPriority(int priority) {
		this.priority = priority;
	}

	public void setScanSpan(int scanSpan) {
		this.scanSpan = scanSpan;
	}

	public int getScanSpan() {
		return scanSpan;
	}

	public void setPoiNumber(int poiNumber) {
		this.poiNumber = poiNumber;
	}

	public void setPoiDistance(float poiDistance) {
		this.poiDistance = poiDistance;
	}
}
