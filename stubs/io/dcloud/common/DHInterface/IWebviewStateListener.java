/* Stand-in for the DCloud H5+ runtime (io.dcloud): web view state callbacks (-1 attach, 1 shown). */
package io.dcloud.common.DHInterface;

public interface IWebviewStateListener {
	Object onCallBack(int pType, Object pArgs);
}
