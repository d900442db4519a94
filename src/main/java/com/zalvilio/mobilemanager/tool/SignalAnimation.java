/*
 * Shared frame state for DrawRunning's gauge: sweep angles, background bitmap, frame counters and
 * a 50 ms frame duration.
 */
package com.zalvilio.mobilemanager.tool;

import android.graphics.Bitmap;

public class SignalAnimation {
	public float startAngle;
	public float endAngle;
	public Bitmap background;
	public int index = 0;
	public int drawCount = 0;
	public static final long duration = 50;
	public boolean finishFlag;
}
