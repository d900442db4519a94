/*
 * Creates and versions the SQLite file that holds the WifiCheckInfo table WifiCheckDao writes to.
 */
package cn.com.prirarix.wifimohoosdk.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class WifiCheckDbHelper extends SQLiteOpenHelper {

	public WifiCheckDbHelper(Context context) {
		// Version 5; raising this number makes SQLiteOpenHelper call onUpgrade on the next open of
		// an older file.
		super(context, "WifiCheck.db", null, 5);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {

		db.execSQL("CREATE TABLE  WifiCheckInfo (" +
				"_id integer primary key autoincrement, " +
				"ssid text, " +
				"bssid text, " +
				"ip text, " +
				"result text, " +
				"signal_score INTEGER, " +
				"signal_result text, " +
				"exp_score INTEGER, " +
				"exp_result text, " +
				"safety_score INTEGER, " +
				"safety_result text, " +
				"overall text," +
				"location text," +
				"apType text," +
				"mobileType text," +
				"totalRate text," +
				"speed text," +
				"safety text," +
				"buddyList text," +
				"locAddress text," +
				"jsonSummary text," +
				"check_time text" +
				")");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

		// Any upgrade discards every stored check row and rebuilds the table, so a schema change
		// loses existing history.
		db.execSQL("DROP TABLE IF EXISTS WifiCheckInfo");

		onCreate(db);

	}

}
