/*
 * Drives the parents-control screens end to end against a BackEnd that ScreenTest starts for each
 * test, with the user signed in. Each test opens ParentsControlActivity through openList, which
 * waits for the first model list to arrive. The line's models are then changed either through the
 * screens or by adding a JSONObject to screens.line().models and calling loadFamilyControl to
 * fetch again. Answers come on worker threads, so every check on loaded data goes through
 * Screens.await rather than a single looper idle. The add page is opened by hand from the intent
 * the list started, and its result is passed back with receiveResult.
 */
package com.zalvilio.mobilemanager.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.zalvilio.mobilemanager.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Parents control against the back-end stand-in: the modes of the line, adding one, switching to it,
 * its history and deleting it.
 */
@RunWith(RobolectricTestRunner.class)
public class ParentsControlTest extends ScreenTest {

	/**
	 * Callers use this only where the latest dialog is an AlertDialog; a plain Dialog would fail
	 * the cast.
	 */
	static AlertDialog latestDialog() {
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	/**
	 * Returns once modelList holds at least one model. On a fresh line the first fetch brings one
	 * model, which is why the tests expect a size of 2 after adding one.
	 */
	static ParentsControlActivity openList() throws Exception {
		final ParentsControlActivity list = Screens.open(ParentsControlActivity.class);
		Screens.await(new Callable<Boolean>() {
			public Boolean call() {
				return list.modelList != null && !list.modelList.isEmpty();
			}
		});
		return list;
	}

	/** Picks a start and an end time (the pickers' own times) and confirms both. */
	static void pickPeriod() {
		// The first positive click confirms the start picker and brings up the end picker. The
		// idle lets the end picker show before its title is checked and it is confirmed.
		latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("结束时间设置", shadowOf(latestDialog()).getTitle().toString());
		latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void aNewModeIsSavedAndTheListReloads() throws Exception {
		ParentsControlActivity list = openList();
		assertEquals("当前模式：默认模式（不限制）", ((TextView) list.findViewById(R.id.currentControlMode)).getText().toString());
		list.findViewById(R.id.func_add).performClick();
		Intent open = shadowOf(list).getNextStartedActivityForResult().intent;
		assertEquals(ParentsControlAdd.class.getName(), open.getComponent().getClassName());

		ParentsControlAdd add = Screens.open(ParentsControlAdd.class, open);
		add.saveButton.performClick();
		assertEquals("模式名不能为空！", ShadowToast.getTextOfLatestToast());
		add.modelNameView.performClick();
		Dialog name = ShadowDialog.getLatestDialog();
		((TextView) name.findViewById(R.id.device_rename_editText)).setText("学习");
		name.findViewById(R.id.action_dialog_accept_button).performClick();
		add.saveButton.performClick();
		assertEquals("您需要设置至少一段时间段！", ShadowToast.getTextOfLatestToast());
		add.addTimeButton.performClick();
		pickPeriod();
		assertEquals(1, add.timeList.size());
		assertEquals("时段 1", add.timeList.get(0).getTimeName());
		// The value must have the form HH:MM-HH:MM; the message argument shows the actual value
		// when it does not.
		assertTrue(add.timeList.get(0).getTimeValue(), add.timeList.get(0).getTimeValue().matches("\\d\\d:\\d\\d-\\d\\d:\\d\\d"));
		add.saveButton.performClick();
		assertEquals("您需要选择至少一天！", ShadowToast.getTextOfLatestToast());
		// Tapping monRow and wedRow selects the days that come back as weekParam "1;3;" below.
		add.monRow.performClick();
		add.wedRow.performClick();
		add.saveButton.performClick();
		Screens.await(add::isFinishing);
		// Index 1 is used because the line already held one model before this one was saved.
		JSONObject saved = screens.line().models.get(1);
		assertEquals("学习", saved.getString("modelName"));
		assertEquals("1;3;", saved.getString("weekParam"));

		// the list reloads on the add page's result
		shadowOf(list).receiveResult(open, Activity.RESULT_OK, shadowOf(add).getResultIntent());
		final ParentsControlActivity reloaded = list;
		Screens.await(new Callable<Boolean>() {
			public Boolean call() {
				return reloaded.modelList.size() == 2;
			}
		});
	}

	@Test
	public void switchingToAModeAndItsHistory() throws Exception {
		JSONObject mode = new JSONObject().put("code", "m1").put("modelName", "睡觉").put("modelType", "4")
				.put("isChecked", 0).put("weekParam", "0;6;").put("timeParam", "22:00-23:59;");
		final ParentsControlActivity list = openList();
		// This mode is added on the back end only; the list learns of it only after
		// loadFamilyControl fetches again.
		screens.line().models.add(mode);
		list.loadFamilyControl();
		Screens.await(new Callable<Boolean>() {
			public Boolean call() {
				return list.modelList.size() == 2;
			}
		});
		ListView models = (ListView) list.findViewById(R.id.mlv_model_list);
		// getView(1, ...) builds a fresh row view for the second model, so the click runs that
		// row's own listener.
		models.getAdapter().getView(1, null, models).findViewById(R.id.rl_model).performClick();
		// Confirms the switch in the dialog the row click opened; the header text changes only
		// after the back end answers, hence the await.
		latestDialog().findViewById(R.id.wtf_btnfinish).performClick();
		Screens.await(new Callable<Boolean>() {
			public Boolean call() {
				return "当前模式：睡觉".equals(((TextView) list.findViewById(R.id.currentControlMode)).getText().toString());
			}
		});

		// Two history rows are expected; the repeat text of row 1 is compared with the text for
		// weekParam "0;6;" of the mode switched to.
		final ParentsControlHistory history = Screens.open(ParentsControlHistory.class);
		final ListView rows = (ListView) history.findViewById(R.id.home_listView);
		Screens.await(new Callable<Boolean>() {
			public Boolean call() {
				return rows.getAdapter().getCount() == 2;
			}
		});
		TextView repeat = (TextView) rows.getAdapter().getView(1, null, rows).findViewById(R.id.layout_history_item_row_repeat);
		assertEquals("重复：周日,六,", repeat.getText().toString());
	}

	@Test
	public void aModeIsDeletedFromItsEditPage() throws Exception {
		final ParentsControlActivity list = openList();
		screens.line().models.add(new JSONObject().put("code", "m2").put("modelName", "周末").put("modelType", "4")
				.put("isChecked", 0).put("weekParam", "0;6;").put("timeParam", "09:00-11:00;"));
		list.loadFamilyControl();
		Screens.await(new Callable<Boolean>() {
			public Boolean call() {
				return list.modelList.size() == 2;
			}
		});
		ListView models = (ListView) list.findViewById(R.id.mlv_model_list);
		// The row's delete view does not delete at once: it opens the edit page for result,
		// carrying the model's code m2.
		models.getAdapter().getView(1, null, models).findViewById(R.id.model_model_delete_view).performClick();
		Intent edit = shadowOf(list).getNextStartedActivityForResult().intent;
		assertEquals("m2", edit.getStringExtra("code"));

		// The edit page loads the model by its code, so its name and first period must match what
		// was put on the back end.
		ParentsControlAdd add = Screens.open(ParentsControlAdd.class, edit);
		assertEquals("周末", add.modelNameView.getText().toString());
		assertEquals("09:00-11:00", add.timeList.get(0).getTimeValue());
		// editButton asks for confirmation; accepting it deletes the model and closes the page,
		// leaving one model on the line.
		add.editButton.performClick();
		latestDialog().findViewById(R.id.action_dialog_accept_button).performClick();
		Screens.await(add::isFinishing);
		assertEquals(1, screens.line().models.size());
	}
}
