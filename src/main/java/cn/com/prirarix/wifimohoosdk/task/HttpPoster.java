/*
 * Sends a string body as an HTTP POST and returns the reply text, reducing every failure to null.
 * post validates its inputs, executes the request through sendRequest on the client from
 * HttpClientHolder, then uses readResponse to turn a 200 reply into a string. A non-200 status, an
 * I/O error or a bad URI becomes a PostException, which post logs and swallows. The timeouts come
 * from string resources read once in the constructor.
 */
package cn.com.prirarix.wifimohoosdk.task;

import android.content.Context;
import android.util.Log;

import cn.com.prirarix.wifimohoosdk.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URI;
import java.net.URISyntaxException;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;

public class HttpPoster {
    private final int connectTimeout;
    private final int readTimeout;

    public HttpPoster(Context activity) {
        // Both resources must hold plain integers; otherwise parseInt throws NumberFormatException
        // here, outside post's catch, and the code creating the poster receives it.
        this.connectTimeout = Integer.parseInt(activity.getString(R.string.connectTimeOut));
        this.readTimeout = Integer.parseInt(activity.getString(R.string.readTimeOut));
    }

    /* parseHttpResponse */
    private String readResponse (HttpResponse httpResponse) throws PostException {
        BufferedReader reader = null;
        try {
            int status = httpResponse.getStatusLine().getStatusCode();
            if (status != HttpStatus.SC_OK) {
                // The body is consumed before throwing so the connection is released back to the
                // client.
                EntityUtils.consume(httpResponse.getEntity());
                throw new PostException("response status != 200 返回失败, status=" + status);
            }
            reader = new BufferedReader(
                    new InputStreamReader(httpResponse.getEntity().getContent(), "UTF-8"));
            StringBuffer strBuffer = new StringBuffer("");
            String line = null;
            // Every line gets the separator appended, including the last one, so a body of {"a":1}
            // comes back with a trailing newline, and an empty body comes back as "".
            String lineSeparator = System.getProperty("line.separator");
            while ((line = reader.readLine()) != null) {
                strBuffer.append(line + lineSeparator);
            }
            return strBuffer.toString();
        } catch (IOException e) {
            throw new PostException("parseHttpResponse IOException");
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    // give up
                }
            }
        }
    }

    /* 根据URL和表单内容，发送POST请求，并获得Response内容。这是对外接口
     * 如果异常，则返回null, 由调用者处理
     */
    public String post(String url, String content_sender) {
        String response = null;
        try {
            // These checks sit inside the try, so a blank url or a null body also produces null
            // rather than an exception.
            Checks.checkNotEmpty(url, "url is null or empty");
            Checks.checkNotNull(content_sender, "content_sender is null");
            HttpResponse httpResponse = this.sendRequest(url, content_sender);
            Checks.checkNotNull(httpResponse, "response is null");

            response = this.readResponse(httpResponse);
        } catch (Exception e) {
            Log.e("mohoo", "post send Exception");
        }
        return response;
    }

    public HttpResponse sendRequest( String postUrl, String content_sender) throws PostException {
        // The timeouts go on this request's own params, so they apply per request and leave the
        // client's settings unchanged.
        BasicHttpParams httpparams = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(httpparams, connectTimeout);
        HttpConnectionParams.setSoTimeout(httpparams, readTimeout);
        DefaultHttpClient httpClient = HttpClientHolder.getInstance().getHttpClient();
        HttpPost httpRequest = new HttpPost();
        HttpResponse httpResponse = null;
        try {
            StringEntity se = new StringEntity(content_sender.toString(), "UTF-8");
            se.setContentEncoding(new BasicHeader("Content-Type", "application/json"));
            httpRequest.setEntity(se);
            httpRequest.setParams(httpparams);
            httpRequest.setURI(new URI(postUrl));
            httpRequest.setHeader("Content-type", "application/json");
            httpRequest.setHeader("enctype", "multipart/form-data");
            // Runtime exceptions from execute are not mapped to PostException; they propagate to
            // post's catch.
            httpResponse = httpClient.execute(httpRequest);
            return httpResponse;
        } catch (IOException e) {
            throw new PostException("doPost IOException");
        } catch (URISyntaxException e) {
            throw new PostException("doPost URISyntaxException");
        }
    }
}
