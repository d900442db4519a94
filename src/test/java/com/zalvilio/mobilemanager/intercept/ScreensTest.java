/*
 * Checks that each interception and backup screen is declared in the manifest and stays open when
 * started with an empty intent. It also checks that SmsManagerActivity stores an intercepted
 * message when its composer returns no data. The first test loops over the screen classes and asks
 * the package manager for each declaration before building the screen. getActivityInfo throws when
 * a declaration is missing, which fails the test. The second test marks the SIM ready before the
 * screen is built.
 */
package com.zalvilio.mobilemanager.intercept;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.ViewGroup;

import com.zalvilio.mobilemanager.R;
import com.zalvilio.mobilemanager.backup.BackUpActivity;
import com.zalvilio.mobilemanager.database.DataBase;
import com.zalvilio.mobilemanager.database.InterceptSmsDao;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Each interception and backup screen is declared in the manifest and opens. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

	@Test
	public void eachScreenOpens() throws Exception {
		// Installs a contact book with one contact, so screens that read contacts query this
		// provider.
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
			// The declared name must be the class itself; on failure, the message shows which
			// declaration was found.
			assertTrue(declared.name, declared.name.equals(screen.getName()));
			@SuppressWarnings("unchecked")
			Activity opened = Robolectric.buildActivity((Class<Activity>) screen, new Intent()).setup().get();
			// Runs the work the screen posted during setup, so a screen that finishes itself in
			// that work is caught by the next check.
			shadowOf(Looper.getMainLooper()).idle();
			assertFalse(screen.getSimpleName(), opened.isFinishing());
			ViewGroup content = (ViewGroup) opened.findViewById(android.R.id.content);
			// A screen that set no content view would leave android.R.id.content empty.
			assertTrue(screen.getSimpleName(), content.getChildCount() > 0);
		}
	}

	@Test
	public void theUnsubscribeMessageIsRecordedWhenTheComposerReturnsNoData() {
		// Marks the SIM ready on the shadow TelephonyManager before the screen is built.
		shadowOf((TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE))
				.setSimState(TelephonyManager.SIM_STATE_READY);
		SmsManagerActivity screen = Robolectric.buildActivity(SmsManagerActivity.class).setup().get();
		screen.findViewById(R.id.tv_action_primary).performClick();
		// The composer is started for a result, and the shadow hands back the intent it was
		// started with.
		ShadowActivity.IntentForResult composer = shadowOf(screen).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_SENDTO, composer.intent.getAction());
		// Answers with RESULT_OK and null data, which is the case under test.
		shadowOf(screen).receiveResult(composer.intent, Activity.RESULT_OK, null);
		DataBase db = new DataBase(screen);
		assertEquals(7, new InterceptSmsDao(db).queryAll().get(0).getReason());
		db.close();
	}
}
