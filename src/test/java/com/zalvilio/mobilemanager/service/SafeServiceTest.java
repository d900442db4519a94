/*
 * Drives interception end to end through the app's own screens rather than by calling the service
 * directly. The add and settings helpers click through real activities, then deliverServiceStarts
 * hands each queued start request to a single SafeService that is built on first use. receiveSms
 * and ring raise the SMS and phone-state broadcasts that the service's receivers handle. Results
 * are read back from the database through saved, which polls because records land after the
 * broadcast returns, and from the notifications and the InterceptActivity lists. The service field
 * stays null until some helper has caused a start, so tests that touch it directly must add an
 * entry or choose a mode first.
 */
package com.zalvilio.mobilemanager.service;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zalvilio.mobilemanager.R;
import com.zalvilio.mobilemanager.database.DataBase;
import com.zalvilio.mobilemanager.database.InterceptSmsDao;
import com.zalvilio.mobilemanager.database.InterceptTelDao;
import com.zalvilio.mobilemanager.intercept.AddBlacklistActivity;
import com.zalvilio.mobilemanager.intercept.AddKeywordActivity;
import com.zalvilio.mobilemanager.intercept.AddWhitelistActivity;
import com.zalvilio.mobilemanager.intercept.DeviceContacts;
import com.zalvilio.mobilemanager.intercept.InterceptActivity;
import com.zalvilio.mobilemanager.intercept.InterceptSettingActivity;
import com.zalvilio.mobilemanager.model.InterceptSms;
import com.zalvilio.mobilemanager.model.InterceptTel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.io.ByteArrayOutputStream;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Interception as the screens set it up: lists edited on the add screens, which start SafeService;
 * the service's receivers get the phone's SMS and call broadcasts.
 */
@RunWith(RobolectricTestRunner.class)
public class SafeServiceTest {
	Application app;
	/**
	 * Null until the first start request is delivered; after that every later start goes to this
	 * same instance, as it would for a service that is already running.
	 */
	ServiceController<SafeService> service;
	DeviceContacts contacts;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		// Granted before any test so the phone-state broadcasts sent by ring can be acted on
		// without a permission denial.
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		// Installed fresh in each test; the mode 4 test adds a contact through it.
		contacts = DeviceContacts.install();
	}

	/** Hands the service the start requests the screens made, as the system does. */
	void deliverServiceStarts() {
		// Robolectric only queues startService calls, so this drains the queue. The first intent
		// creates the service, and then every intent, that first one included, goes through
		// onStartCommand, with the start id always 1.
		for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null;) {
			// Fails if the screens started anything other than SafeService.
			assertEquals(SafeService.class.getName(), intent.getComponent().getClassName());
			if (service == null) {
				service = Robolectric.buildService(SafeService.class, intent).create();
			}
			service.get().onStartCommand(intent, 0, 1);
		}
	}

	void addBlack(String number) {
		AddBlacklistActivity add = Robolectric.buildActivity(AddBlacklistActivity.class).setup().get();
		((EditText) add.findViewById(R.id.add_blacklist_number_edit)).setText(number);
		// The confirm click requests a SafeService start, and that start must be delivered before
		// any broadcast so the service is running to receive it.
		add.findViewById(R.id.add_blacklist_confirm_btn).performClick();
		deliverServiceStarts();
	}

	void addWhite(String number) {
		AddWhitelistActivity add = Robolectric.buildActivity(AddWhitelistActivity.class).setup().get();
		((EditText) add.findViewById(R.id.add_whitelist_number_edit)).setText(number);
		add.findViewById(R.id.add_whitelist_confirm_btn).performClick();
		deliverServiceStarts();
	}

	void addKeyword(String word) {
		AddKeywordActivity add = Robolectric.buildActivity(AddKeywordActivity.class).setup().get();
		((EditText) add.findViewById(R.id.add_keyword_edit)).setText(word);
		add.findViewById(R.id.add_keyword_confirm_btn).performClick();
		deliverServiceStarts();
	}

	/** Picks a mode on the settings screen (1 to 4 as listed there). */
	void chooseMode(int row) {
		InterceptSettingActivity settings = Robolectric.buildActivity(InterceptSettingActivity.class).setup().get();
		// The second settings row opens the mode dialog, which is read back as the latest dialog.
		// The row argument maps 1–4 onto the dialog's rows at index 0–3, so any other value throws
		// ArrayIndexOutOfBoundsException.
		settings.findViewById(R.id.intercept_mode_row_two).performClick();
		int[] rows = { R.id.intercept_mode_one_row, R.id.intercept_mode_two_row, R.id.intercept_mode_three_row,
				R.id.intercept_mode_four_row };
		org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(rows[row - 1]).performClick();
		deliverServiceStarts();
	}

	/** An SMS-DELIVER PDU (no SMSC, UCS2 text). */
	static byte[] pdu(String from, String text) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// A zero SMSC length octet, so the SMS-DELIVER first octet follows directly.
		out.write(0x00);
		out.write(0x04);
		// The address length counts digits, not octets: 11 for an eleven-digit number.
		out.write(from.length());
		out.write(0x81);
		// Odd-length numbers are padded with F so the digits pair into semi-octets.
		String digits = from.length() % 2 == 1 ? from + "F" : from;
		for (int i = 0; i < digits.length(); i += 2) {
			// Each pair is written low digit first: for 13800000001, padded to 13800000001F, the
			// pair 13 becomes 0x31 and the last pair 1F becomes 0xF1.
			out.write(Integer.parseInt("" + digits.charAt(i + 1) + digits.charAt(i), 16));
		}
		// Protocol identifier 0, then data coding scheme 8 for UCS2, matching the UTF-16BE text
		// below.
		out.write(0x00);
		out.write(0x08);
		// Fills the seven-octet timestamp field that precedes the user data.
		out.write(new byte[] { 0x52, 0x10, 0x10, 0x21, 0x43, 0x65, 0x00 });
		byte[] text16 = text.getBytes("UTF-16BE");
		// For UCS2 the user-data length is counted in octets, two per character here, so 明天上午开会
		// gives 12. It is written as a single byte, so the text must stay at 127 characters or
		// fewer.
		out.write(text16.length);
		out.write(text16);
		return out.toByteArray();
	}

	/** The phone receiving a message in one or more parts. */
	void receiveSms(String from, String... parts) throws Exception {
		// Each part becomes its own PDU in the pdus extra, as a multipart message arrives; the
		// mode test expects the parts to be joined into one record.
		Object[] pdus = new Object[parts.length];
		for (int i = 0; i < parts.length; i++) {
			pdus[i] = pdu(from, parts[i]);
		}
		Intent intent = new Intent("android.provider.Telephony.SMS_RECEIVED");
		intent.putExtra("pdus", pdus);
		// Sent ordered, as SMS_RECEIVED is, so a receiver may abort it; idling the main looper
		// then runs the receivers.
		app.sendOrderedBroadcast(intent, null);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A call ringing and then ending after the given time (a few milliseconds at least). */
	void ring(String from, long millis) throws Exception {
		TelephonyManager telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		// The shadow's call state is set before each broadcast so that anything asking
		// TelephonyManager sees the state that matches the broadcast.
		shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_RINGING, from);
		Intent intent = new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
		intent.putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, from);
		app.sendBroadcast(intent);
		shadowOf(Looper.getMainLooper()).idle();
		// A real sleep, not looper time, so wall-clock readings taken at the ringing and the idle
		// broadcast differ by at least millis; the blocked-call test expects a time above 0.
		Thread.sleep(millis);
		shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_IDLE, from);
		// The idle broadcast carries no number; the number is only in the shadow state set just
		// above.
		app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED));
		shadowOf(Looper.getMainLooper()).idle();
	}

	List<?> read(boolean sms) {
		// A new DataBase for each read, closed in finally even when a query throws, so repeated
		// polling leaves no connection open.
		DataBase db = new DataBase(app);
		try {
			return sms ? new InterceptSmsDao(db).queryAll() : new InterceptTelDao(db).queryAll();
		} finally {
			db.close();
		}
	}

	/** The intercepted messages or calls once the save tasks are done (waiting for that many). */
	List<?> saved(boolean sms, int expected) throws Exception {
		// Polls at most 200 times, about two seconds, idling the looper each round. If fewer
		// records than expected arrive, the loop just ends and the caller's assertions report it.
		for (int i = 0; i < 200 && read(sms).size() < expected; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		// The extra wait lets records beyond the expected count land too. Asking for more than
		// should arrive therefore proves that nothing extra came, as the switch test does with
		// savedCalls(4) and savedSms(1).
		Thread.sleep(50);
		return read(sms);
	}

	@SuppressWarnings("unchecked")
	List<InterceptSms> savedSms(int expected) throws Exception {
		return (List<InterceptSms>) saved(true, expected);
	}

	@SuppressWarnings("unchecked")
	List<InterceptTel> savedCalls(int expected) throws Exception {
		return (List<InterceptTel>) saved(false, expected);
	}

	NotificationManager notifications() {
		return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	static String rowText(ListView list, int position, int id) {
		// A null convertView means the row is inflated fresh from the adapter's current data.
		View row = list.getAdapter().getView(position, null, list);
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void blockedSmsIsRecordedNotifiedAndShown() throws Exception {
		addBlack("13800000001");
		receiveSms("13800000001", "明天上午开会");

		// The tests expect reason 2 for a blacklist match, for messages and calls alike.
		List<InterceptSms> saved = savedSms(1);
		assertEquals(1, saved.size());
		assertEquals("13800000001", saved.get(0).getNumber());
		assertEquals("明天上午开会", saved.get(0).getContent());
		assertEquals(2, saved.get(0).getReason());

		List<Notification> shown = shadowOf(notifications()).getAllNotifications();
		assertEquals(1, shown.size());
		// The notice's content intent is read back and used to open the list screen, as a tap
		// would.
		Intent open = shadowOf(shown.get(0).contentIntent).getSavedIntent();
		assertEquals(InterceptActivity.class.getName(), open.getComponent().getClassName());

		InterceptActivity screen = Robolectric.buildActivity(InterceptActivity.class, open).setup().get();
		assertEquals("1", ((TextView) screen.findViewById(R.id.record_count)).getText().toString());
		ListView list = (ListView) screen.findViewById(R.id.intercept_list);
		// On the SMS list this record is expected at position 1, while the refused-call list in
		// the next test starts at 0.
		assertEquals("13800000001", rowText(list, 1, R.id.sms_item_number_text));
		assertTrue(rowText(list, 1, R.id.sms_item_content_text).endsWith("明天上午开会"));
		assertEquals("黑名单拦截", rowText(list, 1, R.id.sms_item_intercept_reason_text));
	}

	@Test
	public void blockedCallIsRecordedNotifiedAndShown() throws Exception {
		addBlack("13800000002");
		ring("13800000002", 20);

		List<InterceptTel> saved = savedCalls(1);
		assertEquals(1, saved.size());
		assertEquals("13800000002", saved.get(0).getNumber());
		assertEquals(2, saved.get(0).getReason());
		assertTrue(saved.get(0).getTime() > 0);
		assertEquals(1, shadowOf(notifications()).size());
		Intent open = shadowOf(shadowOf(notifications()).getAllNotifications().get(0).contentIntent).getSavedIntent();
		// Unlike the SMS notice, the call notice opens MainActivity, so the list screen is opened
		// directly and switched to its refused-calls tab.
		assertEquals(com.zalvilio.mobilemanager.activity.MainActivity.class.getName(), open.getComponent().getClassName());

		InterceptActivity screen = Robolectric.buildActivity(InterceptActivity.class).setup().get();
		screen.findViewById(R.id.refused_tab_text).performClick();
		ListView list = (ListView) screen.findViewById(R.id.refused_list);
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("13800000002", rowText(list, 0, R.id.tel_item_number_text));
	}

	static String numbersAndReasons(List<InterceptSms> saved) {
		StringBuilder text = new StringBuilder();
		// Walks from the end because the query returns the newest first, as the call test shows,
		// so the string reads in receiving order.
		for (int i = saved.size() - 1; i >= 0; i--) {
			text.append(saved.get(i).getNumber()).append(':').append(saved.get(i).getReason()).append(' ');
		}
		return text.toString().trim();
	}

	@Test
	public void smartModeBlocksBlackNumbersPrefixesAndKeywordsButLetsTheWhiteListThrough() throws Exception {
		// 170* is a prefix entry, and 95* whitelists 95588, so 95588's keyword text is let
		// through, as is the whitelisted number's.
		addBlack("170*");
		addWhite("13900000009");
		addWhite("95*");
		addKeyword("中奖");

		receiveSms("17012345678", "您好");
		receiveSms("13600000003", "恭喜您中奖了, 请点击领取");
		receiveSms("13900000009", "你中奖了吗");
		receiveSms("95588", "您已中奖, 积分兑换");
		receiveSms("13600000004", "晚上一起吃饭");

		// Only the black-prefix number (reason 2) and the keyword message from an unlisted number
		// (reason 1) are recorded; the plain message from 13600000004 is not.
		assertEquals("17012345678:2 13600000003:1", numbersAndReasons(savedSms(2)));
	}

	@Test
	public void otherModesBlockWhatTheyNameWithOneRecordForEachMessage() throws Exception {
		addWhite("13900000009");
		contacts.add("张三", "13700000007");
		// In mode 3 the whitelisted number gets through, while the unlisted one is recorded with
		// reason 4 as a single record holding both parts.
		chooseMode(3);
		receiveSms("13600000005", "第一段", "第二段");
		receiveSms("13900000009", "白名单");
		assertEquals("13600000005:4", numbersAndReasons(savedSms(1)));
		assertEquals("第一段第二段", savedSms(1).get(0).getContent());

		chooseMode(4);
		// The contact was added after addWhite created the service, so the numbers are reloaded
		// before mode 4 is tested. In mode 4 the contact passes and the stranger is recorded with
		// reason 5.
		service.get().loadContactNumbers();
		receiveSms("13700000007", "联系人");
		receiveSms("13600000006", "陌生人");
		assertEquals("13600000005:4 13600000006:5", numbersAndReasons(savedSms(2)));
	}

	@Test
	public void callsFromBlackPrefixesAreEndedShortOnesRecordedAndTheSwitchStopsAll() throws Exception {
		addBlack("170*");
		// The whitelist outranks the prefix: 17000000009 matches 170* yet is let through.
		addWhite("17000000009");
		ring("17012345678", 20);
		ring("17000000009", 20);
		ring("13600000008", 20);
		// the newest first; calls let through that ring only briefly are kept as one-ring calls
		StringBuilder calls = new StringBuilder();
		for (InterceptTel call : savedCalls(3)) {
			calls.append(call.getNumber()).append(':').append(call.getReason()).append(' ');
		}
		assertEquals("13600000008:1 17000000009:1 17012345678:2", calls.toString().trim());

		InterceptSettingActivity settings = Robolectric.buildActivity(InterceptSettingActivity.class).setup().get();
		// The first settings row is the interception switch; turning it off reaches the service as
		// a start request, like the other setting changes.
		settings.findViewById(R.id.intercept_mode_row_one).performClick();
		deliverServiceStarts();
		ring("17012345679", 20);
		receiveSms("17012345679", "您好");
		// Waiting for a fourth call and a first message runs the full poll, which proves that
		// neither the call nor the SMS made after the switch was recorded.
		assertEquals(3, savedCalls(4).size());
		assertEquals(0, savedSms(1).size());
	}
}
