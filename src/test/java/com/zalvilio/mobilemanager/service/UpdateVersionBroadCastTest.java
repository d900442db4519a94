/*
 * Exercises the update notice. setUp starts the back end and creates SafeService, whose receiver
 * answers the com.cndata.updateVersion broadcast. With requestVersion it checks the back end's
 * latest client and posts notification 0 when that client is newer; with cancelNotice it removes
 * the notice. Each test sets the back end's reply through InterceptRoutes before broadcasting.
 */
package com.zalvilio.mobilemanager.service;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.zalvilio.mobilemanager.activity.AutoUpdateActivity;
import com.zalvilio.mobilemanager.model.UpdateClientModel;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.BackEnd;
import standin.InterceptRoutes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** The update notice SafeService's receiver shows after the version check. */
@RunWith(RobolectricTestRunner.class)
public class UpdateVersionBroadCastTest {
	BackEnd backEnd;
	Application app;

	@Before
	public void setUp() throws Exception {
		backEnd = BackEnd.start();
		app = RuntimeEnvironment.getApplication();
		// Created but never given a start command; the test relies only on what creation sets up.
		Robolectric.buildService(SafeService.class).create();
	}

	@After
	public void tearDown() {
		backEnd.stop();
	}

	Notification waitForNotice(NotificationManager manager) throws InterruptedException {
		// Polls up to 300 times, about three seconds, and returns null when no notice appears, so
		// the no-update case always waits the full time.
		for (int i = 0; i < 300 && shadowOf(manager).getNotification(0) == null; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		return shadowOf(manager).getNotification(0);
	}

	@Test
	public void aNewerClientIsNoticedAndTheNoticeOpensTheUpdateScreen() throws Exception {
		NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		InterceptRoutes routes = InterceptRoutes.of(backEnd);
		// 4.5.1 is expected to count as not newer than the installed build, so no notice should
		// follow.
		routes.latestClient = new JSONObject().put("verson", "4.5.1").put("url", backEnd.url() + "/client.apk");
		app.sendBroadcast(new Intent("com.cndata.updateVersion").putExtra("requestVersion", true));
		assertNull("the installed version is the newest", waitForNotice(manager));

		routes.latestClient = new JSONObject().put("verson", "4.6.0").put("url", backEnd.url() + "/client.apk")
				.put("updateDesc", "<li>修复问题</li>").put("mustUpdate", 0);
		app.sendBroadcast(new Intent("com.cndata.updateVersion").putExtra("requestVersion", true));
		Notification notice = waitForNotice(manager);
		assertNotNull(notice);
		Intent open = shadowOf(notice.contentIntent).getSavedIntent();
		assertEquals(AutoUpdateActivity.class.getName(), open.getComponent().getClassName());
		// The model travels as a serializable extra carrying the version and download URL from the
		// reply.
		UpdateClientModel model = (UpdateClientModel) open.getSerializableExtra("model");
		assertEquals("4.6.0", model.getVersion());
		assertEquals(backEnd.url() + "/client.apk", model.getUrl());

		// One idle is enough for the cancel, whereas the version request needed polling.
		app.sendBroadcast(new Intent("com.cndata.updateVersion").putExtra("cancelNotice", true));
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(manager).getNotification(0));
	}
}
