/*
 * Exercises the black list, white list and keyword screens through their own add, edit and delete
 * paths. Each test builds screens one after another with open(). An intent taken from the
 * application's queue of started activities is passed on to open the next screen, the way the app
 * does it. Lists are reread by opening the screen again, and results are checked through toasts,
 * row text, the queue of started services and the DAOs. setUp installs a contact book holding one
 * contact, which the white list import reads.
 */
package com.zalvilio.mobilemanager.intercept;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zalvilio.mobilemanager.R;
import com.zalvilio.mobilemanager.database.BlackListDao;
import com.zalvilio.mobilemanager.database.DataBase;
import com.zalvilio.mobilemanager.database.KeywordDao;
import com.zalvilio.mobilemanager.database.WhiteListDao;
import com.zalvilio.mobilemanager.model.BlackList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The black list, white list and keyword screens add, edit and delete their entries. */
@RunWith(RobolectricTestRunner.class)
public class ListsTest {
	Application app;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		// Installing in each setUp gives every test a fresh contact book that holds only this
		// contact.
		DeviceContacts.install().add("李四", "13700000021");
	}

	/**
	 * Runs the activity through create, start and resume; when the intent is null, Robolectric
	 * supplies a default one.
	 */
	static <T extends Activity> T open(Class<T> screen, Intent intent) {
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	static void type(Activity screen, int id, String text) {
		((EditText) screen.findViewById(id)).setText(text);
	}

	static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/**
	 * Inflates a fresh row for the position on each call instead of reading a laid-out child.
	 */
	static View row(ListView list, int position) {
		return list.getAdapter().getView(position, null, list);
	}

	/**
	 * Fires the item click with the fresh row and passes the position as the id too.
	 */
	static void clickItem(ListView list, int position) {
		list.performItemClick(row(list, position), position, position);
	}

	/** The models SafeService was asked to reload, in order; empties the queue. */
	List<String> serviceReloads() {
		// Drains every service started since the last call, joining each intent's "model" extra
		// with spaces and then splitting again. If no service was started, the result is a list
		// holding one empty string, not an empty list. A model that contained a space would split
		// into two entries.
		StringBuilder models = new StringBuilder();
		for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null;) {
			models.append(intent.getStringExtra("model")).append(' ');
		}
		return Arrays.asList(models.toString().trim().split(" "));
	}

	Intent nextScreen() {
		return shadowOf(app).getNextStartedActivity();
	}

	/**
	 * Fills in the add form, confirms it and returns the latest toast. The SMS switch is clicked
	 * only when sms is false, so the form's starting state stands for SMS interception on.
	 */
	String addBlack(String number, String name, boolean sms) {
		AddBlacklistActivity add = open(AddBlacklistActivity.class, null);
		type(add, R.id.add_blacklist_number_edit, number);
		type(add, R.id.add_blacklist_name_edit, name);
		if (!sms) {
			add.findViewById(R.id.add_blacklist_sms_switch).performClick();
		}
		add.findViewById(R.id.add_blacklist_confirm_btn).performClick();
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void blackListAddsEditsAndDeletes() {
		// A second add of the same number is refused, and so is a number already on the white
		// list. Refusals queue no reload, so the queue holds one entry for each list that changed:
		// modifyBlackList, then modifyWhiteList.
		assertEquals("添加成功", addBlack("13800000011", "推销", false));
		assertEquals("该号码已经存在黑名单中了", addBlack("13800000011", "", true));
		AddWhitelistActivity white = open(AddWhitelistActivity.class, null);
		type(white, R.id.add_whitelist_number_edit, "13900000012");
		white.findViewById(R.id.add_whitelist_confirm_btn).performClick();
		assertEquals("该号码已经存在白名单中了", addBlack("13900000012", "", true));
		assertEquals(Arrays.asList("modifyBlackList", "modifyWhiteList"), serviceReloads());

		BlacklistActivity list = open(BlacklistActivity.class, null);
		ListView rows = (ListView) list.findViewById(R.id.blacklist);
		assertEquals(1, rows.getAdapter().getCount());
		assertEquals("推销(13800000011)", text(row(rows, 0), R.id.blacklist_number_text));
		assertEquals("只拦截来电", text(row(rows, 0), R.id.blacklist_intercept_text));

		// option_one in the item dialog starts the edit screen; the intent it started carries the
		// entry, so the form opens filled with the stored number.
		clickItem(rows, 0);
		ShadowDialog.getLatestDialog().findViewById(R.id.option_one).performClick();
		AddBlacklistActivity edit = open(AddBlacklistActivity.class, nextScreen());
		assertEquals("13800000011", ((EditText) edit.findViewById(R.id.add_blacklist_number_edit)).getText().toString());
		type(edit, R.id.add_blacklist_number_edit, "13800000013");
		// The entry was saved with SMS off, so one click on the switch turns it on, and the
		// reopened row then shows both calls and messages intercepted.
		edit.findViewById(R.id.add_blacklist_sms_switch).performClick();
		edit.findViewById(R.id.add_blacklist_confirm_btn).performClick();
		assertEquals("更新成功", ShadowToast.getTextOfLatestToast());

		list = open(BlacklistActivity.class, null);
		rows = (ListView) list.findViewById(R.id.blacklist);
		assertEquals("推销(13800000013)", text(row(rows, 0), R.id.blacklist_number_text));
		assertEquals("拦截来电和短信", text(row(rows, 0), R.id.blacklist_intercept_text));
		assertEquals(Arrays.asList("modifyBlackList"), serviceReloads());
		clickItem(rows, 0);
		// option_two deletes in place: the same adapter drops to zero rows, and one more black
		// list reload is queued.
		ShadowDialog.getLatestDialog().findViewById(R.id.option_two).performClick();
		assertEquals(0, rows.getAdapter().getCount());
		assertEquals(Arrays.asList("modifyBlackList"), serviceReloads());
		DataBase db = new DataBase(app);
		assertTrue(new BlackListDao(db).queryAll().isEmpty());
		db.close();
	}

	@Test
	public void whiteListAddsFromContactsAndMovesAnEntryToTheBlackList() {
		WhitelistActivity list = open(WhitelistActivity.class, null);
		// The add button opens a choice dialog, and select_option_button2 opens the contact picker
		// screen.
		list.findViewById(R.id.business_add).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.select_option_button2).performClick();
		SystemAddresslistActivity picker = open(SystemAddresslistActivity.class, nextScreen());
		ListView contacts = (ListView) picker.findViewById(R.id.phone_inputBox_result);
		assertEquals("李四", text(row(contacts, 0), R.id.tel_item_number_text));
		// Ticking the checkbox and confirming adds the chosen contact and finishes the picker.
		row(contacts, 0).findViewById(R.id.tel_item_checkBox).performClick();
		picker.findViewById(R.id.business_sendafriend).performClick();
		assertTrue(picker.isFinishing());

		list = open(WhitelistActivity.class, null);
		ListView rows = (ListView) list.findViewById(R.id.blacklist);
		assertEquals(1, rows.getAdapter().getCount());
		clickItem(rows, 0);
		// whitelist_item_button3 moves the entry: its white list row disappears, and a black list
		// entry with the contact's name and both call and SMS interception takes its place.
		ShadowDialog.getLatestDialog().findViewById(R.id.whitelist_item_button3).performClick();
		assertEquals(0, rows.getAdapter().getCount());
		DataBase db = new DataBase(app);
		BlackList moved = new BlackListDao(db).getBlackListByNumber("13700000021");
		assertEquals("李四", moved.getName());
		assertTrue(moved.isInterceptSms() && moved.isInterceptTel());
		assertFalse(new WhiteListDao(db).isExist("13700000021"));
		db.close();
	}

	@Test
	public void keywordsAreAddedRenamedOnlyToFreeWordsAndDeleted() {
		// Because the words are added in this order, the list shows the later word first.
		for (String word : new String[] { "中奖", "贷款" }) {
			AddKeywordActivity add = open(AddKeywordActivity.class, null);
			type(add, R.id.add_keyword_edit, word);
			add.findViewById(R.id.add_keyword_confirm_btn).performClick();
			assertEquals("添加成功", ShadowToast.getTextOfLatestToast());
		}
		KeywordActivity list = open(KeywordActivity.class, null);
		ListView rows = (ListView) list.findViewById(R.id.keyword_list);
		assertEquals("贷款", text(row(rows, 0), R.id.whitelist_number_text));

		// Clicks the freshly inflated row view itself; tv_update in the dialog it opens starts the
		// edit screen.
		row(rows, 0).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_update).performClick();
		Intent edit = nextScreen();
		// The same edit intent is used for both attempts. Renaming to a word already stored is
		// refused, and the second attempt renames the entry to a free word.
		AddKeywordActivity rename = open(AddKeywordActivity.class, edit);
		type(rename, R.id.add_keyword_edit, "中奖");
		rename.findViewById(R.id.add_keyword_confirm_btn).performClick();
		assertEquals("该关键字已经存在了", ShadowToast.getTextOfLatestToast());
		rename = open(AddKeywordActivity.class, edit);
		type(rename, R.id.add_keyword_edit, "发票");
		rename.findViewById(R.id.add_keyword_confirm_btn).performClick();
		assertEquals("修改成功", ShadowToast.getTextOfLatestToast());

		list = open(KeywordActivity.class, null);
		rows = (ListView) list.findViewById(R.id.keyword_list);
		// After the rename the list reads 发票 then 中奖, so deleting row 1 and confirming leaves only
		// 发票 in the keyword table.
		row(rows, 1).findViewById(R.id.whitelist_delete_img).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_sure_btn).performClick();
		DataBase db = new DataBase(app);
		assertEquals(Arrays.asList("发票"), new KeywordDao(db).queryAllWord());
		db.close();
	}
}
