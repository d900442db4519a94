/*
 * Sends HTTP POST requests with the JDK's HttpURLConnection and packs a successful answer into a
 * fastjson object. postJson serializes to text, postString turns text into UTF-8 bytes, and
 * postBytes does the request, so all three end in one code path. Failures never throw: they are
 * logged and give an object without a "body" key.
 */
package cc.talletro.ihome.wan.core.http;

import cc.talletro.ihome.wan.util.Logger;

import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;

/**
 * Chosen when Apache HttpClients is not on the classpath: both requesters post through
 * HttpURLConnection, with the same result as HttpRequesterBase ("header" and "body" on HTTP 200,
 * otherwise empty).
 */
public class AlternativeHttpFactory implements HttpFactory {

    @Override
    public HttpRequester createRequester() {
        // Each call builds a new requester; it holds no fields, so instances are interchangeable.
        return new UrlConnectionRequester();
    }

    @Override
    public HttpRequester createFallbackRequester() {
        // The fallback is the same HttpURLConnection requester, so retrying with it takes the same
        // path.
        return new UrlConnectionRequester();
    }

    static class UrlConnectionRequester implements HttpRequester {

        @Override
        public JSONObject postJson(String url, Map<String, String> headers, JSONObject parameter) {
            // A null object is sent as an empty string, which postString then turns into a request
            // with no body.
            return postString(url, headers, parameter == null ? "" : parameter.toJSONString());
        }

        @Override
        public JSONObject postString(String url, Map<String, String> headers, String parameter) {
            try {
                // Null or empty text gives a null byte array, so postBytes skips the output stream
                // and posts no body.
                return postBytes(url, headers, parameter == null || parameter.length() == 0 ? null : parameter.getBytes("UTF-8"));
            } catch (Exception e) {
                // Reached if encoding fails; the caller gets an empty object, the same as for a
                // non-200 answer.
                Logger.error(e);
                return new JSONObject();
            }
        }

        @Override
        public JSONObject postBytes(String url, Map<String, String> headers, byte[] parameter) {
            JSONObject result = new JSONObject();
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                connection.setRequestMethod("POST");
                if (headers != null) {
                    for (Map.Entry<String, String> header : headers.entrySet()) {
                        connection.setRequestProperty(header.getKey(), header.getValue());
                    }
                }
                if (parameter != null) {
                    // Output must be enabled before getOutputStream, and it is enabled only when
                    // there is a body.
                    connection.setDoOutput(true);
                    OutputStream out = connection.getOutputStream();
                    out.write(parameter);
                    out.close();
                }
                // Any status but 200, 201 included, leaves result empty, so callers check for
                // "header" or "body".
                if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    JSONObject responseHeaders = new JSONObject();
                    for (Map.Entry<String, List<String>> header : connection.getHeaderFields().entrySet()) {
                        // The null key is the status line; a header sent more than once keeps only
                        // its last value.
                        if (header.getKey() != null && !header.getValue().isEmpty()) {
                            responseHeaders.put(header.getKey(), header.getValue().get(header.getValue().size() - 1));
                        }
                    }
                    result.put("header", responseHeaders);
                    InputStream in = connection.getInputStream();
                    ByteArrayOutputStream body = new ByteArrayOutputStream();
                    byte[] buffer = new byte[4096];
                    // Reads to end of stream, 4096 bytes at a time, then decodes the whole body as
                    // UTF-8 whatever charset the server names.
                    for (int n; (n = in.read(buffer)) > 0;) {
                        body.write(buffer, 0, n);
                    }
                    in.close();
                    result.put("body", body.toString("UTF-8"));
                }
                connection.disconnect();
            } catch (Exception e) {
                // Whatever was put before the failure stays, for example "header" without "body"
                // if reading the body failed.
                Logger.error(e);
            }
            return result;
        }
    }
}
