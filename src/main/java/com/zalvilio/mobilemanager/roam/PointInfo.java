package com.zalvilio.mobilemanager.roam;

import java.io.Serializable;
import java.util.Arrays;

public class PointInfo implements Serializable{

	private static final long serialVersionUID = 1L;

	private String uid;
	private String name;
	private String city;
	private String address;
	private int[] pt;

	@Override
	public String toString() {
		return "PointInfo [uid=" + uid + ", name=" + name + ", city=" + city
				+ ", address=" + address + ", pt=" + Arrays.toString(pt) + "]";
	}

}
