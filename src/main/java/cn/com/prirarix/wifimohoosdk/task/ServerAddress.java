/*
 * Builds the server base URL: the system property mobilemanager.server wins when set, otherwise
 * debugMode picks a default, and "/" is always appended.
 */
package cn.com.prirarix.wifimohoosdk.task;

public abstract class ServerAddress {

    public static boolean debugMode = false;
    public static String getBaseUrl() {
        if(debugMode){
            return System.getProperty("mobilemanager.server", "http://203.0.113.110:8085") + "/";
        }else{
            return System.getProperty("mobilemanager.server", "http://service.example") + "/";
        }
    }
}
