/*
 * Exercises BackUpActivity against a BackEnd with a signed-in account. DeviceContacts stands for
 * the phone's contact book, and the app database and PreferenceStore hold the interception
 * settings. Each operation is a row tap plus a confirm dialog; the request then runs off the main
 * thread, and the row's status text changes when it ends, which is what run waits for. Backups are
 * kept by InterceptRoutes, and a restore reads those copies back.
 */
package com.zalvilio.mobilemanager.backup;

import android.app.Application;
import android.os.Looper;
import android.widget.TextView;

import com.zalvilio.mobilemanager.R;
import com.zalvilio.mobilemanager.business.SignInTest;
import com.zalvilio.mobilemanager.database.BlackListDao;
import com.zalvilio.mobilemanager.database.DataBase;
import com.zalvilio.mobilemanager.database.WhiteListDao;
import com.zalvilio.mobilemanager.intercept.DeviceContacts;
import com.zalvilio.mobilemanager.model.BlackList;
import com.zalvilio.mobilemanager.model.WhiteList;
import com.zalvilio.mobilemanager.util.PreferenceStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

import standin.BackEnd;
import standin.BaseRoutes;
import standin.InterceptRoutes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Backup and restore of the contact book and the interception settings through the back end. */
@RunWith(RobolectricTestRunner.class)
public class BackupTest {
	BackEnd backEnd;
	InterceptRoutes routes;
	Application app;
	DeviceContacts contacts;
	BackUpActivity screen;

	@Before
	public void setUp() throws Exception {
		backEnd = BackEnd.start();
		routes = InterceptRoutes.of(backEnd);
		BaseRoutes.of(backEnd).accounts.put(SignInTest.PHONE, new BaseRoutes.Account(SignInTest.PHONE, SignInTest.PASSWORD));
		SignInTest.signIn(SignInTest.PHONE, SignInTest.PASSWORD);
		app = RuntimeEnvironment.getApplication();
		contacts = DeviceContacts.install();
		// Opened after sign-in, so the screen's requests carry a session.
		screen = Robolectric.buildActivity(BackUpActivity.class).setup().get();
	}

	@After
	public void tearDown() {
		backEnd.stop();
	}

	/** Taps a row, confirms, and waits until the row's text tells the result. */
	void run(int row, int text, String done) throws Exception {
		screen.findViewById(row).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.confirm_btn).performClick();
		TextView result = (TextView) screen.findViewById(text);
		// Polls for up to 500 rounds of 10 ms; if the prefix never appears, the final assert fails
		// and shows the text actually displayed.
		for (int i = 0; i < 500 && !result.getText().toString().startsWith(done); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		assertTrue(result.getText().toString(), result.getText().toString().startsWith(done));
	}

	@Test
	public void contactBookRoundTripsThroughTheBackEnd() throws Exception {
		contacts.add("张三", "13900000031", "02584000031");
		contacts.add("李四", "13700000032", "13700000034");
		run(R.id.backup_book_layout, R.id.backup_book_time_text, "(最近备份时间:");
		assertTrue(routes.contactBackups.containsKey(SignInTest.PHONE));

		contacts.clear();
		// The book now holds only one contact, with a number the backup lacks, to check how a
		// restore merges.
		contacts.add("李四", "13700000033");
		run(R.id.restore_book_layout, R.id.restore_book_status_text, "(最近恢复时间:");
		// A contact missing from the book comes back with its numbers in the order they were
		// backed up.
		assertEquals(Arrays.asList("13900000031", "02584000031"), contacts.numbersOf("张三"));
		// a contact already there gets only the numbers it lacks
		assertEquals(Arrays.asList("13700000033", "13700000032", "13700000034"), contacts.numbersOf("李四"));
	}

	@Test
	public void settingsRoundTripAndAnExpiredSessionSignsInAgain() throws Exception {
		DataBase db = new DataBase(app);
		BlackList black = new BlackList();
		black.setNumber("13800000041");
		black.setName("推销");
		black.setInterceptTel(true);
		new BlackListDao(db).insert(black);
		WhiteList white = new WhiteList();
		// A wildcard number, read back below through queryWildcardNumber.
		white.setNumber("95*");
		new WhiteListDao(db).insert(white);
		db.close();
		PreferenceStore prefs = new PreferenceStore(app);
		prefs.putInt("interceptType", 3);
		// The saved token is made invalid so the backup's first request is refused. The screen
		// must then sign in again, and a new token shows that it did.
		prefs.putString("token", "expired");

		run(R.id.backup_setting_layout, R.id.backup_setting_time_text, "(最近备份时间:");
		assertFalse("expired".equals(prefs.getString("token", "")));

		db = new DataBase(app);
		// Emptying both tables and resetting interceptType to 1 ensures that the values seen after
		// the restore came from the back end.
		db.getsQLiteDatabase().delete("blacklist", null, null);
		db.getsQLiteDatabase().delete("whitelist", null, null);
		db.close();
		prefs.putInt("interceptType", 1);
		run(R.id.restore_setting_layout, R.id.restore_setting_status_text, "(最近恢复时间:");

		db = new DataBase(app);
		BlackList restored = new BlackListDao(db).getBlackListByNumber("13800000041");
		assertEquals("推销", restored.getName());
		assertTrue(restored.isInterceptTel());
		// Only interceptTel was set, so interceptSms comes back false.
		assertFalse(restored.isInterceptSms());
		assertEquals(Arrays.asList("95*"), new WhiteListDao(db).queryWildcardNumber());
		db.close();
		assertEquals(3, prefs.getInt("interceptType", 1));
	}
}
