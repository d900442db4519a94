/* Stand-in for the DCloud H5+ runtime (io.dcloud): a web view of a running web app. */
package io.dcloud.common.DHInterface;

import android.app.Activity;
import android.content.Context;

public interface IWebview {
	String obtainFrameId();

	void evalJS(String js);

	Context getContext();

	Activity getActivity();

	IApp obtainApp();

	IFrameView obtainFrameView();

	interface IFrameView {
		IApp obtainApp();
	}
}
