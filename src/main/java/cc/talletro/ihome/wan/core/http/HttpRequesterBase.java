/*
 * Sends HTTP POST requests through the HttpClient that a subclass supplies and turns each reply
 * into a JSONObject. postJson serializes its argument and delegates to postString. postString and
 * postBytes build an HttpPost, copy the headers onto it, attach a body when there is one, execute
 * it and let parseResponse fill in the result. Failures are logged rather than thrown, so callers
 * get an empty or partly filled object.
 */
package cc.talletro.ihome.wan.core.http;

import cc.talletro.ihome.wan.util.Logger;
import cc.talletro.ihome.wan.util.StringUtil;

import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.util.Iterator;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicHeader;
import org.apache.http.util.EntityUtils;

public abstract class HttpRequesterBase implements HttpRequester {

    @Override
    public JSONObject postJson(String url, Map<String, String> headers, JSONObject parameter) {
        // A null parameter becomes the empty string, which postString treats as no body, so the
        // request goes out without an entity.
        return postString(url, headers, parameter == null ? "" : parameter.toJSONString());
    }

    @Override
    public JSONObject postString(String url, Map<String, String> headers, String parameter) {
        Logger.debug("url:" + url + ";" + "parameter:" + parameter);
        JSONObject result = new JSONObject();
        try {
            HttpPost post = new HttpPost(url);
            addHeaders(headers, post);
            // Null or empty text leaves the post without an entity; any other text is sent encoded
            // as UTF-8.
            if (!StringUtil.isNullOrEmpty(parameter)) {
                StringEntity entity = new StringEntity(parameter, "UTF-8");
                post.setEntity(entity);
            }
            HttpResponse response = execute(post);
            parseResponse(result, response);
        } catch (Exception e) {
            Logger.error(e);
        }
        Logger.debug("result:" + (result == null ? "" : result.toJSONString()));
        return result;
    }

    @Override
    public JSONObject postBytes(String url, Map<String, String> headers, byte[] parameter) {
        JSONObject result = new JSONObject();
        try {
            HttpPost post = new HttpPost(url);
            addHeaders(headers, post);
            // Only null skips the entity; an empty array is still attached as a zero-length body.
            if (parameter != null) {
                ByteArrayEntity entity = new ByteArrayEntity(parameter);
                post.setEntity(entity);
            }
            HttpResponse response = execute(post);
            parseResponse(result, response);
        } catch (Exception e) {
            Logger.error(e);
        }
        return result;
    }

    /**
     * Each map entry is added as its own header; a null map adds nothing.
     */
    private void addHeaders(Map<String, String> headers, HttpPost post) {
        if (headers != null) {
            Iterator<String> iterator = headers.keySet().iterator();
            while (iterator.hasNext()) {
                String key = iterator.next();
                String value = headers.get(key);
                post.addHeader(new BasicHeader(key, value));
            }
        }
    }

    protected abstract HttpClient createHttpClient();

    /**
     * Calls createHttpClient on every request; the subclasses here return their one cached client.
     */
    private HttpResponse execute(HttpPost post) throws IOException, ClientProtocolException {
        return createHttpClient().execute(post);
    }

    private void parseResponse(JSONObject result, HttpResponse response) {
        // Any status other than 200 leaves the result untouched, so the caller sees an empty
        // object.
        if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
            Header[] allHeaders = response.getAllHeaders();
            JSONObject headers = new JSONObject();
            if (allHeaders != null) {
                for (Header header : allHeaders) {
                    // Headers are stored by name, so when a name repeats, the last value wins.
                    headers.put(header.getName(), header.getValue());
                }
            }
            result.put("header", headers);
            // the body stays empty when the entity can't be read
            String body = "";
            try {
                body = EntityUtils.toString(response.getEntity(), "UTF-8");
            } catch (Exception e) {
                Logger.error(e);
            } finally {
                result.put("body", body);
            }
        } else if (response.getEntity() != null) {
            try {
                response.getEntity().consumeContent();
            } catch (Exception e) {
                Logger.error(e);
            }
        }
    }
}
