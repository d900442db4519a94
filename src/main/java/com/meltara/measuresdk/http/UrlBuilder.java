/*
 * Builds a request URL from a base URL, an optional funName value and whatever entries callers put
 * into this map, each appended as key=value. Callers fill the map before calling buildUrl. Keys
 * must be Strings, because the cast in the loop sits outside the try block.
 */
package com.meltara.measuresdk.http;

import android.content.Context;
import android.text.TextUtils;

import com.meltara.measuresdk.log.LogLevel;
import com.meltara.measuresdk.log.Logger2;

import java.util.HashMap;
import java.util.Iterator;

public class UrlBuilder extends HashMap {

    private String baseUrl = null;
    private String funcName = null;
    private static String tag = UrlBuilder.class.getSimpleName();

    public UrlBuilder(Context context, String strUrl, String functionName) {
        baseUrl = strUrl;
        funcName = functionName;
    }

    public final String buildUrl() {
    	StringBuffer sbSeparator = (baseUrl.contains("?") ? new StringBuffer("&") : new StringBuffer("?"));
    	StringBuffer sbParams = TextUtils.isEmpty(funcName) ? new StringBuffer("")
	    	: new StringBuffer("funName=").append(funcName).append("&");
        for (Iterator it = keySet().iterator(); it.hasNext();) {
            String key = (String)it.next();
            try {
            	sbParams.append(key).append("=").append(get(key)).append("&");
            } catch (Exception e) {
                Logger2.log(LogLevel.E, tag, "[getURL] " + e.getMessage());
            }
        }
        return new StringBuilder(String.valueOf(baseUrl)).append(sbSeparator.toString()).append(sbParams.toString()).toString();
    }
}
