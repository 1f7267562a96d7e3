/*
 * Wraps an AMap location client. The constructor builds the options, start applies one-shot,
 * high-accuracy settings and begins locating, and the listener set by setLocationCallback converts
 * each result into a LocationInfo. The last raw result is kept in lastLocation.
 * setLocationCallback and start both use the client, so they must come before destroy, which
 * releases the client and nulls both fields.
 */
package com.belribex.pins;

import android.content.Context;
import android.util.Log;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public final class LocationHelper {

	private AMapLocationClient locationClient;
	private AMapLocationClientOption clientOption;
	/**
	 * Formats a fix's epoch-millisecond time as year-month-day hour:minute:second text in the
	 * default locale.
	 */
	private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());

	AMapLocation lastLocation;

	public LocationHelper(Context context) {
		locationClient = new AMapLocationClient(context.getApplicationContext());
		clientOption = new AMapLocationClientOption();
		// Battery_Saving is overridden by start, which switches to Hight_Accuracy before the
		// options reach the client.
		clientOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Battery_Saving);
		clientOption.setMockEnable(false);
		enableNeedAddress();
		enableLocationCache();
		setIntervalMs();
		disableGpsFirst();
		// Network location requests time out after 10000 ms, that is 10 seconds.
		clientOption.setHttpTimeOut(10000);
	}

	private void enableLocationCache() {
		clientOption.setLocationCacheEnable(true);
	}

	private void disableGpsFirst() {
		clientOption.setGpsFirst(false);
	}

	private void enableNeedAddress() {//设置回调信息中是否包含位置描述
		clientOption.setNeedAddress(true);
	}

	private void setIntervalMs() {
		clientOption.setInterval(2000);
	}

	public final void start() {
		clientOption.setOnceLocation(true);
		clientOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
		// Options reach the client only here, so every earlier setting takes effect when start
		// runs.
		locationClient.setLocationOption(clientOption);
		locationClient.startLocation();
	}

	public final void setLocationCallback(final LocationCallback callback) {
		locationClient.setLocationListener(new AMapLocationListener() {
			@Override
			public final void onLocationChanged(AMapLocation location) {
				// Stored even when the callback is null or the result failed.
				lastLocation = location;
				if (callback != null) {
					LocationInfo locationInfo = toLocationInfo(location);
					callback.onLocated(locationInfo);
				}
			}
		});
	}

	public final void destroy() {
		locationClient.onDestroy();
		locationClient = null;
		clientOption = null;
	}

	final LocationInfo toLocationInfo(AMapLocation location) {
		// A null result or any error code other than LOCATION_SUCCESS counts as failure. Every
		// field then gets an empty or zero value, and errorMsg takes the error info, or "unknown"
		// for null. Because lat and lng stay empty, LocationInfo.isInvalid returns true.
		boolean failed = location == null || location.getErrorCode() != AMapLocation.LOCATION_SUCCESS;
		if (failed) {
			Log.e("Location", "onLocationChanged failed: " + location);
		}
		LocationInfo info = new LocationInfo();
		info.errorMsg = failed ? (location == null ? "unknown" : location.getErrorInfo()) : "";
		info.locationType = failed ? 0 : location.getLocationType();
		info.time = failed ? 0 : location.getTime();
		info.timeText = failed ? "" : dateFormat.format(new Date(location.getTime()));
		// Coordinates become decimal strings by concatenation, so a latitude of 39.9 becomes
		// "39.9".
		info.lat = failed ? "" : location.getLatitude() + "";
		info.lng = failed ? "" : location.getLongitude() + "";
		info.altitude = failed ? 0.0 : location.getAltitude();
		info.speed = failed ? 0f : location.getSpeed();
		info.satellites = failed ? 0 : location.getSatellites();
		info.accuracy = failed ? 0f : location.getAccuracy();
		info.address = failed ? "" : location.getAddress();
		info.country = failed ? "" : location.getCountry();
		info.province = failed ? "" : location.getProvince();
		info.city = failed ? "" : location.getCity();
		info.cityCode = failed ? "" : location.getCityCode();
		info.district = failed ? "" : location.getDistrict();
		info.street = failed ? "" : location.getStreet();
		info.streetNum = failed ? "" : location.getStreetNum();
		return info;
	}
}
