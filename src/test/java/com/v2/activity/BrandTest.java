/*
 * Tests of linking and removing broadband lines, run against a BackEnd whose route tables are
 * seeded beforehand and read back afterwards. setUp records two lines for V2Screens.PHONE, and the
 * flows go from the signed-in user tab to the remove screen, then the link screen, then its
 * dialogs. Results are checked through the account's brandAccounts on the back end, and also
 * through the on-screen lists. The helpers must run in order: link opens the link screen from a
 * remove screen, otherLine needs that link screen's list, and submitPassword fills the details
 * dialog that otherLine opens.
 */
package com.v2.activity;

import android.app.Dialog;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.v2.fragment.LinkBrand2;
import com.zalvilio.mobilemanager.R;
import com.zalvilio.mobilemanager.business.UserInfoLoader;
import com.zalvilio.mobilemanager.model.UserInfo;
import com.zalvilio.mobilemanager.util.PreferenceStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import standin.BackEnd;
import standin.BaseRoutes;
import standin.V2Routes;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Linking a broadband line to the signed-in account and removing one, from the my-broadband tab. */
@RunWith(RobolectricTestRunner.class)
public class BrandTest {
	/**
	 * A new back end is made for each test and stopped in tearDown.
	 */
	BackEnd backEnd;
	BaseRoutes.Account account;

	@Before
	public void setUp() throws Exception {
		backEnd = V2Screens.backEnd();
		// The back end's record for the phone; bound() reads its brandAccounts, so it sees what
		// the app changed there.
		account = BaseRoutes.of(backEnd).accounts.get(V2Screens.PHONE);
		// The lines on record for the phone, which the link screen lists after the phone is
		// entered.
		V2Routes.of(backEnd).lines.put(V2Screens.PHONE, Arrays.asList(new V2Routes.Line("025kd0001", "025", "02584000001"),
				new V2Routes.Line("025kd0002", "025", "02584000002")));
	}

	@After
	public void tearDown() {
		backEnd.stop();
	}

	/**
	 * The netAccount of each line bound to the account, in the back end's list order.
	 */
	private List<String> bound() {
		List<String> lines = new ArrayList<String>();
		for (Map<String, String> brand : account.brandAccounts) {
			lines.add(brand.get("netAccount"));
		}
		return lines;
	}

	private static List<String> shown(ListView list, int textId) {
		// populateItems lays out the adapter's rows as children; before it, getChildCount() can be
		// 0.
		shadowOf(list).populateItems();
		List<String> lines = new ArrayList<String>();
		for (int i = 0; i < list.getChildCount(); i++) {
			lines.add(((TextView) list.getChildAt(i).findViewById(textId)).getText().toString());
		}
		return lines;
	}

	/** The link screen opened from the remove screen, with the lines on record for the phone listed. */
	private static V2_LinkBrandActivity link(V2_RemoveBrandActivity remove) throws Exception {
		remove.findViewById(R.id.v2_add_brand).performClick();
		V2_LinkBrandActivity link = V2Screens.follow(remove, V2_LinkBrandActivity.class).get();
		((EditText) link.findViewById(R.id.brand_input)).setText(V2Screens.PHONE);
		link.findViewById(R.id.next_btn).performClick();
		// The line list appears only after the lookup answers, so the helper waits for it before
		// returning.
		V2Screens.await(() -> link.findViewById(R.id.dragSortListView) != null);
		return link;
	}

	/** Chooses the list's other line, names it and goes on to the dialog that proves it. */
	private static Dialog otherLine(V2_LinkBrandActivity link, String account) {
		ListView found = (ListView) link.findViewById(R.id.dragSortListView);
		shadowOf(found).populateItems();
		// The last row is the one with an empty account (see the "" entry checked in the second
		// test), where an account not in the phone's list is named.
		CheckBox other = (CheckBox) found.getChildAt(found.getChildCount() - 1).findViewById(R.id.checkbox);
		// Clicking toggles the box, so it is only clicked when it is unchecked; a second run on an
		// already-checked row would otherwise clear it.
		if (!other.isChecked()) {
			other.performClick();
		}
		link.findViewById(R.id.btn_bindBrand).performClick();
		// The first dialog asks for the account; after its next button, the latest dialog is the
		// details dialog that is returned.
		Dialog ask = ShadowDialog.getLatestDialog();
		((EditText) ask.findViewById(R.id.edittext_servenum)).setText(account);
		ask.findViewById(R.id.btn_next).performClick();
		return ShadowDialog.getLatestDialog();
	}

	private static void submitPassword(V2_LinkBrandActivity link, String password) throws Exception {
		// The image code is read from LinkBrand2's private field on the screen's first fragment,
		// so the code check can be passed without reading the image. Field.get throws if that
		// fragment is not a LinkBrand2.
		Field imageCode = LinkBrand2.class.getDeclaredField("imageCode");
		imageCode.setAccessible(true);
		// The account is fixed to 025kd0008, the line the first test gives a password.
		Dialog details = otherLine(link, "025kd0008");
		((EditText) details.findViewById(R.id.edittext_brand_pwd)).setText(password);
		((EditText) details.findViewById(R.id.edittext_code_city)).setText("南京");
		((EditText) details.findViewById(R.id.edittext_randCode))
				.setText((String) imageCode.get(link.getSupportFragmentManager().getFragments().get(0)));
		details.findViewById(R.id.btn_next).performClick();
	}

	@Test
	public void anotherLineIsLinkedByItsPasswordOrByTheCodeSentToItsPhone() throws Exception {
		V2Routes.Line byPassword = new V2Routes.Line("025kd0008", "025", "02584000008");
		byPassword.password = "line-pass";
		// Lines on record under a second phone: 025kd0008 needs "line-pass", and 025kd0009 is
		// linked by a code sent to that phone.
		V2Routes.of(backEnd).lines.put("13800000008", Arrays.asList(byPassword, new V2Routes.Line("025kd0009", "025", "02584000009")));
		V2_HomeActivity home = V2Screens.signedInUserTab(R.id.removeBrandLy);
		V2_RemoveBrandActivity remove = V2Screens.follow(home, V2_RemoveBrandActivity.class).get();
		V2_LinkBrandActivity link = link(remove);
		// A wrong password is tried first, and the same link screen is then reused for the right
		// one.
		submitPassword(link, "wrong");
		V2Screens.await(() -> ShadowDialog.getLatestDialog().findViewById(R.id.msg_textview) != null);
		assertEquals("宽带账号或密码错误",
				((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.msg_textview)).getText().toString());
		submitPassword(link, "line-pass");
		V2Screens.await(link::isFinishing);
		// 025kd0001 is bound from the start, and only 025kd0008 is added.
		assertEquals(Arrays.asList("025kd0001", "025kd0008"), bound());

		V2_LinkBrandActivity again = link(remove);
		Dialog details = otherLine(again, "025kd0009");
		((RadioButton) ((RadioGroup) details.findViewById(R.id.radiogroup_brandtype)).getChildAt(1)).setChecked(true);
		((EditText) details.findViewById(R.id.edittext_sysCode_phoneNum)).setText("13800000008");
		details.findViewById(R.id.get_sysCode).performClick();
		// The back end records each code it sends, so the test can type the code it received.
		V2Screens.await(() -> BaseRoutes.of(backEnd).sentCodes.containsKey("13800000008"));
		((EditText) details.findViewById(R.id.edittext_sysCode)).setText(BaseRoutes.of(backEnd).sentCodes.get("13800000008"));
		details.findViewById(R.id.btn_next).performClick();
		V2Screens.await(again::isFinishing);
		assertEquals(Arrays.asList("025kd0001", "025kd0008", "025kd0009"), bound());
	}

	@Test
	public void aLineOfThePhoneIsLinkedAndAnotherRemoved() throws Exception {
		V2_HomeActivity home = V2Screens.signedInUserTab(R.id.removeBrandLy);
		ActivityController<V2_RemoveBrandActivity> remove = V2Screens.follow(home, V2_RemoveBrandActivity.class);
		ListView list = (ListView) remove.get().findViewById(R.id.v2_brand_list);
		// Before linking, only 025kd0001 is bound.
		assertEquals(Arrays.asList("025kd0001"), shown(list, R.id.v2_brand_account));

		// link: the lines on record for the phone, the second one chosen
		V2_LinkBrandActivity link = link(remove.get());
		ListView found = (ListView) link.findViewById(R.id.dragSortListView);
		// The list shows both lines on record and an extra row with an empty account.
		assertEquals(Arrays.asList("025kd0001", "025kd0002", ""), shown(found, R.id.text_account));
		// Row 1 is 025kd0002, a line of the phone itself, so binding needs no dialog.
		found.getChildAt(1).findViewById(R.id.checkbox).performClick();
		link.findViewById(R.id.btn_bindBrand).performClick();
		V2Screens.await(link::isFinishing);
		assertEquals(Arrays.asList("025kd0001", "025kd0002"), bound());

		// Pausing and resuming makes the remove screen show the new binding.
		remove.pause().resume();
		assertEquals(Arrays.asList("025kd0001", "025kd0002"), shown(list, R.id.v2_brand_account));
		// remove the first: after the confirmation it is unlinked and the other becomes the current line
		list.getChildAt(0).findViewById(R.id.v2_brand_remove).performClick();
		Dialog confirm = ShadowDialog.getLatestDialog();
		confirm.findViewById(R.id.v2_dialog_confirm).performClick();
		// The back end and the list adapter are updated separately and asynchronously, so the test
		// waits for each.
		V2Screens.await(() -> bound().size() == 1);
		V2Screens.await(() -> list.getAdapter().getCount() == 1);
		assertEquals(Arrays.asList("025kd0002"), bound());
		assertEquals(Arrays.asList("025kd0002"), shown(list, R.id.v2_brand_account));
		PreferenceStore store = new PreferenceStore(RuntimeEnvironment.getApplication());
		UserInfo user = UserInfoLoader.load(store);
		// After the removal, the stored current line has moved to the one that is left.
		assertEquals("025kd0002", user.getCurrentBrandAccountItem(store, user).getBandAccount());
	}
}
