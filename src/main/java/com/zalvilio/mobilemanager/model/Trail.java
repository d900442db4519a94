/*
 * Describes an arc from a start angle to an end angle, plus a played flag.
 */
package com.zalvilio.mobilemanager.model;

public class Trail {
	private float fromAngel;
	private float toAngel;
	private boolean isPlayed;
	public Trail(float fromAngel, float toAngel) {
		super();
		this.fromAngel = fromAngel;
		this.toAngel = toAngel;
		// Starts unplayed, and the class offers no setter, so the flag stays false here.
		isPlayed = false;
	}
	public float getFromAngel() {
		return fromAngel;
	}
	public float getToAngel() {
		return toAngel;
	}
	public boolean isPlayed() {
		return isPlayed;
	}
	
	
	
}
