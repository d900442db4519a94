/*
 * Persists one Wi-Fi check result per call as a row in the WifiCheckInfo table, through a
 * WifiCheckDbHelper built from the caller's context.
 */
package cn.com.prirarix.wifimohoosdk.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import cn.com.prirarix.wifimohoosdk.config.ApInfo;

public class WifiCheckDao {

	WifiCheckDbHelper dbHelper ;

	public WifiCheckDao(Context context) {
		dbHelper = new WifiCheckDbHelper(context) ;
	}

	/**
	 * Opens the writable database, copies the ApInfo fields into the matching columns, inserts one
	 * row and closes the connection, so every call pays the full open and close cost.
	 */
	public void saveWifiCheckInfo(ApInfo apInfo) {
		SQLiteDatabase db = dbHelper.getWritableDatabase() ;

		// Single quotes are stripped from the SSID before storing, e.g. Cafe's is saved as Cafes.
		String ss = apInfo.getSsid().replaceAll("'", "") ;

		ContentValues values = new ContentValues() ;
		values.put("ssid", ss);
		values.put("bssid", apInfo.getBssid());
		values.put("ip", apInfo.getIpAddress());
		values.put("result", apInfo.getResult());
		values.put("signal_result", apInfo.getSignalResult());
		values.put("signal_score", apInfo.getSignalScore());
		values.put("exp_result", apInfo.getExpResult());
		values.put("exp_score", apInfo.getExpScore());
		values.put("safety_result", apInfo.getSafetyResult());
		values.put("safety_score", apInfo.getSafetyScore());
		values.put("overall", apInfo.getOverall());
		values.put("location", apInfo.getLocation());
		values.put("apType", apInfo.getApType());
		values.put("mobileType", apInfo.getMobileType());
		values.put("totalRate", apInfo.getTotalRate());
		values.put("speed", apInfo.getSpeed());
		values.put("safety", apInfo.getSafety());
		values.put("buddyList", apInfo.getBuddyList());
		values.put("locAddress", apInfo.getLocAddress());
		values.put("jsonSummary", apInfo.getJsonSummary());
		values.put("check_time", apInfo.getCheckTime());

		// Keys must match the columns created in WifiCheckDbHelper.onCreate; on an error insert
		// returns -1 rather than throwing.
		db.insert("WifiCheckInfo", null, values);

		db.close();
	}

}
