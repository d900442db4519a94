/* Stand-in for the DCloud H5+ runtime (io.dcloud): the host activity's events handed to a web app. */
package io.dcloud.common.DHInterface;

public interface ISysEventListener {

	enum SysEventType {
		onCreateOptionMenu, onKeyDown, onKeyUp, onKeyLongPress, onActivityResult
	}

	boolean onExecute(SysEventType pEventType, Object pArgs);
}
