package com.v2.activity;

import android.app.Dialog;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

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
	BackEnd backEnd;
	BaseRoutes.Account account;

	@Before
	public void setUp() throws Exception {
		backEnd = V2Screens.backEnd();
		account = BaseRoutes.of(backEnd).accounts.get(V2Screens.PHONE);
		V2Routes.of(backEnd).lines.put(V2Screens.PHONE, Arrays.asList(new V2Routes.Line("025kd0001", "025", "02584000001"),
				new V2Routes.Line("025kd0002", "025", "02584000002")));
	}

	@After
	public void tearDown() {
		backEnd.stop();
	}

	private List<String> bound() {
		List<String> lines = new ArrayList<String>();
		for (Map<String, String> brand : account.brandAccounts) {
			lines.add(brand.get("netAccount"));
		}
		return lines;
	}

	private static List<String> shown(ListView list, int textId) {
		shadowOf(list).populateItems();
		List<String> lines = new ArrayList<String>();
		for (int i = 0; i < list.getChildCount(); i++) {
			lines.add(((TextView) list.getChildAt(i).findViewById(textId)).getText().toString());
		}
		return lines;
	}

	@Test
	public void aLineOfThePhoneIsLinkedAndAnotherRemoved() throws Exception {
		V2_HomeActivity home = V2Screens.signedInHome();
		((RadioButton) home.findViewById(R.id.frg_tab1)).setChecked(true);
		V2Screens.await(() -> home.findViewById(R.id.removeBrandLy) != null);
		home.findViewById(R.id.removeBrandLy).performClick();
		ActivityController<V2_RemoveBrandActivity> remove = V2Screens.follow(home, V2_RemoveBrandActivity.class);
		ListView list = (ListView) remove.get().findViewById(R.id.v2_brand_list);
		assertEquals(Arrays.asList("025kd0001"), shown(list, R.id.v2_brand_account));

		// link: the lines on record for the phone, the second one chosen
		remove.get().findViewById(R.id.v2_add_brand).performClick();
		V2_LinkBrandActivity link = V2Screens.follow(remove.get(), V2_LinkBrandActivity.class).get();
		((EditText) link.findViewById(R.id.brand_input)).setText(V2Screens.PHONE);
		link.findViewById(R.id.next_btn).performClick();
		V2Screens.await(() -> link.findViewById(R.id.dragSortListView) != null);
		ListView found = (ListView) link.findViewById(R.id.dragSortListView);
		assertEquals(Arrays.asList("025kd0001", "025kd0002", ""), shown(found, R.id.text_account));
		found.getChildAt(1).findViewById(R.id.checkbox).performClick();
		link.findViewById(R.id.btn_bindBrand).performClick();
		V2Screens.await(link::isFinishing);
		assertEquals(Arrays.asList("025kd0001", "025kd0002"), bound());

		remove.pause().resume();
		assertEquals(Arrays.asList("025kd0001", "025kd0002"), shown(list, R.id.v2_brand_account));
		// remove the first: after the confirmation it is unlinked and the other becomes the current line
		list.getChildAt(0).findViewById(R.id.v2_brand_remove).performClick();
		Dialog confirm = ShadowDialog.getLatestDialog();
		confirm.findViewById(R.id.v2_dialog_confirm).performClick();
		V2Screens.await(() -> bound().size() == 1);
		V2Screens.await(() -> list.getAdapter().getCount() == 1);
		assertEquals(Arrays.asList("025kd0002"), bound());
		assertEquals(Arrays.asList("025kd0002"), shown(list, R.id.v2_brand_account));
		PreferenceStore store = new PreferenceStore(RuntimeEnvironment.getApplication());
		UserInfo user = UserInfoLoader.load(store);
		assertEquals("025kd0002", user.getCurrentBrandAccountItem(store, user).getBandAccount());
	}
}
