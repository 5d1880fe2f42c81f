/*
 * Stores the user's longitude and latitude as strings in shared preferences. It tries each enabled
 * provider's last known fix in list order and saves the first one found. If there is none, it asks
 * one provider for a single update and saves that when it arrives on the main thread, so values
 * may appear only some time after getLocation returns.
 */
package com.evnenor.phone.designer.utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.telrivio.library.mclass.utils.MclassConfig;
import com.telrivio.library.utils.SPUtils;

import java.util.List;

/**
 * 定位: 取最近一次的位置, 没有时请求一次定位, 经纬度存入 SP (userLongitude / userLatitude)
 */
public class GPSUtils {

	public static void getLocation(final Context context) {
		// Either fine or coarse permission is enough; with neither granted, the method returns
		// quietly and nothing is saved.
		if (context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
				&& context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
			return;
		}
		LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		if (locationManager == null) {
			return;
		}
		// Passing true limits the list to enabled providers, and if none are enabled nothing is
		// saved.
		List<String> providers = locationManager.getProviders(true);
		if (providers == null || providers.isEmpty()) {
			return;
		}
		for (String provider : providers) {
			Location location = locationManager.getLastKnownLocation(provider);
			if (location != null) {
				saveLocation(context, location);
				return;
			}
		}
		// The network provider is preferred when it is enabled; otherwise the first enabled
		// provider is used.
		String provider = providers.contains(LocationManager.NETWORK_PROVIDER)
				? LocationManager.NETWORK_PROVIDER : providers.get(0);
		locationManager.requestSingleUpdate(provider, new LocationListener() {
			@Override
			public void onLocationChanged(Location location) {
				saveLocation(context, location);
			}

			@Override
			public void onStatusChanged(String provider, int status, Bundle extras) {
			}

			@Override
			public void onProviderEnabled(String provider) {
			}

			@Override
			public void onProviderDisabled(String provider) {
			}
		}, Looper.getMainLooper());
	}

	private static void saveLocation(Context context, Location location) {
		SPUtils.putSharePre(context, MclassConfig.USER_LONGITUDE, String.valueOf(location.getLongitude()));
		SPUtils.putSharePre(context, MclassConfig.USER_LATITUDE, String.valueOf(location.getLatitude()));
	}
}
