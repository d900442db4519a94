/* Stand-in for the device-information helper library the Wi-Fi check SDK uses: the phone's model,
 * read from the system's build properties. */
package com.device.info.util;

import android.os.Build;

public class DeviceUtil {
	public static String getPhoneModel() {
		return Build.MODEL;
	}
}
