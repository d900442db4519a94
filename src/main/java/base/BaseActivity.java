/*
 * Base activity that caches the application object as UIApplication, removes the window title
 * before the superclass is created, and forces portrait orientation on every resume.
 */
package base;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.Window;

import com.zalvilio.mobilemanager.UIApplication;

public class BaseActivity extends Activity {
	private String tag = BaseActivity.class.getSimpleName();
	// 应用对象(屏幕显示参数等)
	protected UIApplication defineApp;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The cast assumes the application object is a UIApplication; if it is not, onCreate
		// throws ClassCastException.
		defineApp = (UIApplication) getApplication();
		hideTitleBar();
		super.onCreate(savedInstanceState);
	}
	
	@Override
	protected void onResume() {
		if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
        {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
		super.onResume();
	}
	
	protected void hideTitleBar(){
		// requestWindowFeature must run before any content view is set, which is why onCreate
		// calls this ahead of super.onCreate.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	}

}
