/*
 * Works like ApacheHttpRequester but keeps its own static default HttpClient, so fallback requests
 * use a client object separate from the main requester's.
 */
package cc.talletro.ihome.wan.core.http;

import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.HttpClients;

public class FallbackHttpRequester extends HttpRequesterBase {

    private static HttpClient client = null;

    public FallbackHttpRequester() {
        createHttpClient();
    }

    @Override
    protected HttpClient createHttpClient() {
        if (client == null) {
            client = HttpClients.createDefault();
        }
        return client;
    }
}
