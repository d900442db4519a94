/*
 * The tests drive the broadband screens under Robolectric through the screens object inherited
 * from ScreenTest. That object gives the back end, its route tables and the line the screens act
 * on. Each test opens a screen with Screens.open, clicks its buttons and polls Screens.await until
 * the asynchronous answer reaches the views, the toast or the line's fields. The assertions then
 * read both sides, the screen's views and the line's operate, terminals and wifiStatus, so they
 * prove that each action reached the back end. The config adds ShadowGifViewUtils and instruments
 * the pl.droidsonroids.gif package.
 */
package com.zalvilio.mobilemanager.activity;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zalvilio.mobilemanager.R;
import com.zalvilio.mobilemanager.business.SignInTest;
import com.zalvilio.peace.mobilemanager.ui.AutoDebugActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The broadband line's screens against the back-end stand-in: pausing and resuming the line, its
 * switch history, the terminal count, the one-key check and the account page.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowGifViewUtils.class, instrumentedPackages = "pl.droidsonroids.gif")
public class BroadbandScreensTest extends ScreenTest {

	/**
	 * This is a poll condition for Screens.await; only VISIBLE counts, so INVISIBLE and GONE both
	 * keep the wait going.
	 */
	static Callable<Boolean> shown(final View view) {
		return new Callable<Boolean>() {
			public Boolean call() {
				return view.getVisibility() == View.VISIBLE;
			}
		};
	}

	@Test
	public void networkSwitcherPausesAndResumesTheLine() throws Exception {
		NetworkSwitcherActivity switcher = Screens.open(NetworkSwitcherActivity.class);
		// The notice is compared only after the switch button appears, which happens once the
		// screen has its answer.
		Screens.await(shown(switcher.btnSwitch));
		assertEquals(switcher.getString(R.string.switch_notice_message), switcher.messageView.getText().toString());
		switcher.btnSwitch.performClick();
		// The wait requires both the line's operate at 0 and the toast, so a toast alone does not
		// pass before the back end changed.
		Screens.await(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return screens.line().operate == 0 && "已暂停上网".equals(ShadowToast.getTextOfLatestToast());
			}
		});

		// paused: the screen offers to resume, and the operate button does it
		NetworkSwitcherActivity paused = Screens.open(NetworkSwitcherActivity.class);
		// A newly opened screen reloads the paused line and so offers the operate button, where
		// the first screen offered the switch button.
		Screens.await(shown(paused.btnOperate));
		paused.btnOperate.performClick();
		Screens.await(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return screens.line().operate == 1 && "已恢复上网".equals(ShadowToast.getTextOfLatestToast());
			}
		});

		NetworkSwitcherHistoryActivity history = Screens.open(NetworkSwitcherHistoryActivity.class);
		final ListView logs = (ListView) history.findViewById(R.id.list);
		// The adapter is set only after the history loads, so it is checked for null before the
		// rows are counted.
		Screens.await(new Callable<Boolean>() {
			public Boolean call() {
				return logs.getAdapter() != null && logs.getAdapter().getCount() == 3;
			}
		});
		// one date row, the latest entry right after it
		assertEquals("恢复上网", ((TextView) logs.getAdapter().getView(1, null, logs)
				.findViewById(R.id.lbl_history_sites)).getText().toString());
		// The entries are newest first, with the resume at position 1 and the earlier pause at
		// position 2.
		assertEquals("暂停上网", ((TextView) logs.getAdapter().getView(2, null, logs)
				.findViewById(R.id.lbl_history_sites)).getText().toString());
	}

	@Test
	public void aLineNotInUseCannotBeSwitched() throws Exception {
		// This test needs its own setup, so the prepared back end is stopped and a new Screens
		// replaces the field.
		screens.backEnd.stop();
		screens = new Screens(false);
		// The account's first line is given a status other than in use before signIn, so the
		// signed-in user starts with a line that cannot be switched.
		standin.BaseRoutes.of(screens.backEnd).accounts.get(SignInTest.PHONE).brandAccounts.get(0).put("status", "欠费");
		SignInTest.signIn(SignInTest.PHONE, SignInTest.PASSWORD);
		NetworkSwitcherActivity switcher = Screens.open(NetworkSwitcherActivity.class);
		AlertDialog notice = null;
		// Several dialogs may be showing, so the notice is taken as the last one that holds a
		// content view, not simply the latest dialog.
		for (android.app.Dialog shown : ShadowDialog.getShownDialogs()) {
			if (shown.findViewById(R.id.tv_dialog_content) != null) {
				notice = (AlertDialog) shown;
			}
		}
		assertEquals(switcher.getString(R.string.canot_switch),
				((TextView) notice.findViewById(R.id.tv_dialog_content)).getText().toString());
		// Confirming the notice closes the whole screen.
		notice.findViewById(R.id.tv_dialog_ok).performClick();
		assertTrue(switcher.isFinishing());
	}

	@Test
	public void terminalCountIsCheckedAndChanged() throws Exception {
		final TerminalManagerActivity terminals = Screens.open(TerminalManagerActivity.class);
		Screens.await(new Callable<Boolean>() {
			public Boolean call() {
				// Count and status are read only once the screen's isLoaded flag turns true.
				return terminals.isLoaded;
			}
		});
		// The count 2 is the line's starting value; the status comes from the account.
		assertEquals("2", terminals.countView.getText().toString());
		assertEquals("在用", terminals.statusView.getText().toString());

		// After reload() the latest dialog is the terminal-count editor.
		terminals.reload();
		AlertDialog count = (AlertDialog) ShadowDialog.getLatestDialog();
		EditText input = (EditText) count.findViewById(R.id.set_terminal_count);
		// Typing 9 marks the field with an error at once, and confirming anyway only shows a
		// toast.
		input.setText("9");
		assertEquals("最大终端数为8", input.getError().toString());
		count.findViewById(R.id.sure).performClick();
		assertEquals("请输入1到8之间的终端数", ShadowToast.getTextOfLatestToast());
		input.setText("4");
		count.findViewById(R.id.sure).performClick();
		Screens.await(new Callable<Boolean>() {
			public Boolean call() {
				return "4".equals(terminals.countView.getText().toString());
			}
		});
		// The screen updated first, and the line must hold 4 as well, which shows that the value
		// was sent.
		assertEquals(4, screens.line().terminals);
	}

	@Test
	public void oneKeyCheckScoresTheLineAndOffersTroubleshooting() throws Exception {
		final OneKeyDetectorActivity detector = Screens.open(OneKeyDetectorActivity.class);
		Screens.await(new Callable<Boolean>() {
			public Boolean call() {
				// The check is started only once the four items are listed.
				return detector.listdata.size() == 4;
			}
		});
		detector.btnAutocheck.performClick();
		Screens.await(new Callable<Boolean>() {
			public Boolean call() {
				// A score ending in 分 shows that the whole run has finished.
				return detector.score.getText().toString().endsWith("分");
			}
		});
		assertEquals("100分", detector.score.getText().toString());
		assertEquals("正常", detector.listdata.get(3).getName());

		// with the Wi-Fi off one item of four fails
		screens.line().wifiStatus = 0;
		// The line's wifiStatus was changed directly, so this run reads the new state without any
		// screen action.
		detector.btnAutocheck.performClick();
		Screens.await(new Callable<Boolean>() {
			public Boolean call() {
				return detector.score.getText().toString().endsWith("分") && detector.listdata.size() == 4;
			}
		});
		// One failing item of four takes 25 off, so 100 becomes 75, and the failing row is the one
		// at index 2.
		assertEquals("75分", detector.score.getText().toString());
		assertEquals("异常", detector.listdata.get(2).getName());
		// A failed item makes the troubleshooting button visible.
		assertEquals(View.VISIBLE, detector.btnAutoTroubleshooting.getVisibility());
		// the first tap checks again, a later one opens troubleshooting
		detector.btnAutoTroubleshooting.performClick();
		detector.btnAutoTroubleshooting.performClick();
		assertEquals(AutoDebugActivity.class.getName(),
				shadowOf(detector).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void anEndedCheckSessionLetsTheCheckRunAgain() throws Exception {
		final OneKeyDetectorActivity detector = Screens.open(OneKeyDetectorActivity.class);
		Screens.await(new Callable<Boolean>() {
			public Boolean call() {
				return detector.listdata.size() == 4;
			}
		});
		// the back end no longer knows the session the items came with
		screens.routes.checks.clear();
		// The refusal arrives as a toast, so the wait is on its text.
		detector.btnAutocheck.performClick();
		Screens.await(new Callable<Boolean>() {
			public Boolean call() {
				return "检测已失效，请重新体检".equals(ShadowToast.getTextOfLatestToast());
			}
		});
		// After the refusal the button is enabled again and relabelled for a new run.
		assertTrue(detector.btnAutocheck.isEnabled());
		assertEquals("重新体检", detector.btnAutocheck.getText().toString());
	}

	@Test
	public void accountPageShowsTheUserAndLine() {
		MineActivity mine = Screens.open(MineActivity.class);
		assertEquals("手机号码：" + SignInTest.PHONE, ((TextView) mine.findViewById(R.id.mine_account)).getText().toString());
		// The broadband account is masked, keeping its first two and last three characters.
		assertEquals("宽带账号：02****003", ((TextView) mine.findViewById(R.id.mine_brand)).getText().toString());
	}
}
