package com.zalvilio.peace.mobilemanager.ui;

import android.app.Activity;
import android.content.Intent;

import com.zalvilio.mobilemanager.R;
import com.zalvilio.mobilemanager.business.SignInTest;
import com.zalvilio.mobilemanager.model.TestDebugModel;
import com.zalvilio.peace.mobilemanager.entity.Debug_Child_Entity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import standin.BackEnd;
import standin.BaseRoutes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The test-account check (TestLoginDebugActivity): any typed account's line, then its detection. */
@RunWith(RobolectricTestRunner.class)
public class TestAccountCheckTest {
	/**
	 * Holds both accounts; started before the test and stopped after it.
	 */
	BackEnd backEnd;

	@Before
	public void signIn() throws Exception {
		backEnd = SelfDiagnosisTest.startWithUser();
		// A separate account whose line is the one typed and found later in the test.
		BaseRoutes.Account other = new BaseRoutes.Account("13900000002", "secret99");
		other.bindBroadband("0512kd0002", "051284000002");
		BaseRoutes.of(backEnd).accounts.put(other.phone, other);
		SignInTest.signIn(SignInTest.PHONE, SignInTest.PASSWORD);
	}

	@After
	public void stopBackEnd() {
		backEnd.stop();
	}

	@Test
	public void aTypedAccountsLineIsCheckedWithTheTestValues() throws Exception {
		// Groups carries fault entries for each service; only network entries are given, so the
		// iTV choice below finds none.
		TestDebugModel groups = new TestDebugModel();
		groups.setNetWorkList(Arrays.asList(new Debug_Child_Entity("无法上网", "1001", 1, 1)));
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), TestLoginDebugActivity.class);
		intent.putExtra("Groups", groups);
		final TestLoginDebugActivity check = Robolectric.buildActivity(TestLoginDebugActivity.class, intent).setup().get();
		assertEquals("无法上网", LoginDebugTest.text(check, R.id.check_result));

		check.findViewById(R.id.login_check).performClick();
		// With the account field empty, the check stops at a toast before sending any request.
		assertEquals("请输入账号", ShadowToast.getTextOfLatestToast());

		Intent city = new Intent().putExtra("CityName", "苏州").putExtra("CityCode", "0512");
		check.findViewById(R.id.choose_city).performClick();
		// Feeds the city result directly, since CityActivity never runs; the code 0512 comes back
		// later in TestCityCode.
		shadowOf(check).receiveResult(shadowOf(check).getNextStartedActivityForResult().intent, Activity.RESULT_OK, city);
		// Cleared so that the started-activity checks below see only the detection launch.
		shadowOf(check).clearNextStartedActivities();
		LoginDebugTest.type(check, R.id.broadband_pswd, "0512kd0009");
		check.findViewById(R.id.login_check).performClick();
		// A line that no account holds gets a toast instead of a detection; String.valueOf keeps
		// the comparison safe from null while no toast exists yet.
		SelfDiagnosisTest.await(() -> "没有业务".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));

		LoginDebugTest.type(check, R.id.broadband_pswd, "0512kd0002");
		check.findViewById(R.id.login_check).performClick();
		SelfDiagnosisTest.await(() -> shadowOf(check).peekNextStartedActivity() != null);
		Intent detect = shadowOf(check).getNextStartedActivity();
		assertEquals(DebugCheckActivity.class.getName(), detect.getComponent().getClassName());
		assertEquals("1001", detect.getStringExtra("detectId"));
		// This is the access number bound to 0512kd0002, so it came from the back end's lookup.
		assertEquals("051284000002", detect.getStringExtra("accessNumber"));
		assertEquals("2", detect.getStringExtra("prodSpec"));
		assertTrue(detect.getBooleanExtra("TestFlag", false));
		assertEquals("0512kd0002", detect.getStringExtra("TestLoginName"));
		assertEquals("0512", detect.getStringExtra("TestCityCode"));
		assertEquals(2000002, detect.getIntExtra("TestCountType", 0));

		// iTV has no fault entries here: the line is found, but no detection starts
		check.findViewById(R.id.service_type).performClick();
		// Item 1 of the service dialog chooses iTV, which clears the shown fault name.
		ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 1, 1);
		assertEquals("", LoginDebugTest.text(check, R.id.check_result));
		check.findViewById(R.id.login_check).performClick();
		SelfDiagnosisTest.await(() -> "没有相关障碍现象".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
		// Nothing was started for the iTV attempt.
		assertNull(shadowOf(check).getNextStartedActivity());
	}
}
