/*
 * Converts locations between degrees and the map's integer microdegree points, projects map points
 * to screen pixels, and reports whether the network or GPS location provider is enabled. The
 * provider checks read the comma-separated list of allowed providers from the secure system
 * settings.
 */
package com.zalvilio.mobilemanager.roam;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;
import android.util.Log;

import com.baidu.mapapi.map.MapView;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.baidu.platform.comapi.map.Projection;

public class MapUtils {
	private static final String TAG = "LocationHelper";
	public static final String LOCATION_PROVIDERS_ALLOWED = "location_providers_allowed";

	public static GeoPoint getGeoPoint(Location loc) {
		// 注意： 度 × 1E6
		int lat = (int) (loc.getLatitude() * 1E6);
		int lon = (int) (loc.getLongitude() * 1E6);
		return new GeoPoint(lat, lon);
	}

	public static GeoPoint getGeoPoint(double latitude, double longtitude) {
		int lat = (int) (latitude * 1E6);
		int lon = (int) (longtitude * 1E6);
		return new GeoPoint(lat, lon);
	}

	public static Point getPoint(MapView mapView, GeoPoint geoPoint) {
		Point point = new Point();
		Projection projection = mapView.getProjection();
		// The projection writes its result into the supplied Point, which is then returned.
		projection.toPixels(geoPoint, point);
		return point;
	}
	
	public static boolean isWIFIProviderAvaliable(Context context) {
		ContentResolver resolver = context.getContentResolver();
		boolean isNetworkEnabled = isLocationProviderAvaliable(resolver,
				LocationManager.NETWORK_PROVIDER);
		return isNetworkEnabled;
	}
	
	public static boolean isGPSProviderAvaliable(Context context) {
		ContentResolver resolver = context.getContentResolver();
		boolean isGpsEnabled = isLocationProviderAvaliable(resolver,
				LocationManager.GPS_PROVIDER);
		return isGpsEnabled;
	}

	private static boolean isLocationProviderAvaliable(ContentResolver cr,
			String provider) {
		// A null setting makes the check return false.
		String allowedProviders = Settings.Secure.getString(cr,
				LOCATION_PROVIDERS_ALLOWED);
		Log.i(TAG, "isLocationProviderEnabled. allowedProviders: "
				+ allowedProviders);
		// Matches the provider only as a whole comma-separated token: "network,gps" yields true
		// for "gps" through endsWith, and false for a name that appears only inside another token.
		return allowedProviders != null
				&& (allowedProviders.equals(provider)
						|| allowedProviders.contains("," + provider + ",")
						|| allowedProviders.startsWith(provider+",")
						|| allowedProviders.endsWith("," + provider));
	}
}
