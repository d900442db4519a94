/*
 * Drives the hotline screens end to end under Robolectric. A click on the guide's button must
 * start HotLineActivity, and the list screen is then built from that same intent and checked row
 * by row. A row's call button opens a confirmation dialog: cancelling must start nothing, while
 * confirming must start an ACTION_CALL intent for that row's number. Every check reads the
 * shadow's queue of started activities, so each read consumes the intent it inspects.
 */
package com.zalvilio.mobilemanager.hotline;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zalvilio.mobilemanager.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * Hotlines: the guide leads to the list of hotlines with their hours; a hotline is called once the
 * call is confirmed.
 */
@RunWith(RobolectricTestRunner.class)
public class HotLineTest {

	/**
	 * Reads a row's TextView by id; it throws ClassCastException if the id names some other kind
	 * of view.
	 */
	static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void theGuideLeadsToTheHotlinesAndAConfirmedOneIsCalled() {
		HotLineGuideActivity guide = Robolectric.buildActivity(HotLineGuideActivity.class).setup().get();
		guide.findViewById(R.id.hotline_guide_button).performClick();
		Intent list = shadowOf(guide).getNextStartedActivity();
		assertEquals(HotLineActivity.class.getName(), list.getComponent().getClassName());

		// Building the list screen with the guide's own intent means it sees exactly what the
		// guide sent.
		HotLineActivity hotlines = Robolectric.buildActivity(HotLineActivity.class, list).setup().get();
		ListView listView = (ListView) hotlines.findViewById(R.id.hotline_list);
		assertEquals(3, listView.getAdapter().getCount());
		// getView with a null convertView inflates a fresh row on every call, so each row checked
		// here is independent of what the ListView itself has laid out.
		View first = listView.getAdapter().getView(0, null, listView);
		assertEquals("客服热线", text(first, R.id.textView_hotline_name));
		assertEquals("24小时", text(first, R.id.tv_time));
		assertEquals("8:30-21:00（周末18:30）", text(listView.getAdapter().getView(2, null, listView), R.id.tv_time));

		View second = listView.getAdapter().getView(1, null, listView);
		second.findViewById(R.id.imageView_hotline_call).performClick();
		// cancelled: no call
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_cancle_btn).performClick();
		// getNextStartedActivity returns null only when nothing was started since the last read,
		// which shows that the cancel button placed no call.
		assertNull(shadowOf(hotlines).getNextStartedActivity());
		// The same row view is clicked a second time, so its listener must still be attached after
		// the first dialog closed.
		second.findViewById(R.id.imageView_hotline_call).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_sure_btn).performClick();
		Intent call = shadowOf(hotlines).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:10001", call.getDataString());
	}
}
