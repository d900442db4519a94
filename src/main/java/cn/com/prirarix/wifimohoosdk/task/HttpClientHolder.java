package cn.com.prirarix.wifimohoosdk.task;

import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.PoolingClientConnectionManager;

/**
 * One client shared by all posts; its pooled connections may be used from several tasks at once.
 */
public class HttpClientHolder {
    private static HttpClientHolder instance;
    private final DefaultHttpClient httpClient = new DefaultHttpClient(new PoolingClientConnectionManager());

    public static synchronized HttpClientHolder getInstance() {
        if (instance == null)
            instance = new HttpClientHolder();
        return instance;
    }

    public DefaultHttpClient getHttpClient() {
        return httpClient;
    }
}
