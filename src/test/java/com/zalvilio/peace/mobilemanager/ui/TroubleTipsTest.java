/*
 * Tests TroubleTipsActivity, which loads a chain of questions for a trouble id from the BackEnd
 * and appends the step that an answer leads to. It covers adding the next step, ignoring a repeat
 * of the chosen answer, replacing later steps when a different answer is chosen, and the notice
 * shown when no answer comes because the back end is stopped.
 */
package com.zalvilio.peace.mobilemanager.ui;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ListView;

import com.zalvilio.mobilemanager.R;
import com.zalvilio.mobilemanager.business.SignInTest;
import com.zalvilio.mobilemanager.model.TroubleTipsModel;
import com.zalvilio.mobilemanager.model.UserInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.BackEnd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The interactive fault questions (TroubleTipsActivity) against the back-end stand-in. */
@RunWith(RobolectricTestRunner.class)
public class TroubleTipsTest {
	BackEnd backEnd;

	@Before
	public void signIn() throws Exception {
		backEnd = SelfDiagnosisTest.startWithUser();
		SignInTest.signIn(SignInTest.PHONE, SignInTest.PASSWORD);
	}

	@After
	public void stopBackEnd() {
		backEnd.stop();
	}

	/**
	 * Builds the launch intent from the trouble id and the UserInfo saved by the sign-in in setup.
	 */
	static Intent tips(String troubleId) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), TroubleTipsActivity.class);
		intent.putExtra("TroubleId", troubleId);
		intent.putExtra("UserInfo", (UserInfo) SelfDiagnosisTest.user());
		return intent;
	}

	@Test
	public void eachAnswerBringsTheNextQuestion() throws Exception {
		final TroubleTipsActivity tips = Robolectric.buildActivity(TroubleTipsActivity.class, tips("1001")).setup().get();
		// The first question arrives asynchronously, so the list stays empty until this await
		// passes.
		SelfDiagnosisTest.await(() -> tips.tipsModels.size() == 1);
		TroubleTipsModel first = tips.tipsModels.get(0);
		assertEquals("请查看光猫上的LOS灯", first.getDescription());
		assertEquals(2, first.getListChoises().size());
		assertEquals(1, ((ListView) tips.findViewById(R.id.tips_list_view)).getAdapter().getCount());

		// tapping the second answer marks it and adds the step it leads to
		ListView list = (ListView) tips.findViewById(R.id.tips_list_view);
		// Builds row 0 from the adapter to reach its answer views; answer index 1 is the second
		// choice of the first question.
		ViewGroup row = (ViewGroup) list.getAdapter().getView(0, null, list);
		ViewGroup answers = (ViewGroup) row.findViewById(R.id.id_lay_choises);
		answers.getChildAt(1).findViewById(R.id.id_lay_opt).performClick();
		SelfDiagnosisTest.await(() -> tips.tipsModels.size() == 2);
		assertTrue(first.getListChoises().get(1).isSelect());
		assertEquals("请重启光猫，等待两分钟后再试", tips.tipsModels.get(1).getDescription());
		// the same answer again is not asked twice; the other one replaces the steps after it
		assertFalse(tips.selectChoice(0, 1));
		assertTrue(tips.selectChoice(0, 0));
		assertEquals(1, tips.tipsModels.size());
		assertFalse(first.getListChoises().get(1).isSelect());
	}

	@Test
	public void noAnswerShowsTheRetryNotice() throws Exception {
		// The back end is stopped before the activity is built, so the first request fails.
		backEnd.stop();
		final TroubleTipsActivity tips = Robolectric.buildActivity(TroubleTipsActivity.class, tips("1001")).setup().get();
		SelfDiagnosisTest.await(() -> ShadowToast.getLatestToast() != null);
		assertEquals("网络请求失败", ShadowToast.getTextOfLatestToast());
		// On failure, the no-data view replaces the content layout.
		assertTrue(tips.findViewById(R.id.no_data_view).isShown());
		assertFalse(tips.findViewById(R.id.tips_content_layout).isShown());
	}
}
