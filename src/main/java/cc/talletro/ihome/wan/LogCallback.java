/*
 * A single hook through which the SDK reports each log line.
 */
package cc.talletro.ihome.wan;

/**
 * Receives the SDK's log lines once set with NetSDK.setLogCallback.
 */
public interface LogCallback {

	public void log(String level, String message, Throwable throwable);
}
