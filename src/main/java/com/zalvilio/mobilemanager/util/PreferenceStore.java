/*
 * Wraps one private SharedPreferences file, opened once in the constructor and shared by every
 * getter and setter. Each put commits its own edit at once, and deSerialization turns a stored
 * JSON array back into BrandAccount objects.
 */
package com.zalvilio.mobilemanager.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zalvilio.mobilemanager.model.BrandAccount;

import java.util.ArrayList;
import java.util.List;

/**
 * 本地缓存(登录信息、账号、设置), 全部保存在同一个 SharedPreferences 文件中.
 * 取值方法的默认值可不传(字符串为 null, 布尔为 false).
 */
public class PreferenceStore {
	public static final String FILE_NAME = "mobilemanager";

	private final SharedPreferences prefs;

	public PreferenceStore(Context context) {
		prefs = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
	}

	/**
	 * With no default passed, defValue is an empty array and the lookup falls back to null.
	 */
	public String getString(String key, String... defValue) {
		return prefs.getString(key, defValue.length > 0 ? defValue[0] : null);
	}

	/**
	 * A missing, null or false default all give false; only an explicit true gives true.
	 */
	public boolean getBoolean(String key, Boolean... defValue) {
		return prefs.getBoolean(key, defValue.length > 0 && defValue[0] != null && defValue[0]);
	}

	public int getInt(String key, int defValue) {
		return prefs.getInt(key, defValue);
	}

	public long getLong(String key, long defValue) {
		return prefs.getLong(key, defValue);
	}

	public float getFloat(String key, float defValue) {
		return prefs.getFloat(key, defValue);
	}

	/**
	 * commit writes synchronously on the calling thread and returns whether it worked; that result
	 * is dropped here, and in the setters below.
	 */
	public void putString(String key, String value) {
		prefs.edit().putString(key, value).commit();
	}

	public void putBoolean(String key, boolean value) {
		prefs.edit().putBoolean(key, value).commit();
	}

	public void putInt(String key, int value) {
		prefs.edit().putInt(key, value).commit();
	}

	public void putLong(String key, long value) {
		prefs.edit().putLong(key, value).commit();
	}

	/** 宽带账号列表(JSON 数组)还原为对象, 内容为空或无法解析时为空列表 */
	public List<BrandAccount> deSerialization(String json) {
		// Gson yields null for a null or empty string, and a parse failure is logged and also
		// leaves null, so callers always get a list, possibly empty.
		List<BrandAccount> list = null;
		try {
			list = new Gson().fromJson(json, new TypeToken<List<BrandAccount>>() {
			}.getType());
		} catch (RuntimeException e) {
			LogUtil.logError("deSerialization", e);
		}
		return list != null ? list : new ArrayList<BrandAccount>();
	}
}
