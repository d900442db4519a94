/* Stand-in for the DCloud H5+ runtime (io.dcloud): the runtime core handed to the status listener. */
package io.dcloud.common.DHInterface;

public interface ICore {

	interface ICoreStatusListener {
		void onCoreInitEnd(ICore coreHandler);

		void onCoreReady(ICore coreHandler);

		boolean onCoreStop();
	}
}
