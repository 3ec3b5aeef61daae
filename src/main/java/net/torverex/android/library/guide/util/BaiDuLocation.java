/*
 * Wraps a Baidu LocationClient. init builds the client, registers this object as its listener and
 * applies a fixed option set; start, stop and the request methods then forward to that client.
 * Each location or POI callback is folded into one MyLocation snapshot that getMyLocation hands
 * out. The same instance is updated in place on each accepted result and stays null until the
 * first one arrives. init must run before any other method, because the client field is null until
 * then.
 */
package net.torverex.android.library.guide.util;

import android.content.Context;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

/**
 * 百度定位实现类
 */
public class BaiDuLocation implements BDLocationListener {

	// 定位相关
	private LocationClient mLocationClient = null;
	/**
	 * Written only by setMyLocation; results of any other location type leave the previous values
	 * untouched.
	 */
	private MyLocation myLocation = null;
	
	public BaiDuLocation() {
		super();
	}
	 
	/**
	 * 初始化
	 * @param context
	 */
	public void init( Context context) {
		// 定位初始化
		mLocationClient = new LocationClient(context);
		// Registering this object routes both onReceiveLocation and onReceivePoi callbacks into
		// setMyLocation.
		mLocationClient.registerLocationListener(this); // 注册定位监听接口
		
		LocationClientOption option = new LocationClientOption();
		option.setServiceName("com.baidu.location.service_v3.3");
		option.setOpenGps(true);
		option.setPriority(2); 
		option.setAddrType("all");					//返回的定位结果包含地址信息 
		option.setCoorType("gcj02");				//返回的定位结果是国测局加密的经纬度坐标 
		option.setScanSpan(5000);					// 定位时间间隔5s
		option.disableCache(true);					// 禁止启用缓存定位
		option.setPoiNumber(5);						//最多返回POI个数 
		option.setPoiDistance(1000);				// Poi查询距离
		option.setPoiExtraInfo(true);				//是否需要POI的电话和地址等详细信息
		
		// The options take effect only once handed to the client; setLocationClientOption later
		// replaces them as a whole.
		mLocationClient.setLocOption(option);
	}
	
	private void setMyLocation( BDLocation location) {
		boolean bHasData = false;
		// Only types 61 and 161 count as data: GPS fixes add speed and satellites, network fixes
		// add the address parts, and both then get the common fields below.
		switch (location.getLocType()) {
		case 61:
			// GPS定位结果
			bHasData = true;
			if ( myLocation == null)
				myLocation = new MyLocation();
			myLocation.setSpeed(location.getSpeed());
			myLocation.setSatelliteNumber(location.getSatelliteNumber());
			break;
		case 161:
			// 网络定位结果
			bHasData = true;
			if ( myLocation == null)
				myLocation = new MyLocation();
			myLocation.setProvince(location.getProvince());
			myLocation.setCity(location.getCity());
			myLocation.setDistrict(location.getDistrict());
			myLocation.setStreet(location.getStreet());
			myLocation.setStreetNumber(location.getStreetNumber());
			myLocation.setFormatAddress(location.getAddrStr());
			break;
		default:
			break;
		}
		
		if ( bHasData ) {
			if ( myLocation == null)
				myLocation = new MyLocation();
			myLocation.setTime(location.getTime());
			myLocation.setLocType(location.getLocType());
			myLocation.setLatitude(location.getLatitude());
			myLocation.setLongitude(location.getLongitude());
			myLocation.setRadius(location.getRadius());
			// A result without POIs keeps the earlier POI list, so that list can lag behind the
			// coordinates.
			if (location.hasPoi()) {
				myLocation.setPoi(location.getPoi());
			}
		}
	}

	@Override
	public void onReceiveLocation(BDLocation location) {
		if (location != null) {
			setMyLocation(location);
		}
	}

	@Override
	public void onReceivePoi(BDLocation poiLocation) {
		if (poiLocation != null) {
			setMyLocation(poiLocation);
		}
	}
	
	/**
	 * 启动定位
	 */
	public void start() {
		mLocationClient.start();
	}
	
	/**
	 * 停止定位
	 */
	public void stop() {
		mLocationClient.stop();
	}
	
	/**
	 * 请求POI
	 * @return
	 */
	public int requestPoi() {
		return mLocationClient.requestPoi();
	}
	
	/**
	 * 请求离线定位
	 * @return
	 */
	public int requestOfflineLocation() {
		return mLocationClient.requestOfflineLocation();
	}
	
	/**
	 * 请求一次定位
	 * @return
	 */
	public int requestLocation() {
		return mLocationClient.requestLocation();
	}
	
	/**
	 * 设置客户端相关的配置参数
	 * @param option
	 */
	public void setLocationClientOption(LocationClientOption option) {
		mLocationClient.setLocOption(option);
	}
	
	/**
	 * 获取我的位置对象，可以获取相关的位置信息
	 * @return
	 */
	public final MyLocation getMyLocation() {
		return myLocation;
	}

}
