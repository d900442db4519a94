/*
 * Posts a JSON object, a string or raw bytes to a URL with extra headers and returns the reply as
 * a JSONObject.
 */
package cc.talletro.ihome.wan.core.http;

import com.alibaba.fastjson.JSONObject;

import java.util.Map;

public interface HttpRequester {

    public JSONObject postJson(String url, Map<String, String> headers, JSONObject parameter);

    public JSONObject postString(String url, Map<String, String> headers, String parameter);

    public JSONObject postBytes(String url, Map<String, String> headers, byte[] parameter);

}
