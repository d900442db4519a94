/* Stand-in for the DCloud H5+ runtime (io.dcloud): the base of a native plug-in. The runtime makes
 * one instance a feature, calls onStart once, then calls its actions as (IWebview, JSONArray). */
package io.dcloud.common.DHInterface;

import android.content.Context;
import android.os.Bundle;

public class StandardFeature {
	private Context pluginContext;

	public void onStart(Context context, Bundle bundle, String[] args) {
	}

	public Context getDPluginContext() {
		return pluginContext;
	}

	public final void attach(Context context) {
		pluginContext = context;
		onStart(context, null, new String[0]);
	}
}
