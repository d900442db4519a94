/* Stand-in for the DCloud H5+ runtime (io.dcloud): starts a web app in a real WebView and is the
 * bridge entry of its pages. exec(webview, feature, action, args) calls the action on the plug-in
 * class that the app's feature table (assets/data/dcloud_properties.xml) names for the feature; the
 * same entry is offered to the page's script as plusBridge.exec(feature, action, argsJson), and the
 * start arguments of the app (plus.runtime.arguments) as plusBridge.arguments(). */
package io.dcloud.feature.internal.sdk;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import io.dcloud.common.DHInterface.IApp;
import io.dcloud.common.DHInterface.ICore;
import io.dcloud.common.DHInterface.IOnCreateSplashView;
import io.dcloud.common.DHInterface.ISysEventListener;
import io.dcloud.common.DHInterface.IWebview;
import io.dcloud.common.DHInterface.IWebviewStateListener;
import io.dcloud.common.DHInterface.StandardFeature;

import org.json.JSONArray;
import org.json.JSONException;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public final class SDK {
	public enum IntegratedMode {
		WEBAPP, WEBVIEW, RUNTIME
	}

	public static final String FEATURE_TABLE = "data/dcloud_properties.xml";

	private static Context context;
	private static final Map<String, String> featureClasses = new HashMap<String, String>();
	/** The plug-in instances of each host activity, by feature name. */
	private static final Map<Activity, Map<String, StandardFeature>> features = new HashMap<Activity, Map<String, StandardFeature>>();
	private static final List<WebApp> apps = new CopyOnWriteArrayList<WebApp>();

	private SDK() {
	}

	public static ICore core(final Activity activity) {
		context = activity.getApplicationContext();
		return new ICore() {
		};
	}

	/**
	 * Empty in this stub; in the DCloud runtime initSDK sets the runtime up on the core it is
	 * given, while here SDK.core and requestAllFeature do all the setting up.
	 */
	public static void initSDK(ICore core) {
	}

	/** Reads the feature table: each feature name and the plug-in class that serves it. */
	public static void requestAllFeature() {
		try (InputStream in = context.getAssets().open(FEATURE_TABLE)) {
			XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
			parser.setInput(in, "UTF-8");
			for (int e = parser.getEventType(); e != XmlPullParser.END_DOCUMENT; e = parser.next()) {
				if (e == XmlPullParser.START_TAG && "feature".equals(parser.getName())) {
					featureClasses.put(parser.getAttributeValue(null, "name"), parser.getAttributeValue(null, "value"));
				}
			}
		} catch (Exception e) {
			throw new IllegalStateException("cannot read " + FEATURE_TABLE, e);
		}
	}

	public static IApp startWebApp(Activity activity, String appBasePath, String args, final IWebviewStateListener stateListener,
			final IOnCreateSplashView splash) {
		final WebApp app = new WebApp(activity, appBasePath, args);
		apps.add(app);
		if (splash != null) {
			splash.onCreateSplash(activity);
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				stateListener.onCallBack(-1, app.webview);
				app.webview.view.loadUrl(app.url());
				stateListener.onCallBack(1, app.webview);
				if (splash != null) {
					splash.onCloseSplash();
				}
			}
		});
		return app;
	}

	public static List<IWebview> obtainAllIWebview() {
		List<IWebview> all = new ArrayList<IWebview>();
		for (WebApp app : apps) {
			all.add(app.webview);
		}
		return all;
	}

	/** The bridge entry: calls a plug-in action as the page's plus.bridge.exec would. */
	public static String exec(IWebview webview, String feature, String action, JSONArray args) {
		StandardFeature plugin = feature(feature, webview.getActivity());
		try {
			Object result = plugin.getClass().getMethod(action, IWebview.class, JSONArray.class).invoke(plugin, webview, args);
			return result == null ? null : String.valueOf(result);
		} catch (InvocationTargetException e) {
			throw new RuntimeException(feature + "." + action, e.getCause());
		} catch (ReflectiveOperationException e) {
			throw new IllegalArgumentException("no action " + feature + "." + action, e);
		}
	}

	private static synchronized StandardFeature feature(String name, Activity activity) {
		Map<String, StandardFeature> hosted = features.get(activity);
		if (hosted == null) {
			hosted = new HashMap<String, StandardFeature>();
			features.put(activity, hosted);
		}
		StandardFeature plugin = hosted.get(name);
		if (plugin == null) {
			String className = featureClasses.get(name);
			if (className == null) {
				throw new IllegalArgumentException("no feature " + name + " in " + FEATURE_TABLE);
			}
			try {
				plugin = (StandardFeature) Class.forName(className).newInstance();
			} catch (ReflectiveOperationException e) {
				throw new IllegalStateException(className, e);
			}
			plugin.attach(activity);
			hosted.put(name, plugin);
		}
		return plugin;
	}

	public static boolean dispatch(Activity activity, ISysEventListener.SysEventType type, Object args) {
		boolean handled = false;
		for (WebApp app : apps) {
			if (app.activity == activity) {
				for (ISysEventListener listener : app.listeners(type)) {
					handled |= listener.onExecute(type, args);
				}
			}
		}
		return handled;
	}

	public static void pause(Activity activity, boolean pause) {
		for (WebApp app : apps) {
			if (app.activity == activity) {
				if (pause) {
					app.webview.view.onPause();
				} else {
					app.webview.view.onResume();
				}
			}
		}
	}

	public static void stop(Activity activity) {
		for (WebApp app : apps) {
			if (app.activity == activity) {
				apps.remove(app);
				if (app.statusListener != null) {
					app.statusListener.onStop();
				}
				app.webview.view.destroy();
			}
		}
	}

	private static final class WebApp implements IApp, IApp.IWebAppRootView {
		final Activity activity;
		final String basePath;
		final String args;
		final Webview webview;
		IAppStatusListener statusListener;
		final Map<ISysEventListener.SysEventType, List<ISysEventListener>> sysListeners =
				new HashMap<ISysEventListener.SysEventType, List<ISysEventListener>>();

		WebApp(Activity activity, String basePath, String args) {
			this.activity = activity;
			this.basePath = basePath;
			this.args = args;
			this.webview = new Webview(this);
		}

		String url() {
			File hot = new File(basePath);
			return (hot.isDirectory() ? "file://" + basePath : "file:///android_asset" + basePath) + "/www/index.html";
		}

		synchronized List<ISysEventListener> listeners(ISysEventListener.SysEventType type) {
			List<ISysEventListener> list = sysListeners.get(type);
			if (list == null) {
				list = new CopyOnWriteArrayList<ISysEventListener>();
				sysListeners.put(type, list);
			}
			return list;
		}

		@Override
		public IWebAppRootView obtainWebAppRootView() {
			return this;
		}

		@Override
		public View obtainMainView() {
			return webview.view;
		}

		@Override
		public void setIAppStatusListener(IAppStatusListener listener) {
			statusListener = listener;
		}

		@Override
		public void registerSysEventListener(ISysEventListener listener, ISysEventListener.SysEventType type) {
			listeners(type).add(listener);
		}

		@Override
		public void unregisterSysEventListener(ISysEventListener listener, ISysEventListener.SysEventType type) {
			listeners(type).remove(listener);
		}
	}

	private static final class Webview implements IWebview, IWebview.IFrameView {
		final WebApp app;
		final WebView view;

		@SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface"})
		Webview(WebApp app) {
			this.app = app;
			view = new WebView(app.activity);
			view.getSettings().setJavaScriptEnabled(true);
			view.addJavascriptInterface(this, "plusBridge");
		}

		@JavascriptInterface
		public String exec(String feature, String action, String args) throws JSONException {
			return SDK.exec(this, feature, action, new JSONArray(args));
		}

		@JavascriptInterface
		public String arguments() {
			return app.args;
		}

		/** The main page's frame: the id under which the app's launcher runs a push's script in it. */
		@Override
		public String obtainFrameId() {
			return "h5aIndexContent";
		}

		@Override
		public void evalJS(final String js) {
			view.post(new Runnable() {
				@Override
				public void run() {
					view.evaluateJavascript(js, null);
				}
			});
		}

		@Override
		public Context getContext() {
			return app.activity;
		}

		@Override
		public Activity getActivity() {
			return app.activity;
		}

		@Override
		public IApp obtainApp() {
			return app;
		}

		@Override
		public IFrameView obtainFrameView() {
			return this;
		}
	}
}
