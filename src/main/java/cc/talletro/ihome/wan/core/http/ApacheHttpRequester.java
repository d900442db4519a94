/*
 * Supplies HttpRequesterBase with a default Apache HttpClient, created on first construction and
 * kept in a static field that every instance of this class shares.
 */
package cc.talletro.ihome.wan.core.http;

import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.HttpClients;

public class ApacheHttpRequester extends HttpRequesterBase {

    private static HttpClient client = null;

    public ApacheHttpRequester() {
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
