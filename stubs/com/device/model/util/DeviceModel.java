/* Stand-in for the device-model helper library the Wi-Fi check SDK uses: the phone's model name,
 * read from the system's build properties. */
package com.device.model.util;

import android.os.Build;

public class DeviceModel {
	public static String getModelName() {
		return Build.MODEL;
	}
}
