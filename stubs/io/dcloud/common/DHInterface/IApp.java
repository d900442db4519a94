/* Stand-in for the DCloud H5+ runtime (io.dcloud): a running web app. */
package io.dcloud.common.DHInterface;

import android.view.View;

public interface IApp {
	IWebAppRootView obtainWebAppRootView();

	void setIAppStatusListener(IAppStatusListener listener);

	void registerSysEventListener(ISysEventListener listener, ISysEventListener.SysEventType type);

	void unregisterSysEventListener(ISysEventListener listener, ISysEventListener.SysEventType type);

	interface IWebAppRootView {
		View obtainMainView();
	}

	interface IAppStatusListener {
		void onPause(IApp nowapp, IApp nextapp);

		void onStart();

		boolean onStop();

		default String onStoped(boolean restartApk, String message) {
			return null;
		}
	}
}
