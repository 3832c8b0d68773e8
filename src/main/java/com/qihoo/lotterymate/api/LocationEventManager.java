/*
 * Wraps a location SDK in a process-wide singleton that saves each fix to shared preferences and
 * hands it to registered listeners. Two sources feed onReceiveLocation: a continuous client,
 * configured once in getInstance and driven by start, stop and requestLocation, and a one-shot
 * manager that singleRequestLocation creates. The one-shot manager is destroyed after any result
 * or error from either source. Each fix becomes an AppLocation that is stored and then passed to
 * every listener; a null fix or a location error calls the listeners' error callback instead.
 * Static helpers build map detail and route URLs and check whether a location provider is on.
 */
package com.qihoo.lotterymate.api;

import android.content.Context;

import com.qihoo.lotterymate.App;
import com.qihoo.lotterymate.model.AppLocation;
import com.qihoo.lotterymate.model.Field;
import com.qihoo.lotterymate.server.utils.Log;
import com.qihoo.lotterymate.sharedPref.AppSharedPrefrence;
import com.norbelix.mobile.lbs.location.IQHLocationListener;
import com.norbelix.mobile.lbs.location.LocationManager;
import com.norbelix.mobile.lbs.location.QHLocation;
import com.norbelix.mobile.lbs.location.QHLocationClient;
import com.norbelix.mobile.lbs.location.QHLocationClientOption;

import java.util.ArrayList;

/**
 * Of the listener callbacks, only onReceiveLocation and onLocationError act; the rest are empty.
 */
public class LocationEventManager implements IQHLocationListener {

	/**
	 * One-shot request in progress, or null when none is pending.
	 */
	private LocationManager     manager;
	private static QHLocationClient mQHLocationClient;
	private static LocationEventManager instance;
	private static ArrayList<OnLocationRefreshListener> sListeners;
	/**
	 * Shared by both URL builders and emptied at the start of each call.
	 */
	private static StringBuffer sBuffer = new StringBuffer();


	/**
	 * The first call builds the instance, the continuous client and the listener list; later calls
	 * return that same instance.
	 */
	public static LocationEventManager getInstance() {
		if (instance == null) {
			instance = new LocationEventManager();
			initLocationClient();
			sListeners = new ArrayList<>();
		}

		return instance;
	}

	/**
	 * 定位数据刷新后界面刷新监听器
	 */
	public interface OnLocationRefreshListener {

		/**
		 * 刷新定位数据
		 *
		 * @param location 定位数据
		 */
		public void onLocationRefreshed(AppLocation location);

		/**
		 * 定位出错
		 */
		public void onLocationRefreshedError();
	}

	/**
	 * 注册定位更新监听器
	 *
	 * @param l 定位更新监听器
	 */
	public void registerOnLocationRefreshListener(OnLocationRefreshListener l) {
		// Nulls are ignored and duplicates are kept, so a listener added twice is notified twice
		// and needs two unregister calls.
		if (l != null) {
			sListeners.add(l);
		}
	}

	/**
	 * 取消注册定位更新监听器
	 *
	 * @param l 定位更新监听器
	 */
	public void unRegisterOnLocationRefreshListener(OnLocationRefreshListener l) {
		if (l != null && sListeners.contains(l)) {
			sListeners.remove(l);
		}
	}

	/**
	 * High accuracy, address lookup and GPS are on, with a scan span of 10000;
	 * singleRequestLocation uses 5000.
	 */
	private static void initLocationClient() {

		mQHLocationClient = new QHLocationClient(App.getContext());
		QHLocationClientOption option = new QHLocationClientOption();
		option.setLocationMode(QHLocationClientOption.LocationMode.Hight_Accuracy);
		option.setScanSpan(10000);
		option.setIsNeedAddress(true);
		option.setOpenGps(true);
		mQHLocationClient.setLocOption(option);
	}


	/**
	 * 启动定位
	 */
	public void start() {

		// The isStarted check keeps the listener from being registered twice.
		if (!mQHLocationClient.isStarted()) {
			mQHLocationClient.registerLocationListener(this);
			mQHLocationClient.start();
		}
	}

	/**
	 * 停止定位
	 */
	public void stop() {

		// Also cancels any pending one-shot request, even when the client was not started.
		resetLocationManager();
		if (mQHLocationClient.isStarted()) {

			mQHLocationClient.stop();
			mQHLocationClient.unregisterLocationListener(this);
		}
	}

	/**
	 * 请求定位
	 */
	public void requestLocation() {
		// Ignored unless start has run and stop has not been called since.
		if (mQHLocationClient.isStarted()) {
			mQHLocationClient.requestLocation();
		}
	}

	private void resetLocationManager() {
		if (manager != null) {
			manager.destory();
			manager = null;
		}
	}

	/**
	 * 请求单次定位
	 */
	public void singleRequestLocation() {

		// Any earlier one-shot request is destroyed first, so at most one is pending.
		resetLocationManager();
		manager = LocationManager.makeInstance(App.getContext());
		QHLocationClientOption option = new QHLocationClientOption(QHLocationClientOption.LocationMode.Hight_Accuracy);
		option.setIsNeedAddress(true);
		option.setOpenGps(true);
		option.setScanSpan(5000);
		manager.requestLocationUpdates(option, this);
	}

	@Override
	public void onReceiveLocation(QHLocation qhLocation) {
		if (qhLocation == null) {

			resetLocationManager();
			for (OnLocationRefreshListener l : sListeners) {
				l.onLocationRefreshedError();
			}
		} else {
			AppLocation location = new AppLocation();
			location.setLatitude(qhLocation.getLatitude());
			location.setLongitude(qhLocation.getLongitude());
			location.setProvince(qhLocation.getProvince());
			location.setAddress(qhLocation.getAddrStr());
			// The fix is stored before listeners run, so a listener that reads the preference sees
			// the new value.
			AppSharedPrefrence.setAppLocation(location);

			for (OnLocationRefreshListener l : sListeners) {
				l.onLocationRefreshed(location);
			}

			// A fix from the continuous client also ends a pending one-shot request.
			resetLocationManager();
		}
	}

	@Override
	public void onReceiveCompass(float v) {

	}

	@Override
	public void onProviderStatusChanged(String s, int i) {

	}

	@Override
	public void onProviderServiceChanged(String s, boolean b) {

	}

	@Override
	public void onGpsSatelliteStatusChanged(int i) {

	}

	@Override
	public void onLocationError(int i) {

		resetLocationManager();
		for (OnLocationRefreshListener l : sListeners) {
			l.onLocationRefreshedError();
		}
	}


	/**
	 * A null id gives an empty id, and with no stored location both coordinates are empty;
	 * longitude goes in mso_x and latitude in mso_y.
	 */
	public static String getFieldDetailUrl(String id) {

		AppLocation start = AppSharedPrefrence.getAppLocation();

		sBuffer.delete(0, sBuffer.length());
		sBuffer.append("http://m.map.haosou.com/onebox/?type=detail&id=")
				.append(id == null ? "" : id)
				.append("&mso_x=").append(start == null ? "" : start.getLongitude())
				.append("&mso_y=").append(start == null ? "" : start.getLatitude())
				.append("&center_x=&center_y=&d=mobile");

		Log.d(LocationEventManager.class, "场地详情请求url : " + sBuffer.toString());

		return sBuffer.toString();
	}

	/**
	 * start may be null, which leaves its address and coordinates empty; end must not be null.
	 * Each point takes the form address$$longitude,latitude.
	 */
	public static String getFieldRouteUrl(AppLocation start, Field end) {

		sBuffer.delete(0, sBuffer.length());

		sBuffer.append("http://m.map.haosou.com/#route/index/start=")
				.append(start == null ? "" : encodeParam(start.getAddress())).append("$$")
				.append(start == null ? "" : start.getLongitude()).append(",")
				.append(start == null ? "" : start.getLatitude()).append("&end=")
				.append(encodeParam(end.getName())).append("$$")
				.append(end.getLongitude()).append(",")
				.append(end.getLatitude());

		Log.d(LocationEventManager.class, "路线规划请求url : " + sBuffer.toString());

		return sBuffer.toString();
	}

	/**
	 * Escapes only the characters that would split or corrupt the route parameters; other text,
	 * such as a Chinese name, stays as it is.
	 */
	private static String encodeParam(String s) {
		// Percent is escaped first so later escapes are not escaped again: "a&b%" becomes
		// "a%26b%25". A null becomes the text null.
		return String.valueOf(s).replace("%", "%25").replace("&", "%26").replace("=", "%3D")
				.replace("#", "%23").replace("$", "%24");
	}

	/**
	 * Returns true when either the GPS or the network provider is enabled, not only GPS.
	 */
	public static boolean isGpsOPen(Context context) {

		android.location.LocationManager locationManager = (android.location.LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

		// 判断GPS或网络定位是否开启
		boolean isGpsOpen = locationManager
				.isProviderEnabled(android.location.LocationManager.GPS_PROVIDER);
		boolean isNetOpen = locationManager
				.isProviderEnabled(android.location.LocationManager.NETWORK_PROVIDER);

		if (isGpsOpen || isNetOpen) {
			return true;
		}

		return false;
	}
}
