/* Stand-in for the Baidu map SDK: the place search. A search nearby asks the map's place service
 * (the property mobilemanager.server points it at the back-end stand-in) for places matching the
 * key within the radius, on a worker thread, and hands the answer to the listener on the main
 * thread: error 0 with the places, or error 1 when the service cannot be reached. */
package com.baidu.mapapi.search;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.BMapManager;
import com.baidu.platform.comapi.basestruct.GeoPoint;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class MKSearch {
	static final String PLACE_SERVICE = "http://api.map.baidu.com";
	private static int pageCapacity = 10;
	private MKSearchListener listener;

	public static void setPoiPageCapacity(int capacity) {
		pageCapacity = capacity;
	}

	public boolean init(BMapManager manager, MKSearchListener listener) {
		this.listener = listener;
		return true;
	}

	/** @return 0 when the search was started, -1 without a key or point */
	public int poiSearchNearBy(final String key, final GeoPoint pt, final int radius) {
		if (key == null || pt == null) {
			return -1;
		}
		final Handler main = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			@Override
			public void run() {
				MKPoiResult result = null;
				try {
					result = search(key, pt, radius);
				} catch (Exception e) {
				}
				final MKPoiResult answer = result;
				main.post(new Runnable() {
					@Override
					public void run() {
						if (listener != null) {
							listener.onGetPoiResult(answer, 0, answer == null ? 1 : 0);
						}
					}
				});
			}
		}).start();
		return 0;
	}

	private MKPoiResult search(String key, GeoPoint pt, int radius) throws Exception {
		String base = System.getProperty("mobilemanager.server", PLACE_SERVICE);
		String location = pt.getLatitudeE6() / 1E6 + "," + pt.getLongitudeE6() / 1E6;
		URL url = new URL(base + "/place/search?query=" + URLEncoder.encode(key, "UTF-8") + "&location="
				+ location + "&radius=" + radius + "&page_size=" + pageCapacity);
		HttpURLConnection connection = (HttpURLConnection) url.openConnection();
		connection.setConnectTimeout(10000);
		connection.setReadTimeout(10000);
		InputStream in = connection.getInputStream();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int n; (n = in.read(buffer)) > 0;) {
			out.write(buffer, 0, n);
		}
		in.close();
		JSONObject json = new JSONObject(out.toString("UTF-8"));
		if (json.optInt("status", -1) != 0) {
			return null;
		}
		MKPoiResult result = new MKPoiResult();
		JSONArray places = json.optJSONArray("results");
		for (int i = 0; places != null && i < places.length(); i++) {
			JSONObject place = places.getJSONObject(i);
			MKPoiInfo info = new MKPoiInfo();
			info.uid = place.optString("uid");
			info.name = place.optString("name");
			info.address = place.optString("address");
			info.city = place.optString("city");
			info.phoneNum = place.optString("telephone");
			info.postCode = place.optString("postcode");
			JSONObject at = place.getJSONObject("location");
			info.pt = new GeoPoint((int) (at.getDouble("lat") * 1E6), (int) (at.getDouble("lng") * 1E6));
			result.add(info);
		}
		JSONArray cities = json.optJSONArray("cities");
		for (int i = 0; cities != null && i < cities.length(); i++) {
			MKCityListInfo city = new MKCityListInfo();
			city.city = cities.getJSONObject(i).optString("name");
			city.num = cities.getJSONObject(i).optInt("num");
			result.addCity(city);
		}
		return result;
	}
}
