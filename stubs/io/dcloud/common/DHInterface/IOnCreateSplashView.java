/* Stand-in for the DCloud H5+ runtime (io.dcloud): shows and closes the host's splash view. */
package io.dcloud.common.DHInterface;

import android.content.Context;

public interface IOnCreateSplashView {
	Object onCreateSplash(Context context);

	void onCloseSplash();
}
