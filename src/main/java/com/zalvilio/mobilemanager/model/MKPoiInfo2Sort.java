/*
 * Orders MKPoiInfo2 objects by ascending distance, returning only the sign of the difference so
 * fractional gaps are never truncated to zero.
 */
package com.zalvilio.mobilemanager.model;

import java.util.Comparator;

public class MKPoiInfo2Sort implements Comparator {

	@Override
	public int compare(Object a, Object b) {
		MKPoiInfo2 poi2a = (MKPoiInfo2)a;
		MKPoiInfo2 poi2b = (MKPoiInfo2)b;
		// Each comparison calls getDistance, which recomputes the distance and updates the cached
		// field on both objects.
		double temp = poi2a.getDistance()-poi2b.getDistance();
		int result = 0;
		if (temp>0) {
			result = 1;
		} else if (temp<0) {
			result = -1;
		}
		return result;
	}

}
