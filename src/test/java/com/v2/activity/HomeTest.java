/*
 * Tests of the v2 home screen, which switches one fragment container between tabs and opens other
 * screens from menu cells. shown() reports the fragment in the container. menu() finds a cell by
 * the code in its MenuModel tag, searching the current fragment's views depth-first. The test
 * starts signed out, walks through every tab and two menus, and then compares the bandwidth line
 * with a signed-in home.
 */
package com.v2.activity;

import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import com.v2.fragment.HomeFragment;
import com.v2.fragment.MoreFragment;
import com.v2.fragment.ServerShopFragment;
import com.v2.fragment.UserInfoFragment;
import com.v2.model.MenuModel;
import com.zalvilio.mobilemanager.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.BackEnd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The v2 home screen: its tabs and the screens its menus open. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {
	BackEnd backEnd;

	@Before
	public void setUp() throws Exception {
		backEnd = V2Screens.backEnd();
	}

	@After
	public void tearDown() {
		backEnd.stop();
	}

	static Fragment shown(V2_HomeActivity home) {
		return home.getSupportFragmentManager().findFragmentById(R.id.id_container_fragment);
	}

	/** The menu cell with the code on the home pages. */
	static View menu(V2_HomeActivity home, int code) {
		View cell = find(shown(home).getView(), code);
		if (cell == null) {
			throw new AssertionError("no menu " + code);
		}
		return cell;
	}

	/**
	 * The search is depth-first and returns the first view, in child order, whose tag is a
	 * MenuModel with the code; otherwise it returns null.
	 */
	private static View find(View view, int code) {
		if (view.getTag() instanceof MenuModel && ((MenuModel) view.getTag()).getMenuCode() == code) {
			return view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = find(((ViewGroup) view).getChildAt(i), code);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	@Test
	public void tabsShowTheirPagesAndMenusOpenTheirScreens() throws Exception {
		// Built from an explicit intent with no sign-in, so the home shows no contracted line.
		V2_HomeActivity home = Robolectric.buildActivity(V2_HomeActivity.class, V2Screens.explicit(V2_HomeActivity.class))
				.setup().get();
		assertTrue(shown(home) instanceof HomeFragment);
		assertEquals("签约宽带：无", bandwidth(home));

		((RadioButton) home.findViewById(R.id.frg_tab2)).setChecked(true);
		// The tab's fragment is swapped asynchronously, so each check waits instead of asserting
		// at once.
		V2Screens.await(() -> shown(home) instanceof ServerShopFragment);
		((RadioButton) home.findViewById(R.id.rb_more)).setChecked(true);
		V2Screens.await(() -> shown(home) instanceof MoreFragment);
		// not signed in: my broadband asks for the sign-in
		((RadioButton) home.findViewById(R.id.frg_tab1)).setChecked(true);
		V2Screens.await(() -> shown(home) instanceof UserInfoFragment);
		// follow checks that the login screen was started, because the user tab needs a sign-in.
		V2Screens.follow(home, V2_LoginActivity.class);

		((RadioButton) home.findViewById(R.id.frg_tab0)).setChecked(true);
		V2Screens.await(() -> shown(home) instanceof HomeFragment);
		// Menu code 1005 opens the upload/download screen and code 1009 opens the common-problems
		// screen.
		menu(home, 1005).performClick();
		V2Screens.follow(home, V2_UpAndDownActivity.class);
		menu(home, 1009).performClick();
		V2_CommonProblemActivity problems = V2Screens.follow(home, V2_CommonProblemActivity.class).get();
		problems.findViewById(R.id.gdfw).performClick();
		V2Screens.follow(problems, V2_VideoHelpActivity.class);

		// signed in with a bound line, the home shows that line's contract
		V2_HomeActivity signedIn = V2Screens.signedInHome();
		// The signed-in home fills in its line's bandwidth after loading, so the test waits for
		// "100M".
		V2Screens.await(() -> "签约宽带：100M".equals(bandwidth(signedIn)));
	}

	private static String bandwidth(V2_HomeActivity home) {
		return ((TextView) home.findViewById(R.id.bandwidth_info)).getText().toString();
	}
}
