/*
 * Opens the about, help and feedback screens and checks their text, where their taps lead, what
 * they send to screens.routes and when they finish. next, text and word are small readers: next
 * removes and returns the class name of the next activity a screen started, and the other two
 * return a view's text. Complaints and feedback are sent in the background, so the tests wait on
 * the recorded requests before reading them, while the follow-up screens are checked right after
 * opening. update builds the intent that the update prompt screens read their model from.
 */
package com.zalvilio.mobilemanager.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.zalvilio.mobilemanager.R;
import com.zalvilio.mobilemanager.business.SignInTest;
import com.zalvilio.mobilemanager.model.UpdateClientModel;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * About, help and feedback screens: about and version, terms, common problems, complaints and
 * their records, fault declaration by phone, feedback and the update prompt.
 */
@RunWith(RobolectricTestRunner.class)
public class InfoScreensTest extends ScreenTest {

	/**
	 * The started intent is removed from the shadow's queue, so two calls read two different
	 * starts; with nothing started this throws NullPointerException.
	 */
	static String next(android.app.Activity screen) {
		return shadowOf(screen).getNextStartedActivity().getComponent().getClassName();
	}

	static String text(android.app.Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	/** The word a row shows (its first child). */
	static String word(android.app.Activity screen, int id) {
		// The row must be a ViewGroup whose first child is a TextView, otherwise the casts throw.
		return ((TextView) ((ViewGroup) screen.findViewById(id)).getChildAt(0)).getText().toString();
	}

	@Test
	public void aboutLeadsToFunctionsProblemsAndTerms() {
		AboutManagerActivity about = Screens.open(AboutManagerActivity.class);
		assertEquals("功能介绍", word(about, R.id.function_intro_layout));
		assertEquals("常见问题", word(about, R.id.common_problem_layout));
		assertEquals("用户协议", word(about, R.id.terms_layout));
		about.findViewById(R.id.function_intro_layout).performClick();
		assertEquals(FunctionsActivity.class.getName(), next(about));
		about.findViewById(R.id.common_problem_layout).performClick();
		assertEquals(CommonProblemActivity.class.getName(), next(about));
		about.findViewById(R.id.terms_layout).performClick();
		assertEquals(TermsOfService.class.getName(), next(about));
		about.findViewById(R.id.btn_back).performClick();
		assertTrue(about.isFinishing());

		FunctionsActivity functions = Screens.open(FunctionsActivity.class);
		// The functions screen takes its title from the string resource, not from a layout label.
		assertEquals(functions.getString(R.string.function_intro), functions.getTitle().toString());
	}

	@Test
	public void versionIsShown() {
		VersionInfoActivity version = Screens.open(VersionInfoActivity.class);
		assertEquals("版本号:v4.5.1", text(version, R.id.tv_versionName));
		version.findViewById(R.id.leftBackLayout).performClick();
		assertTrue(version.isFinishing());
	}

	@Test
	public void termsAreReadFromTheBundledPage() throws Exception {
		final TermsOfService terms = Screens.open(TermsOfService.class);
		// The terms text is loaded from a page bundled with the app and appears only after
		// loading, so the wait is for a phrase within it.
		Screens.await(new Callable<Boolean>() {
			public Boolean call() {
				return text(terms, R.id.terms_of_service_content).contains("服务条款");
			}
		});
		assertTrue(text(terms, R.id.terms_of_service_content).contains("本客户端免费提供"));
	}

	@Test
	public void aCommonProblemOpensItsAnswer() {
		CommonProblemActivity problems = Screens.open(CommonProblemActivity.class);
		ListView list = (ListView) problems.findViewById(R.id.problem_list);
		// Six problems are listed; the control view of row 1 starts the detail screen, and that
		// intent is then used to open it.
		assertEquals(6, list.getAdapter().getCount());
		list.getAdapter().getView(1, null, list).findViewById(R.id.ll_control).performClick();
		Intent detail = shadowOf(problems).getNextStartedActivity();

		CommonProblemDetail answer = Screens.open(CommonProblemDetail.class, detail);
		assertEquals("江苏电信宽带助手手机客户端收费吗？", text(answer, R.id.problem_detail_title));
		assertTrue(text(answer, R.id.problem_detail_content).startsWith("答：江苏电信宽带助手手机客户端完全免费"));
	}

	@Test
	public void aComplaintIsSentWhereThePhoneIsAndListed() throws Exception {
		// A GPS fix is set before the complaint screen opens; its latitude, 32.05, is what the
		// sent complaint is expected to carry.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		LocationManager locations = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(32.05);
		here.setLongitude(118.78);
		here.setAltitude(12);
		here.setTime(System.currentTimeMillis());
		shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		shadowOf(locations).simulateLocation(here);

		HelpWebActivity help = Screens.open(HelpWebActivity.class);
		help.findViewById(R.id.submit).performClick();
		SelfEditComplaintActivity complaint = Screens.open(SelfEditComplaintActivity.class, shadowOf(help).getNextStartedActivity());
		// An empty complaint is rejected with a toast asking for the declaration content, and the
		// screen stays open.
		complaint.findViewById(R.id.submit_button).performClick();
		assertEquals("请输入申告内容", ShadowToast.getTextOfLatestToast());
		((EditText) complaint.findViewById(R.id.edit_text)).setText("晚上网速很慢");
		complaint.findViewById(R.id.submit_button).performClick();
		// The screen confirms and finishes as soon as the content is given, while the send goes on
		// in the background, hence the wait below.
		assertEquals("申告已经受理", ShadowToast.getTextOfLatestToast());
		assertTrue(complaint.isFinishing());
		Screens.await(new Callable<Boolean>() {
			public Boolean call() {
				return !screens.routes.complaints.isEmpty();
			}
		});
		JSONObject sent = screens.routes.complaints.get(0);
		assertEquals("晚上网速很慢", sent.getString("content"));
		// The "dimensions" field holds the latitude as text, parsed and compared within 1e-9.
		assertEquals(32.05, Double.parseDouble(sent.getString("dimensions")), 1e-9);

		DeclarationActivity records = Screens.open(DeclarationActivity.class);
		ListView complaints = (ListView) records.findViewById(R.id.second_list);
		// The records screen lists the complaint just sent as soon as it opens, titled by its
		// content.
		assertEquals(1, complaints.getAdapter().getCount());
		View row = complaints.getAdapter().getView(0, null, complaints);
		assertEquals("晚上网速很慢", ((TextView) row.findViewById(R.id.textView_item_title)).getText().toString());
		// The first tab shows page 0 of the flipper, and the action button starts a new complaint.
		records.findViewById(R.id.tab_first).performClick();
		assertEquals(0, ((ViewFlipper) records.findViewById(R.id.viewFlipper)).getDisplayedChild());
		records.findViewById(R.id.btn_action).performClick();
		assertEquals(SelfEditComplaintActivity.class.getName(), next(records));
	}

	@Test
	public void faultDeclarationCallsTheServiceNumber() {
		TelephonyManager phone = (TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE);
		// The SIM is marked ready so the screen may place a call; the dialog's OK button then
		// starts ACTION_CALL to tel:10000.
		shadowOf(phone).setSimState(TelephonyManager.SIM_STATE_READY);
		DebugDeclarationActivity declaration = Screens.open(DebugDeclarationActivity.class);
		declaration.findViewById(R.id.debug_service_number).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).findViewById(R.id.btn_ok_button).performClick();
		Intent call = shadowOf(declaration).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals(Uri.parse("tel:10000"), call.getData());

		// back asks before it closes
		declaration.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// Back only opens a dialog, and the screen finishes once that dialog's OK button is
		// clicked.
		assertFalse(declaration.isFinishing());
		((AlertDialog) ShadowDialog.getLatestDialog()).findViewById(R.id.btn_ok_button).performClick();
		assertTrue(declaration.isFinishing());
	}

	@Test
	public void feedbackIsConfirmedSentAndListed() throws Exception {
		final SuggestionFeedBackActivity feedback = Screens.open(SuggestionFeedBackActivity.class);
		((EditText) feedback.findViewById(R.id.feedback_content)).setText("希望增加夜间提醒");
		((EditText) feedback.findViewById(R.id.feedback_phone_num)).setText("1391234");
		// Sending first asks for confirmation; the phone number is checked after confirming, and
		// the looper is idled so the toast about an invalid number is posted.
		feedback.findViewById(R.id.common_btn).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("请填写有效手机号码", ShadowToast.getTextOfLatestToast());

		((EditText) feedback.findViewById(R.id.feedback_phone_num)).setText(SignInTest.PHONE);
		feedback.findViewById(R.id.common_btn).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		final ListView list = (ListView) feedback.findViewById(R.id.feadback_list);
		Screens.await(new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter().getCount() == 1;
			}
		});
		// Suggestions are kept by phone number, so the entry is read back under the same number
		// that was entered.
		List<JSONObject> kept = screens.routes.suggestions.get(SignInTest.PHONE);
		assertEquals("希望增加夜间提醒", kept.get(0).getString("suggestion"));
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("希望增加夜间提醒", ((TextView) row.findViewById(R.id.feedback_list_item_content)).getText().toString());
	}

	/**
	 * Builds an intent carrying an update model with version 4.6.0, a download URL and the given
	 * forced flag, aimed at AutoUpdateActivity unless retargeted.
	 */
	static Intent update(boolean mustUpdate) {
		UpdateClientModel model = new UpdateClientModel();
		model.setVersion("4.6.0");
		model.setUrl("http://127.0.0.1/app.apk");
		model.setMustUpdate(mustUpdate);
		return new Intent(RuntimeEnvironment.getApplication(), AutoUpdateActivity.class).putExtra("model", model);
	}

	@Test
	public void updatePromptOffersLaterOnlyWhenNotForced() {
		AutoUpdateActivity prompt = Screens.open(AutoUpdateActivity.class, update(false));
		// The prompt shows the version with a capital V, and opening it broadcasts an update
		// intent with cancelNotice set to true.
		assertEquals("发现新版本 :V4.6.0，是否立即更新？", text(prompt, R.id.version_value));
		Intent notice = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);
		assertEquals("com.cndata.updateVersion", notice.getAction());
		assertTrue(notice.getBooleanExtra("cancelNotice", false));
		prompt.findViewById(R.id.act_update_later).performClick();
		assertTrue(prompt.isFinishing());

		AutoUpdateActivity forced = Screens.open(AutoUpdateActivity.class, update(true));
		// A forced update hides the whole cancel area, so only updating is offered.
		assertEquals(View.GONE, forced.findViewById(R.id.cancel_layout).getVisibility());
	}

	@Test
	public void updatingStartsTheDownloadWithItsProgress() {
		// External storage is marked mounted so the download can start and show its progress
		// dialog.
		org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
		AutoUpdateActivity prompt = Screens.open(AutoUpdateActivity.class, update(false));
		prompt.findViewById(R.id.act_update_ok).performClick();
		android.app.Dialog progress = ShadowDialog.getLatestDialog();
		assertNotNull(progress.findViewById(R.id.pb_down));
		// The prompt finishes once the download has started, while the progress dialog stays as
		// the latest dialog.
		assertTrue(prompt.isFinishing());

		// the hidden page starts it as it opens
		Intent hidden = update(true).setClass(RuntimeEnvironment.getApplication(), AutoUpdateHiddenActivity.class);
		Screens.open(AutoUpdateHiddenActivity.class, hidden);
		// Opening the hidden screen by itself shows a new progress dialog, different from the one
		// opened by the prompt.
		assertTrue(progress != ShadowDialog.getLatestDialog());
		assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.pb_down));
	}
}
