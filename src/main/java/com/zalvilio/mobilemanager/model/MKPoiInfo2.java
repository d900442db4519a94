/*
 * Pairs a device location with a point of interest from the map search library so the
 * straight-line distance between them can be computed and used for sorting. The location's
 * latitude and longitude are scaled to integer microdegrees. Any location whose provider is not
 * "BD" is also converted from WGS84 to the map's own coordinates first.
 */
package com.zalvilio.mobilemanager.model;

import android.location.Location;
import android.util.Log;

import com.baidu.mapapi.search.MKPoiInfo;
import com.baidu.mapapi.utils.CoordinateConvert;
import com.baidu.mapapi.utils.DistanceUtil;
import com.baidu.platform.comapi.basestruct.GeoPoint;

public class MKPoiInfo2 {
	private Location location;
	private MKPoiInfo mkp;
	private double distance;
	public MKPoiInfo2(Location location, MKPoiInfo mkp) {
		super();
		this.location = location;
		this.mkp = mkp;
	}
	
	/**
	 * Both branches truncate degrees × 1E6 to int, e.g. 39.915 becomes 39915000; only the non-"BD"
	 * branch then converts the point from WGS84 coordinates.
	 */
	private GeoPoint getGeoPoint() {
		GeoPoint geoPoint;
		if (location.getProvider()!=null&&location.getProvider().equals("BD")) {
			//百度定位数据
			geoPoint = new GeoPoint((int)(location.getLatitude()*1E6),(int)(location.getLongitude()*1E6));
			
		} else {
			geoPoint = new GeoPoint((int)(location.getLatitude()*1E6),(int)(location.getLongitude()*1E6));
			Log.i("point", geoPoint.getLatitudeE6()+":"+geoPoint.getLongitudeE6());
			geoPoint = CoordinateConvert.fromWgs84ToBaidu(geoPoint);	
			
		}
		return geoPoint;
	}

	/**
	 * Recomputes the distance on every call from the current location and the point of interest's
	 * pt, and caches it in distance, overwriting any value given to setDistance.
	 */
	public double getDistance() {
		GeoPoint pt1 = getGeoPoint();
		GeoPoint pt2 = mkp.pt;
		distance = DistanceUtil.getDistance(pt1, pt2);
		return distance;
	}

	public void setDistance(double distance) {
		this.distance = distance;
	}

	public MKPoiInfo getMkp() {
		return mkp;
	}
	
	
}
