package com.zalvilio.mobilemanager.business;

import android.app.Application;
import android.os.Looper;

import com.v2.util.DeviceInfo;
import com.zalvilio.mobilemanager.model.BrandAccountItem;
import com.zalvilio.mobilemanager.model.UserInfo;
import com.zalvilio.mobilemanager.util.Constants;
import com.zalvilio.mobilemanager.util.PreferenceStore;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import standin.BackEnd;
import standin.BaseRoutes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Sign-in through the request layer (RequestDao with the parameters RequestParams and RequestData
 * build and sign) against the back-end stand-in, the answer read by ResponseData.
 */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {
	/**
	 * Other tests register and sign in with this account too.
	 */
	public static final String PHONE = "13912345678";
	public static final String PASSWORD = "abc12345";

	BackEnd backEnd;
	BaseRoutes routes;
	Application app;

	@Before
	public void startBackEnd() throws Exception {
		backEnd = BackEnd.start();
		routes = BaseRoutes.of(backEnd);
		BaseRoutes.Account account = new BaseRoutes.Account(PHONE, PASSWORD);
		account.bindBroadband("025kd0001", "02584000001");
		routes.accounts.put(PHONE, account);
		app = RuntimeEnvironment.getApplication();
	}

	@After
	public void stopBackEnd() {
		backEnd.stop();
	}

	/** Posts through RequestDao and waits for the answer RequestDaoTask hands the callback. */
	public static Object post(String url, List<NameValuePair> params) throws InterruptedException {
		// Slot 0 holds the answer and slot 1 marks that the callback ran. This tells a null
		// answer, such as when the server is down, apart from no callback at all.
		final Object[] answer = {null, null};
		new RequestDao(RuntimeEnvironment.getApplication(), new UICallBackDao() {
			@Override
			public void callBack(Object data) {
				answer[0] = data;
				answer[1] = Boolean.TRUE;
			}
		}).requestUrl(url, params, false, false);
		// Up to 500 rounds of 10 ms; idling lets a callback that was posted to the main looper
		// run.
		for (int i = 0; i < 500 && answer[1] == null; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		assertNotNull("no answer", answer[1]);
		return answer[0];
	}

	/**
	 * As the tests use it, passwordType 1 sends the password and 2 sends a code from
	 * URL_GET_RANDOM. The values 2000004 and 025 pass through unchanged, and 025 comes back as the
	 * user's area code.
	 */
	static List<NameValuePair> productLogin(String phone, String secret, int passwordType) {
		Application app = RuntimeEnvironment.getApplication();
		return RequestParams.buildLoginParams(phone, secret, passwordType, 0, app, "2000004", "025",
				DeviceInfo.getDeviceInfo(app));
	}

	/** Signs in as the app's product login does and keeps the answer as ResponseData does. */
	public static JSONObject signIn(String phone, String password) throws Exception {
		JSONObject answer = (JSONObject) post(Constants.URL_LOGIN, productLogin(phone, password, 1));
		assertTrue(answer.toString(), ResponseData.responseStatus(answer));
		UserInfo userInfo = new UserInfo(answer);
		// Set to the same 2000004 that productLogin passes.
		userInfo.setLoginTypeTel(2000004);
		ResponseData.saveLoginInfo(userInfo, new PreferenceStore(RuntimeEnvironment.getApplication()), phone, password,
				answer.optJSONArray("brandAccounts").toString());
		return answer;
	}

	@Test
	public void passwordSignInReachesTheBackEndAndIsKeptForTheScreens() throws Exception {
		JSONObject answer = signIn(PHONE, PASSWORD);

		// The token maps back to the phone on the back end, so the session exists there.
		assertEquals(PHONE, routes.sessionPhone(answer.getString("token")));
		UserInfo user = UserInfoLoader.load(new PreferenceStore(app));
		assertEquals(PHONE, user.getAccount());
		assertEquals(answer.getString("token"), user.getToken());
		assertEquals("025", user.getAreaCode());
		assertEquals("025kd0001", user.getBrandList().get(0).getNetAccount());
		// the broadband account (prodSpecId 9) becomes the current one
		BrandAccountItem current = user.getCurrentBrandAccountItem(new PreferenceStore(app), user);
		assertEquals("025kd0001", current.getBandAccount());
		assertEquals("02584000001", current.getAccessNumber());
	}

	@Test
	public void theChosenBroadbandAccountWinsOverTheFirstOne() throws Exception {
		BaseRoutes.Account account = routes.accounts.get(PHONE);
		// A second broadband line is bound before sign-in; the first one stays current until
		// another one is saved.
		account.bindBroadband("025kd0009", "02584000009");
		signIn(PHONE, PASSWORD);
		PreferenceStore store = new PreferenceStore(app);
		UserInfo user = UserInfoLoader.load(store);
		assertEquals("025kd0001", user.getCurrentBrandAccountItem(store, user).getBandAccount());

		BrandAccountItem chosen = new BrandAccountItem();
		chosen.setBandAccount("025kd0009");
		BandAccountBussiness.SaveCurrentBrandAccountItem(chosen, store);
		user = UserInfoLoader.load(store);
		assertEquals("025kd0009", user.getCurrentBrandAccountItem(store, user).getBandAccount());
	}

	@Test
	public void wrongPasswordAndUnknownPhoneAreRefused() throws Exception {
		// The password with one extra digit is refused, and showResponseError turns the reply into
		// a toast.
		JSONObject wrong = (JSONObject) post(Constants.URL_LOGIN, productLogin(PHONE, "abc123456", 1));
		assertFalse(ResponseData.responseStatus(wrong));
		ResponseData.showResponseError(wrong, app);
		assertEquals("账号或密码错误", ShadowToast.getTextOfLatestToast());

		JSONObject unknown = (JSONObject) post(Constants.URL_LOGIN, productLogin("13900000000", PASSWORD, 1));
		assertFalse(ResponseData.responseStatus(unknown));
		// Neither refused attempt leaves a record on the back end.
		assertTrue(routes.records.isEmpty());
	}

	@Test
	public void requestsWithoutTheRightSignatureAreRefused() throws Exception {
		List<NameValuePair> params = productLogin(PHONE, PASSWORD, 1);
		for (int i = 0; i < params.size(); i++) {
			// Putting 1 in front of the timestamp after signing, for example turning 123 into
			// 1123, makes the signature no longer match.
			if (params.get(i).getName().equals("timestamp")) {
				// signed for another moment
				params.set(i, new BasicNameValuePair("timestamp", "1" + params.get(i).getValue()));
			}
		}
		JSONObject answer = (JSONObject) post(Constants.URL_LOGIN, params);
		assertEquals("签名错误", answer.getString("description"));

		// A correctly signed request right afterwards shows the back end still answers.
		JSONObject code = (JSONObject) post(Constants.URL_GET_RANDOM, RequestData.getRandom(PHONE));
		assertTrue(ResponseData.responseStatus(code));
	}

	@Test
	public void randomCodeSignsInOnceOnly() throws Exception {
		assertTrue(ResponseData.responseStatus((JSONObject) post(Constants.URL_GET_RANDOM, RequestData.getRandom(PHONE))));
		String code = routes.sentCodes.get(PHONE);
		assertEquals(6, code.length());

		// The wrong code is 000000, or 111111 when the sent code happens to be 000000, so it
		// always differs from the real one.
		assertFalse(ResponseData.responseStatus((JSONObject) post(Constants.URL_LOGIN, productLogin(PHONE, "000000".equals(code) ? "111111" : "000000", 2))));
		assertTrue(ResponseData.responseStatus((JSONObject) post(Constants.URL_LOGIN, productLogin(PHONE, code, 2))));
		// the code is used up
		assertFalse(ResponseData.responseStatus((JSONObject) post(Constants.URL_LOGIN, productLogin(PHONE, code, 2))));
	}

	@Test
	public void signOutEndsTheSession() throws Exception {
		signIn(PHONE, PASSWORD);
		PreferenceStore store = new PreferenceStore(app);

		JSONObject out = (JSONObject) post(Constants.URL_LOGOUT, RequestData.logout(PHONE, store));
		assertTrue(ResponseData.responseStatus(out));
		// The logout must be the last record.
		assertEquals("logout " + PHONE, routes.records.get(routes.records.size() - 1));

		JSONObject again = (JSONObject) post(Constants.URL_LOGOUT, RequestData.logout(PHONE, store));
		// A second logout with the same saved token finds the session already ended.
		assertFalse(ResponseData.isTokenAlive(again));
	}

	@Test
	public void noAnswerWhenTheServerIsDown() throws Exception {
		backEnd.stop();
		// With nothing listening, post still gets a callback, with null as the answer.
		assertNull(post(Constants.URL_LOGIN, productLogin(PHONE, PASSWORD, 1)));
		// Started again so the @After stop has a running back end to stop.
		backEnd = BackEnd.start();
	}
}
