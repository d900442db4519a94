package cc.talletro.ihome.wan.util;

import java.net.URI;

/**
 * Server addresses. The system property mobilemanager.server (e.g. http://127.0.0.1:8080), when
 * set, points every host the SDK names at its host, and the HTTP requests at it as a whole; a port
 * the SDK names (e.g. 7002) is read from the property mobilemanager.port.7002 when that is set.
 */
public class ConstUtil {

    public static final String SERVER_SETTING = "mobilemanager.server";

    /** Cloud servers that relay gateway sessions, tried in this order. */
    public static final String[] SVR_HOST_ARR = { host("gw1.cloud.example"), host("gw2.cloud.example") };

    public static String server(String address) {
        return System.getProperty(SERVER_SETTING, address);
    }

    public static String host(String fixedHost) {
        String setting = System.getProperty(SERVER_SETTING);
        return setting == null ? fixedHost : URI.create(setting).getHost();
    }

    public static int port(int fixedPort) {
        return Integer.getInteger("mobilemanager.port." + fixedPort, fixedPort);
    }
}
