/*
 * LoginDebugActivity is driven against a back end obtained from SelfDiagnosisTest.startWithUser,
 * with BaseRoutes read for the codes it sent. Each test fills fields through type, clicks the
 * login, code or city views, and polls SelfDiagnosisTest.await until a toast appears or the screen
 * finishes. It then checks the saved user, the application's login flag and PreferenceStore. A
 * second LoginDebugActivity built afterwards shows what the first one saved, because it fills its
 * fields from storage.
 */
package com.zalvilio.peace.mobilemanager.ui;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zalvilio.mobilemanager.R;
import com.zalvilio.mobilemanager.UIApplication;
import com.zalvilio.mobilemanager.activity.ParentsControlActivity;
import com.zalvilio.mobilemanager.business.SignInTest;
import com.zalvilio.mobilemanager.model.UserInfo;
import com.zalvilio.mobilemanager.util.PreferenceStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import standin.BackEnd;
import standin.BaseRoutes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The older login screen (LoginDebugActivity) against the back-end stand-in, and its city picker. */
@RunWith(RobolectricTestRunner.class)
public class LoginDebugTest {
	BackEnd backEnd;
	/**
	 * These are the back end's routes, whose sentCodes holds the code sent to each phone.
	 */
	BaseRoutes routes;

	@Before
	public void startBackEnd() throws Exception {
		backEnd = SelfDiagnosisTest.startWithUser();
		routes = BaseRoutes.of(backEnd);
	}

	@After
	public void stopBackEnd() {
		backEnd.stop();
	}

	static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void aPhoneSignInIsKeptForTheTroubleshootingScreens() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), LoginDebugActivity.class);
		// moduleId names the screen to open after sign-in; with main_tool_btn that is
		// ParentsControlActivity, as asserted below.
		intent.putExtra("moduleId", R.id.main_tool_btn);
		final LoginDebugActivity login = Robolectric.buildActivity(LoginDebugActivity.class, intent).setup().get();
		type(login, R.id.login_phone_edit, SignInTest.PHONE);
		type(login, R.id.login_passWord_edit, "wrong");
		login.findViewById(R.id.login_login_text).performClick();
		SelfDiagnosisTest.await(() -> ShadowToast.getLatestToast() != null);
		// The wrong password gives only a toast, and the screen stays open for another try.
		assertEquals("账号或密码错误", ShadowToast.getTextOfLatestToast());
		assertFalse(login.isFinishing());

		type(login, R.id.login_passWord_edit, SignInTest.PASSWORD);
		login.findViewById(R.id.login_login_text).performClick();
		// The second try reuses the same screen, and its finishing is the sign of success.
		SelfDiagnosisTest.await(login::isFinishing);

		UserInfo user = SelfDiagnosisTest.user();
		assertEquals(SignInTest.PHONE, user.getAccount());
		assertEquals(2000004, user.getLoginTypeTel());
		assertEquals("025kd0001", user.getBrandList().get(0).getNetAccount());
		assertTrue(((UIApplication) login.getApplication()).isHasLogin());
		// the screen that asked for the sign-in opens next, and the typed account comes back next time
		assertEquals(ParentsControlActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
		// A new screen built with no intent fills the phone field from what the earlier sign-in
		// saved.
		LoginDebugActivity again = Robolectric.buildActivity(LoginDebugActivity.class).setup().get();
		assertEquals(SignInTest.PHONE, text(again, R.id.login_phone_edit));
	}

	@Test
	public void aRandomCodeIsSentToTheTypedPhone() throws Exception {
		LoginDebugActivity login = Robolectric.buildActivity(LoginDebugActivity.class).setup().get();
		// Clicking the image switches to code mode, which reveals the button that asks for a code.
		login.findViewById(R.id.login_dynWord_img).performClick();
		assertTrue(login.findViewById(R.id.login_queryDynWord_text).isShown());
		type(login, R.id.login_phone_edit, SignInTest.PHONE);
		login.findViewById(R.id.login_queryDynWord_text).performClick();
		SelfDiagnosisTest.await(() -> ShadowToast.getLatestToast() != null);
		assertEquals("随机码已发送，请注意查收短信", ShadowToast.getTextOfLatestToast());
		assertTrue(routes.sentCodes.containsKey(SignInTest.PHONE));
		assertEquals(2, login.typePwd);

		// a sign-in with the code keeps no password for the next one
		type(login, R.id.login_passWord_edit, routes.sentCodes.get(SignInTest.PHONE));
		login.findViewById(R.id.login_login_text).performClick();
		SelfDiagnosisTest.await(login::isFinishing);
		// After a code sign-in the pwd key holds an empty string, and a fresh screen shows an
		// empty password field.
		assertEquals("", new PreferenceStore(login).getString("pwd", "unset"));
		assertEquals("", text(Robolectric.buildActivity(LoginDebugActivity.class).setup().get(), R.id.login_passWord_edit));
	}

	@Test
	public void theCityListComesFromTheRawResourceAndAPickGoesBack() throws Exception {
		LoginDebugActivity login = Robolectric.buildActivity(LoginDebugActivity.class).setup().get();
		// The 13 cities are read while the screen is created, before any click.
		assertEquals(13, login.listCity.size());
		// The fixed-phone option reveals the city row.
		login.findViewById(R.id.login_fixPhone_text).performClick();
		assertTrue(login.findViewById(R.id.id_lay_city).isShown());
		login.findViewById(R.id.id_lay_city).performClick();
		// The city row starts CityActivity for a result; the request's intent is reused to build
		// that screen, so it gets the same extras.
		ShadowActivity.IntentForResult request = shadowOf(login).getNextStartedActivityForResult();
		assertEquals(CityActivity.class.getName(), request.intent.getComponent().getClassName());

		CityActivity cities = Robolectric.buildActivity(CityActivity.class, request.intent).setup().get();
		ListView list = (ListView) cities.findViewById(R.id.city_list);
		assertEquals(13, list.getAdapter().getCount());
		// The row at position 4 is clicked without a view, and the result must carry that row's
		// name and area code.
		list.performItemClick(null, 4, 4);
		assertTrue(cities.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(cities).getResultCode());
		Intent picked = shadowOf(cities).getResultIntent();
		assertEquals("苏州", picked.getStringExtra("CityName"));
		assertEquals("0512", picked.getStringExtra("CityCode"));

		// Handing the result back to the login screen fills its cityCode field and city label.
		shadowOf(login).receiveResult(request.intent, Activity.RESULT_OK, picked);
		assertEquals("0512", login.cityCode);
		assertEquals("苏州", text(login, R.id.id_tv_city));
	}
}
