package cc.talletro.ihome.wan.core.http;

/**
 * Static access point holding one requester and one fallback requester, each created on first use
 * from the factory picked at class load.
 */
public class HttpRequesterProvider {

    private static HttpRequester requester;
    private static HttpRequester fallbackRequester;
    private static HttpFactory factory = null;

    // use the Apache client factory only when Apache HttpClients is on the classpath and its classes
    // fit together (a platform's older org.apache.http can stand in front of some of them)
    static {
        try {
            Class.forName("org.apache.http.impl.client.HttpClients");
            Class.forName("org.apache.http.conn.ssl.SSLConnectionSocketFactory");
            factory = new DefaultHttpFactory();
        } catch (Exception | LinkageError e) {
            // Reached when the class lookup fails with ClassNotFoundException or a class does not link.
            factory = new AlternativeHttpFactory();
        }
    }

    public static HttpRequester getRequester() {
        if (requester == null) {
            requester = factory.createRequester();
        }
        return requester;
    }

    public static HttpRequester getFallbackRequester() {
        if (fallbackRequester == null) {
            fallbackRequester = factory.createFallbackRequester();
        }
        return fallbackRequester;
    }

}
