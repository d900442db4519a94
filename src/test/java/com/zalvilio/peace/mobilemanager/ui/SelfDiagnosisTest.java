/*
 * Drives the troubleshooting screens under Robolectric against a BackEnd whose test user holds two
 * lines, the broadband LINE and an iTV line, after a real sign-in. It covers the product list in
 * AutoDebugActivity, the iTV symptom picker, detection and repair in DebugCheckActivity, outcomes
 * that offer no repair, and the history list with its clearing. Faults are planted through
 * PeaceRoutes before a check starts. Answers arrive on background threads, so every test waits
 * with await. await, startWithUser and user are also used by the other test classes in this
 * package.
 */
package com.zalvilio.peace.mobilemanager.ui;

import android.content.Intent;
import android.os.Looper;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ListView;

import com.v2.activity.V2_LoginActivity;
import com.zalvilio.mobilemanager.R;
import com.zalvilio.mobilemanager.business.SignInTest;
import com.zalvilio.mobilemanager.business.UserInfoLoader;
import com.zalvilio.mobilemanager.model.UserInfo;
import com.zalvilio.mobilemanager.util.PreferenceStore;
import com.zalvilio.peace.mobilemanager.entity.Debug_Child_Entity;
import com.zalvilio.peace.mobilemanager.entity.DetectRecor;
import com.zalvilio.peace.mobilemanager.entity.TroubleSceneCode;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;

import standin.BackEnd;
import standin.BaseRoutes;
import standin.PeaceRoutes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The troubleshooting screens the page bridge opens (AutoDebugActivity and what it reaches) against
 * the back-end stand-in: products, detection, repair, history.
 */
@RunWith(RobolectricTestRunner.class)
public class SelfDiagnosisTest {
	/**
	 * Broadband account bound to the test user in startWithUser; detection() and the planted
	 * faults are keyed by it.
	 */
	static final String LINE = "025kd0001";
	/**
	 * iTV account added only in this class's setup, which gives the product list its second group.
	 */
	static final String ITV = "itv0001";

	BackEnd backEnd;
	/**
	 * Fault and history state of the current back end, which tests both plant and inspect.
	 */
	PeaceRoutes peace;

	/** Starts the back end with the test user, who has the broadband line LINE. */
	public static BackEnd startWithUser() throws Exception {
		// Each call starts a new back end; the caller owns it and must stop it, as every @After
		// here does.
		BackEnd backEnd = BackEnd.start();
		BaseRoutes.Account account = new BaseRoutes.Account(SignInTest.PHONE, SignInTest.PASSWORD);
		// The line and its access number are bound before the account is registered, so a sign-in
		// returns that line among the user's accounts.
		account.bindBroadband(LINE, "02584000001");
		BaseRoutes.of(backEnd).accounts.put(account.phone, account);
		return backEnd;
	}

	@Before
	public void signIn() throws Exception {
		backEnd = startWithUser();
		peace = PeaceRoutes.of(backEnd);
		BaseRoutes.Account account = BaseRoutes.of(backEnd).accounts.get(SignInTest.PHONE);
		// Added after startWithUser but before signIn, so the stored user data holds both lines;
		// prodSpecId is set to PeaceRoutes.ITV to mark the entry as iTV.
		Map<String, String> itv = new ConcurrentHashMap<String, String>();
		itv.put("netAccount", ITV);
		itv.put("accessNumber", "02584000009");
		itv.put("prodSpecId", PeaceRoutes.ITV);
		itv.put("areaCode", "025");
		itv.put("name", "iTV");
		account.brandAccounts.add(itv);
		SignInTest.signIn(SignInTest.PHONE, SignInTest.PASSWORD);
	}

	@After
	public void stopBackEnd() {
		backEnd.stop();
	}

	/** Idles the main looper until the condition holds (the answers come on a background thread). */
	public static void await(Callable<Boolean> condition) throws Exception {
		// Polls at most 500 times with a 10 ms sleep, which is roughly five seconds; each round
		// idles the main looper so callbacks posted by the background answer can run.
		for (int i = 0; i < 500 && !condition.call(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		// The condition is checked once more after the loop, so a change on the last round still
		// passes; otherwise the test fails with "timed out".
		assertTrue("timed out", condition.call());
	}

	static UserInfo user() {
		// Built from the preferences written by the latest sign-in, so it reflects the user of the
		// running test.
		return UserInfoLoader.load(new PreferenceStore(RuntimeEnvironment.getApplication()));
	}

	/**
	 * Builds extras for a broadband detection with detectId 1001 and prodSpec 2; only the account
	 * varies, so an unknown line can be checked as well.
	 */
	static Intent detection(String netAccount) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), DebugCheckActivity.class);
		intent.putExtra("UserInfo", user());
		intent.putExtra("detectId", "1001");
		intent.putExtra("accessNumber", "02584000001");
		intent.putExtra("prodSpec", "2");
		intent.putExtra("netAccount", netAccount);
		return intent;
	}

	@Test
	public void theUsersProductsAreListedAndOpenTheirChecks() throws Exception {
		final AutoDebugActivity home = Robolectric.buildActivity(AutoDebugActivity.class).setup().get();
		// The group list fills only after the product query returns.
		await(() -> home.groupList.size() > 0);

		ExpandableListView list = (ExpandableListView) home.findViewById(R.id.debug_group_list);
		assertTrue(list.isShown());
		assertEquals(2, list.getExpandableListAdapter().getGroupCount());
		assertEquals(LINE, home.groupList.get(0).getNetAccount());
		assertEquals(ITV, home.groupList.get(1).getNetAccount());

		// broadband: the self-help page for that line
		list.performItemClick(null, 0, 0);
		// Clicking the broadband group starts the web self-help page directly instead of expanding
		// the group.
		Intent web = shadowOf(home).getNextStartedActivity();
		assertEquals(AutoDebugWebActivity.class.getName(), web.getComponent().getClassName());
		assertEquals(LINE, web.getStringExtra("netAccount"));

		// iTV: the group opens on its troubles; one with several symptoms asks for the symptom first
		list.performItemClick(null, 1, 0);
		// Once group 1 is expanded, its first child sits at flat position 2, which the next click
		// selects.
		assertTrue(list.isGroupExpanded(1));
		list.performItemClick(null, 2, 0);
		Intent codes = shadowOf(home).getNextStartedActivity();
		assertEquals(ITVProblemCodeActivity.class.getName(), codes.getComponent().getClassName());
		assertEquals(ITV, codes.getStringExtra("netAccount"));
		// The iTV path sends prodSpec 3, while broadband detection uses 2.
		assertEquals("3", codes.getStringExtra("prodSpec"));

		// the picker shows the symptoms with codes and checks the chosen one
		ITVProblemCodeActivity picker = Robolectric.buildActivity(ITVProblemCodeActivity.class, codes).setup().get();
		GridView grid = (GridView) picker.findViewById(R.id.custom_gridview);
		assertEquals(2, grid.getAdapter().getCount());
		// Choosing grid position 1 copies that symptom's name into the input field.
		grid.performItemClick(null, 1, 1);
		assertEquals("提示错误码1302", LoginDebugTest.text(picker, R.id.fault_info_input));
		// the view the picker submits with reads so
		assertEquals("提交", LoginDebugTest.text(picker, R.id.goback));
		picker.findViewById(R.id.goback).performClick();
		Intent check = shadowOf(picker).getNextStartedActivity();
		assertEquals(DebugCheckActivity.class.getName(), check.getComponent().getClassName());
		// The detectId passed on is the chosen symptom's scene code, not the trouble's own id.
		assertEquals("2001-2", check.getStringExtra("detectId"));
		assertEquals(ITV, check.getStringExtra("netAccount"));
		assertEquals(SignInTest.PHONE, ((UserInfo) check.getSerializableExtra("UserInfo")).getAccount());
	}

	@Test
	public void aSymptomTypedWithoutAMatchingCodeIsStillChecked() throws Exception {
		// Built by hand so the picker can run without the product list; it carries two scene
		// codes.
		Debug_Child_Entity trouble = new Debug_Child_Entity("iTV无法观看", "2001", 3, 1);
		trouble.setTroubleSceneCodeList(Arrays.asList(
				new TroubleSceneCode(new JSONObject().put("sceneName", "黑屏").put("sceneCode", "2001-1").put("privilageType", 0)),
				new TroubleSceneCode(new JSONObject().put("sceneName", "提示错误码1302").put("sceneCode", "2001-2").put("privilageType", 0))));
		Intent codes = new Intent(RuntimeEnvironment.getApplication(), ITVProblemCodeActivity.class);
		codes.putExtra("Debug_Child_Entity", trouble);
		codes.putExtra("netAccount", ITV);
		ITVProblemCodeActivity picker = Robolectric.buildActivity(ITVProblemCodeActivity.class, codes).setup().get();
		// Text that matches no scene name still starts a check, and the text travels in the
		// faultInfo extra.
		LoginDebugTest.type(picker, R.id.fault_info_input, "花屏");
		picker.findViewById(R.id.goback).performClick();
		Intent check = shadowOf(picker).getNextStartedActivity();
		assertEquals(DebugCheckActivity.class.getName(), check.getComponent().getClassName());
		assertEquals("花屏", check.getStringExtra("faultInfo"));
	}

	@Test
	public void anExpiredSessionAsksForSignInAgain() throws Exception {
		((Map<?, ?>) backEnd.state.get("sessions")).clear();
		// The sessions map was cleared just above, so the token from signIn is no longer accepted
		// and the product query is refused.
		final AutoDebugActivity home = Robolectric.buildActivity(AutoDebugActivity.class).setup().get();
		await(() -> shadowOf(home).peekNextStartedActivity() != null);
		assertEquals(V2_LoginActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		// No groups are filled when the session has expired.
		assertTrue(home.groupList.isEmpty());
	}

	@Test
	public void aDetectedFaultIsRepairedAndTheLineChecksClean() throws Exception {
		// A fault with a repair action and 0 as its last value offers repair; the next test shows
		// that an empty action gives no repair and 1 gives the area-outage message.
		peace.addFault(LINE, new PeaceRoutes.Fault("光猫端口", "光猫端口状态异常", "reset-port", 0));
		final DebugCheckActivity check = Robolectric.buildActivity(DebugCheckActivity.class, detection(LINE)).setup().get();
		// fixInfo is set once the detection answer has been handled, so it marks the end of a
		// check.
		await(() -> check.fixInfo != null);
		assertEquals("检测到当前有异常,建议您点击修复", LoginDebugTest.text(check, R.id.result));
		assertEquals("光猫端口状态异常", LoginDebugTest.text(check, R.id.text_exception_info));
		assertTrue(check.fixButton.isEnabled());

		check.fixButton.performClick();
		await(() -> check.resultDialog != null);
		assertEquals("已完成修复,请尝试故障是否修复.", LoginDebugTest.text(check, R.id.result));
		// Repairing removes the fault from the back end's list for this line.
		assertTrue(peace.faults.get(LINE).isEmpty());

		check.resultDialog.dismiss();
		// Reset by hand so the next await waits for the new check instead of seeing the previous
		// result.
		check.fixInfo = null;
		check.recheckButton.performClick();
		await(() -> check.fixInfo != null);
		assertEquals("检测结果没有异常", LoginDebugTest.text(check, R.id.result));
		assertFalse(check.fixButton.isEnabled());
	}

	@Test
	public void faultsThatCannotBeRepairedHereOfferNoRepair() throws Exception {
		peace.addFault(LINE, new PeaceRoutes.Fault("区域网络", "区域故障", "", 1));
		final DebugCheckActivity outage = Robolectric.buildActivity(DebugCheckActivity.class, detection(LINE)).setup().get();
		await(() -> outage.fixInfo != null);
		assertEquals("很抱歉,您目前所在的区域存在突发性故障.", LoginDebugTest.text(outage, R.id.result));
		assertFalse(outage.fixButton.isEnabled());

		// Cleared so the region fault does not affect the second check.
		peace.faults.clear();
		peace.addFault(LINE, new PeaceRoutes.Fault("光猫", "光猫故障", "", 0));
		final DebugCheckActivity unfixable = Robolectric.buildActivity(DebugCheckActivity.class, detection(LINE)).setup().get();
		await(() -> unfixable.fixInfo != null);
		assertEquals("检测到当前有异常,不可修复", LoginDebugTest.text(unfixable, R.id.result));
		assertFalse(unfixable.fixButton.isEnabled());

		// a line the back end does not know: its answer is shown, nothing is detected, and it can be checked again
		final DebugCheckActivity unknown = Robolectric.buildActivity(DebugCheckActivity.class, detection("025kd9999")).setup().get();
		// For an unknown line, the scan status turns into the retry label and fixInfo stays null.
		await(() -> "重新检测".equals(LoginDebugTest.text(unknown, R.id.text_scan_status)));
		assertNull(unknown.fixInfo);
		unknown.findViewById(R.id.text_scan_status).performClick();
		assertEquals("检测中...", LoginDebugTest.text(unknown, R.id.text_scan_status));
		// checking returns to false once the repeated check ends.
		await(() -> !unknown.checking);
	}

	@Test
	public void theHistoryListsEachCheckAndIsCleared() throws Exception {
		peace.addFault(LINE, new PeaceRoutes.Fault("光猫端口", "光猫端口状态异常", "reset-port", 0));
		// Running one check first makes the back end store exactly one history record for the
		// user.
		final DebugCheckActivity check = Robolectric.buildActivity(DebugCheckActivity.class, detection(LINE)).setup().get();
		await(() -> check.fixInfo != null);

		Intent intent = new Intent(RuntimeEnvironment.getApplication(), DebugHistoryActivity.class);
		intent.putExtra("UserInfo", user());
		final DebugHistoryActivity history = Robolectric.buildActivity(DebugHistoryActivity.class, intent).setup().get();
		await(() -> history.records.size() > 0);
		ListView list = (ListView) history.findViewById(R.id.debug_history_list);
		assertEquals(1, list.getAdapter().getCount());
		DetectRecor record = history.records.get(0);
		assertEquals(1, record.getErrorCount());
		// productType 2 matches the prodSpec that detection() sends, and errorCount 1 counts the
		// single planted fault.
		assertEquals(2, record.getProductType());

		// a record opens on its check items
		list.performItemClick(null, 0, 0);
		Intent detail = shadowOf(history).getNextStartedActivity();
		DebugHistoryItemActivity item = Robolectric.buildActivity(DebugHistoryItemActivity.class, detail).setup().get();
		assertEquals(1, ((ListView) item.findViewById(R.id.noaccess_list)).getAdapter().getCount());

		// The clear control empties the list on screen and removes the user's history on the back
		// end.
		history.findViewById(R.id.debug_history_text).performClick();
		await(() -> history.records.isEmpty());
		assertTrue(history.findViewById(R.id.id_layout_nodata).isShown());
		assertNull(peace.history.get(SignInTest.PHONE));
	}
}
