/*
 * Before each test, signs in, marks the number OPEN, fetches the country list with a direct post
 * and caches it on UIApplication, and sets a last known fix, since RoamTipCreate needs the list
 * and the fix. createReminder drives the form as a user would, storedTips reads reminders back
 * through TipDatabaseHelper, and tomorrowAt builds the expected end times. The tests follow a
 * reminder from form to database, AlarmManager, list, detail and notification. They also cover a
 * form whose session expired, rescheduling at boot, and deletion with its alarm.
 */
package com.zalvilio.mobilemanager.roam;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zalvilio.mobilemanager.R;
import com.zalvilio.mobilemanager.UIApplication;
import com.zalvilio.mobilemanager.business.RequestData;
import com.zalvilio.mobilemanager.business.ResponseData;
import com.zalvilio.mobilemanager.business.SignInTest;
import com.zalvilio.mobilemanager.model.Country;
import com.zalvilio.mobilemanager.util.Constants;
import com.zalvilio.mobilemanager.util.PreferenceStore;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;
import java.util.List;
import java.util.Map;

import standin.BackEnd;
import standin.RoamRoutes;

import static com.zalvilio.mobilemanager.roam.RoamCountryListTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Trip reminders: RoamTipCreate checks with the back end that the number can roam in the country,
 * stores the reminder and sets its alarm; RoamTips lists the reminders and RoamTipDetail shows one;
 * the alarm's broadcast posts the reminder, and after a reboot AlarmInitReceiver sets it again.
 */
@RunWith(RobolectricTestRunner.class)
public class RoamTipTest {
	BackEnd backEnd;
	Context app;

	@Before
	public void signIn() throws Exception {
		backEnd = RoamCountryListTest.startSignedIn();
		app = RuntimeEnvironment.getApplication();
		// The number is marked as fully roaming, so the form's check against the back end
		// succeeds.
		RoamRoutes.of(backEnd).roamingService.put(SignInTest.PHONE, RoamRoutes.OPEN);
		// the country list the list screen keeps, and a fix, as the reminder screen needs both
		JSONObject countries = (JSONObject) SignInTest.post(Constants.URL_SHOW_COUNTRIES,
				RequestData.getCountryList(new PreferenceStore(app)));
		// ResponseData.getCountryList parses the reply into the same list the country screen would
		// otherwise have cached.
		UIApplication.getInstance().setCountrys(ResponseData.getCountryList(countries));
		RoamCountryListTest.fixAt(32.06, 118.79);
	}

	@After
	public void stopBackEnd() {
		UIApplication.getInstance().setCountrys(null);
		backEnd.stop();
	}

	/** Fills the form as a user does (end of the trip tomorrow at the given time) and saves it. */
	static void createReminder(String country, String endTime, String remark) throws Exception {
		final RoamTipCreate create = Robolectric.buildActivity(RoamTipCreate.class).setup().get();
		create.countryAutoComplete.setText(country);
		// Closes the suggestion popup that typing can open, leaving the typed name as the entered
		// country.
		create.countryAutoComplete.dismissDropDown();
		// Hours and minutes as text; "8:05" below shows a single-digit hour is accepted.
		create.endTimeButton.setText(endTime);
		((TextView) create.findViewById(R.id.country_remark)).setText(remark);
		// Checks the first box, which the stored reminder reports as rate 1.
		create.findViewById(R.id.country_checkBox_1).performClick();
		create.findViewById(R.id.confirm_btn).performClick();
		// Saving waits for the back-end check, so the form finishes only after that answer arrives
		// on the looper.
		waitFor(() -> create.isFinishing());
	}

	static List<Tip> storedTips() {
		// A fresh helper per call, closed afterwards, so each read sees what the app has stored so
		// far.
		TipDatabaseHelper database = new TipDatabaseHelper(RuntimeEnvironment.getApplication());
		database.open();
		List<Tip> tips = database.selectAll();
		database.close();
		return tips;
	}

	static Calendar tomorrowAt(int hour, int minute) {
		// Tomorrow in the default time zone, with seconds and milliseconds zeroed so it can equal
		// a time entered as hours and minutes.
		Calendar end = Calendar.getInstance();
		end.add(Calendar.DAY_OF_MONTH, 1);
		end.set(Calendar.HOUR_OF_DAY, hour);
		end.set(Calendar.MINUTE, minute);
		end.set(Calendar.SECOND, 0);
		end.set(Calendar.MILLISECOND, 0);
		return end;
	}

	@Test
	public void reminderIsCreatedStoredShownAndFired() throws Exception {
		createReminder("日本", "12:30", "带好转换插头");

		List<Tip> tips = storedTips();
		assertEquals(1, tips.size());
		Tip tip = tips.get(0);
		assertEquals("日本", tip.getCountryName());
		assertEquals("带好转换插头", tip.getContent());
		assertEquals(1, tip.getRate());
		// noon stays noon
		assertEquals(tomorrowAt(12, 30).getTimeInMillis(), tip.getEndTime());
		// The country code is kept as JSON text in the "other" field; the message argument prints
		// that field if the check fails.
		assertTrue(tip.getOther(), tip.getOther().contains("\"countryCode\":\"JP\""));

		AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
		ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).peekNextScheduledAlarm();
		// The first alarm triggers 59 000 ms after the end time, for example 12:30:00 to 12:30:59.
		// Alarms set again at boot use the end time exactly.
		assertEquals(tip.getEndTime() + 59000L, alarm.getTriggerAtMs());

		// each reminder keeps its own alarm
		createReminder("韩国", "8:05", "");
		assertEquals(2, storedTips().size());
		// A second reminder adds a second alarm instead of replacing the first one's
		// PendingIntent.
		assertEquals(2, shadowOf(alarms).getScheduledAlarms().size());

		// shown in the list and in detail
		RoamTips list = Robolectric.buildActivity(RoamTips.class).setup().get();
		ListView listView = (ListView) list.findViewById(R.id.tipListView);
		assertEquals(2, listView.getAdapter().getCount());
		View row = listView.getAdapter().getView(0, null, listView);
		// Row text starts with the country, "---", then the remark.
		assertTrue(((TextView) row.findViewById(R.id.tip_item_text)).getText().toString().startsWith("日本---带好转换插头"));
		// Clicking the first row starts RoamTipDetail, which is then built from that intent.
		shadowOf(listView).performItemClick(0);
		Intent open = shadowOf(list).getNextStartedActivity();
		RoamTipDetail detail = Robolectric.buildActivity(RoamTipDetail.class, open).setup().get();
		assertTrue(((TextView) detail.findViewById(R.id.country_detail_roam_success)).getText().toString().contains("前往日本"));
		assertEquals("该卡已开通国际漫游语音、短信和数据服务", ((TextView) detail.findViewById(R.id.tv_tip)).getText().toString());
		assertEquals("漫游地支持语音通话业务", ((TextView) detail.findViewById(R.id.tv_call_info)).getText().toString());
		assertEquals("漫游地支持短信收发业务", ((TextView) detail.findViewById(R.id.tv_sms_info)).getText().toString());

		// the alarm's broadcast posts the reminder
		alarm.operation.send();
		shadowOf(Looper.getMainLooper()).idle();
		NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification posted = shadowOf(notifications).getNotification((int) tip.getId());
		assertNotNull(posted);
		assertNotNull(posted.contentIntent);
	}

	@Test
	public void aCountryPickedAfterTheSessionEndedIsSavedOnlyOnSubmit() throws Exception {
		// The form is filled before the sessions are cleared, so only the country lookup runs
		// against an expired session.
		final RoamTipCreate create = Robolectric.buildActivity(RoamTipCreate.class).setup().get();
		create.endTimeButton.setText("12:30");
		create.findViewById(R.id.country_checkBox_1).performClick();
		((Map<?, ?>) backEnd.state.get("sessions")).clear();
		// The picker row starts a screen for a result, and the test answers it directly with the
		// Country for 日本.
		create.findViewById(R.id.country_picker_row).performClick();
		Intent pick = shadowOf(create).getNextStartedActivity();
		for (Country country : UIApplication.getInstance().getCountrys()) {
			if ("日本".equals(country.getCountryName())) {
				shadowOf(create).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("country", country));
			}
		}
		// signed in again, the country is looked up, but nothing is saved yet
		waitFor(() -> create.roamingInfo != null);
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(create.isFinishing());
		assertTrue(storedTips().isEmpty());

		// Only the confirm button writes the reminder and closes the form.
		create.findViewById(R.id.confirm_btn).performClick();
		waitFor(() -> create.isFinishing());
		assertEquals(1, storedTips().size());
	}

	@Test
	public void aReminderIsSetAgainAfterARebootAndDeletedWithItsAlarm() throws Exception {
		TipDatabaseHelper database = new TipDatabaseHelper(app);
		database.open();
		Tip due = new Tip();
		due.setCountryName("泰国");
		due.setRemark("签证");
		due.setStatus(101);
		due.setStartTime(tomorrowAt(9, 0).getTimeInMillis());
		due.setEndTime(tomorrowAt(20, 0).getTimeInMillis());
		// insertData returns the row id, which is kept on the tip so the notification and the
		// long-click can be matched to it.
		due.setId(database.insertData(due));
		Tip unchecked = new Tip();
		unchecked.setCountryName("美国");
		unchecked.setRemark("");
		unchecked.setEndTime(tomorrowAt(21, 0).getTimeInMillis());
		// This reminder has no status set, so it stands for one with no box checked.
		database.insertData(unchecked);
		database.close();

		// setPackage limits the boot broadcast to this app's receivers, and idling lets
		// AlarmInitReceiver run.
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(app.getPackageName()));
		shadowOf(Looper.getMainLooper()).idle();
		AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
		// a reminder with no box checked is not set again
		assertEquals(1, shadowOf(alarms).getScheduledAlarms().size());
		ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).peekNextScheduledAlarm();
		// An alarm set again at boot triggers exactly at the end time.
		assertEquals(due.getEndTime(), alarm.getTriggerAtMs());
		alarm.operation.send();
		shadowOf(Looper.getMainLooper()).idle();
		NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		assertNotNull(shadowOf(notifications).getNotification((int) due.getId()));

		// deleting it from the list removes the row and, through AlarmService, its alarm
		RoamTips list = Robolectric.buildActivity(RoamTips.class).setup().get();
		ListView listView = (ListView) list.findViewById(R.id.tipListView);
		View row = listView.getAdapter().getView(0, null, listView);
		// The long-click listener is called directly with the rendered row, position 0 and the
		// tip's id.
		listView.getOnItemLongClickListener().onItemLongClick(listView, row, 0, due.getId());
		shadowOf(Looper.getMainLooper()).idle();
		// the operations dialog, then the confirmation
		View operations = ShadowDialog.getLatestDialog().findViewById(R.id.delete_tip);
		// The delete entry of the operations dialog opens a confirmation dialog, which is then the
		// latest dialog.
		operations.performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.confirmButton).performClick();
		// Only the unchecked reminder remains, in both the database and the list adapter.
		assertEquals(1, storedTips().size());
		assertEquals(1, listView.getAdapter().getCount());
		// (the boot also restarted the keep-alive services)
		Intent cancel;
		// Skips the services started at boot, which carry no "ACTION" extra, until the intent sent
		// by the delete is reached.
		do {
			cancel = shadowOf(list).getNextStartedService();
		} while (cancel.getStringExtra("ACTION") == null);
		assertEquals("cancel", cancel.getStringExtra("ACTION"));
		// The started service does not run by itself here, so it is built with the cancel intent
		// and sent a start command to cancel the alarm.
		Robolectric.buildService(AlarmService.class, cancel).create().startCommand(0, 1);
		// No remaining alarm may still use the deleted reminder's PendingIntent.
		for (ShadowAlarmManager.ScheduledAlarm left : shadowOf(alarms).getScheduledAlarms()) {
			assertNotEquals(alarm.operation, left.operation);
		}
	}
}
