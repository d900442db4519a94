package com.zalvilio.mobilemanager.intercept;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.view.ViewGroup;

import com.zalvilio.mobilemanager.backup.BackUpActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Each interception and backup screen is declared in the manifest and opens. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

	@Test
	public void eachScreenOpens() throws Exception {
		DeviceContacts.install().add("张三", "13900000051");
		Class<?>[] screens = { InterceptActivity.class, InterceptSettingActivity.class, BlacklistActivity.class,
				AddBlacklistActivity.class, WhitelistActivity.class, AddWhitelistActivity.class, KeywordActivity.class,
				AddKeywordActivity.class, SystemAddresslistActivity.class, SystemSmsActivity.class, SystemTelActivity.class,
				BatchOperationSmsActivity.class, BatchOperationTelActivity.class, SmsManagerActivity.class,
				SmsReportHistoryActivity.class, SmsSpHistoryActivity.class, SmsSpGuideActivity.class,
				SystemSmsReportActivity.class, BackUpActivity.class };
		for (Class<?> screen : screens) {
			ActivityInfo declared = RuntimeEnvironment.getApplication().getPackageManager()
					.getActivityInfo(new ComponentName(RuntimeEnvironment.getApplication(), screen), 0);
			assertTrue(declared.name, declared.name.equals(screen.getName()));
			@SuppressWarnings("unchecked")
			Activity opened = Robolectric.buildActivity((Class<Activity>) screen, new Intent()).setup().get();
			shadowOf(Looper.getMainLooper()).idle();
			assertFalse(screen.getSimpleName(), opened.isFinishing());
			ViewGroup content = (ViewGroup) opened.findViewById(android.R.id.content);
			assertTrue(screen.getSimpleName(), content.getChildCount() > 0);
		}
	}
}
