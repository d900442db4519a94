package com.v2.json;

import com.google.gson.Gson;

public class JsonUtil {
	public static String toJson(Object object) {
		return new Gson().toJson(object);
	}
}
