/*
 * Serializable holder for a point of interest: id, name, city, address, and a coordinate copied
 * out of a GeoPoint as two ints. toString is the only code that reads the fields back.
 */
package com.zalvilio.mobilemanager.roam;

import com.baidu.platform.comapi.basestruct.GeoPoint;

import java.io.Serializable;
import java.util.Arrays;

public class PointInfo implements Serializable{

	private static final long serialVersionUID = 1L;

	private String uid;
	private String name;
	private String city;
	private String address;
	/**
	 * Storing ints means the object serializes without holding the GeoPoint type. For example, a
	 * latitude of 23.181175 is stored as 23181175.
	 */
	private int[] pt;

	/** pt 以微度保存为 {纬度, 经度} */
	public PointInfo(String uid, String city, String name, String address, GeoPoint point) {
		this.uid = uid;
		this.city = city;
		this.name = name;
		this.address = address;
		// point must not be null, or the constructor throws NullPointerException before pt is set.
		this.pt = new int[] { point.getLatitudeE6(), point.getLongitudeE6() };
	}

	@Override
	public String toString() {
		return "PointInfo [uid=" + uid + ", name=" + name + ", city=" + city
				+ ", address=" + address + ", pt=" + Arrays.toString(pt) + "]";
	}

}
