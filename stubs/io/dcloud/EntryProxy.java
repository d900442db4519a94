/* Stand-in for the DCloud H5+ runtime (io.dcloud): the host activity's entry into the runtime. It
 * drives the core listener (onCoreReady, then onCoreInitEnd) and forwards the activity's events to
 * the web apps that the activity started. */
package io.dcloud;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import io.dcloud.common.DHInterface.ICore;
import io.dcloud.common.DHInterface.IOnCreateSplashView;
import io.dcloud.common.DHInterface.ISysEventListener;
import io.dcloud.common.adapter.util.PlatformUtil;
import io.dcloud.feature.internal.sdk.SDK;

public final class EntryProxy {
	private final ICore.ICoreStatusListener listener;

	private EntryProxy(ICore.ICoreStatusListener listener) {
		this.listener = listener;
	}

	public static EntryProxy init(Activity activity, ICore.ICoreStatusListener listener) {
		PlatformUtil.init(activity);
		RInformation.DRAWABLE_SPLASH = activity.getResources().getIdentifier("splash", "drawable", activity.getPackageName());
		return new EntryProxy(listener);
	}

	public void onCreate(Activity activity, Bundle savedInstanceState, SDK.IntegratedMode mode, IOnCreateSplashView splash) {
		ICore core = SDK.core(activity);
		listener.onCoreReady(core);
		listener.onCoreInitEnd(core);
	}

	public boolean onActivityExecute(Activity activity, ISysEventListener.SysEventType type, Object args) {
		return SDK.dispatch(activity, type, args);
	}

	public void onPause(Activity activity) {
		SDK.pause(activity, true);
	}

	public void onResume(Activity activity) {
		SDK.pause(activity, false);
	}

	public void onNewIntent(Activity activity, Intent intent) {
		activity.setIntent(intent);
	}

	public void onStop(Activity activity) {
		if (!listener.onCoreStop()) {
			SDK.stop(activity);
		}
	}

	public void onConfigurationChanged(Activity activity, int orientation) {
	}
}
