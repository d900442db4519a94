/* Stand-in for the DCloud H5+ runtime (io.dcloud): resource ids the runtime looks up in the host
 * app by name; EntryProxy.init fills them. */
package io.dcloud;

public final class RInformation {
	public static int DRAWABLE_SPLASH;

	private RInformation() {
	}
}
