/*
 * Checks how intercepted messages are reported and deleted against a local BackEnd. Before each
 * test, setUp starts the back end, registers and signs in one account, and writes two intercepted
 * messages into the app database; the screens then work on those rows. Reports reach the back end
 * off the main thread, so saved() polls the database and drains the main looper until the expected
 * rows carry the reported flag. tearDown stops the back end, so each test gets a fresh one.
 */
package com.zalvilio.mobilemanager.intercept;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.zalvilio.mobilemanager.R;
import com.zalvilio.mobilemanager.business.SignInTest;
import com.zalvilio.mobilemanager.database.DataBase;
import com.zalvilio.mobilemanager.database.InterceptSmsDao;
import com.zalvilio.mobilemanager.model.InterceptSms;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import standin.BackEnd;
import standin.BaseRoutes;
import standin.InterceptRoutes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The batch screen reports the chosen intercepted messages to the back end and deletes them; the
 * intercept list reports one message from its row.
 */
@RunWith(RobolectricTestRunner.class)
public class BatchOperationTest {
	/**
	 * Started in setUp and stopped in tearDown; its route state collects the reports the app
	 * sends.
	 */
	BackEnd backEnd;
	Application app;

	@Before
	public void setUp() throws Exception {
		backEnd = BackEnd.start();
		// The account must exist on the back end before signIn runs, so that the sign-in has an
		// account to match.
		BaseRoutes.of(backEnd).accounts.put(SignInTest.PHONE, new BaseRoutes.Account(SignInTest.PHONE, SignInTest.PASSWORD));
		SignInTest.signIn(SignInTest.PHONE, SignInTest.PASSWORD);
		app = RuntimeEnvironment.getApplication();
		// The database is opened only for the inserts and closed afterwards; saved() opens and
		// closes its own on each poll.
		DataBase db = new DataBase(app);
		for (String number : new String[] { "13600000061", "13600000062" }) {
			InterceptSms sms = new InterceptSms();
			sms.setNumber(number);
			sms.setContent("中奖通知 " + number);
			sms.setReason(1);
			sms.setTime(System.currentTimeMillis());
			new InterceptSmsDao(db).insert(sms);
		}
		db.close();
	}

	@After
	public void tearDown() {
		backEnd.stop();
	}

	/**
	 * Polls up to 500 times, about 10 ms apart, until exactly count rows have isReported equal to
	 * reported and at least count rows exist. It returns the last list read even if the wait ran
	 * out, so callers must assert on the result. Idling the main looper before each read lets
	 * posted results land first. Example: after both messages are reported, saved(true, 2) stops
	 * as soon as both rows read true.
	 */
	List<InterceptSms> saved(boolean reported, int count) throws InterruptedException {
		List<InterceptSms> all = null;
		for (int i = 0; i < 500; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			DataBase db = new DataBase(app);
			all = new InterceptSmsDao(db).queryAll();
			db.close();
			int matching = 0;
			for (InterceptSms sms : all) {
				matching += sms.getIsReported() == reported ? 1 : 0;
			}
			if (matching == count && all.size() >= count) {
				break;
			}
			Thread.sleep(10);
		}
		return all;
	}

	@Test
	public void chosenMessagesAreReportedAndDeleted() throws Exception {
		BatchOperationSmsActivity screen = Robolectric.buildActivity(BatchOperationSmsActivity.class).setup().get();
		// With nothing chosen, send only shows the toast and opens no dialog.
		screen.findViewById(R.id.batch_send_btn).performClick();
		assertEquals("请选择短信", ShadowToast.getTextOfLatestToast());

		screen.findViewById(R.id.batch_sms_select_all_btn).performClick();
		screen.findViewById(R.id.batch_send_btn).performClick();
		// The report starts only when the confirmation dialog's positive button is clicked;
		// without that click nothing reaches the back end.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		List<InterceptSms> all = saved(true, 2);
		assertTrue(all.get(0).getIsReported() && all.get(1).getIsReported());
		// There is one report per chosen message, and each names the signed-in phone as reporter.
		List<org.json.JSONObject> reports = InterceptRoutes.of(backEnd).reports;
		assertEquals(2, reports.size());
		assertEquals(SignInTest.PHONE, reports.get(0).getString("reporter"));

		ListView list = (ListView) screen.findViewById(R.id.sms_list);
		// Choosing the first row and deleting should leave one of the two rows. The loop polls for
		// about 5 s because the list shrinks only after posted work runs.
		list.getAdapter().getView(0, null, list).findViewById(R.id.id_img_select).performClick();
		screen.findViewById(R.id.batch_delete_btn).performClick();
		for (int i = 0; i < 500 && list.getAdapter().getCount() != 1; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		assertEquals(1, list.getAdapter().getCount());
	}

	@Test
	public void aMessageReportedFromItsRowStaysReported() throws Exception {
		InterceptActivity screen = Robolectric.buildActivity(InterceptActivity.class).setup().get();
		// Idling lays out the list's rows; getChildAt reads those laid-out children, not freshly
		// inflated ones.
		shadowOf(Looper.getMainLooper()).idle();
		ListView list = (ListView) screen.findViewById(R.id.intercept_list);
		// Reports the second message through its row's own button.
		list.getChildAt(1).findViewById(R.id.sms_item_report_btn).performClick();
		saved(true, 1);
		assertEquals("举报成功", ShadowToast.getTextOfLatestToast());

		// the row drawn again keeps the mark and offers no second report
		View row = list.getAdapter().getView(1, null, list);
		assertEquals(View.VISIBLE, row.findViewById(R.id.sms_item_report_img).getVisibility());
		assertFalse(row.findViewById(R.id.sms_item_report_btn).hasOnClickListeners());
		// The back end still holds a single report, so the redrawn row did not send the report
		// again.
		assertEquals(1, InterceptRoutes.of(backEnd).reports.size());
	}
}
