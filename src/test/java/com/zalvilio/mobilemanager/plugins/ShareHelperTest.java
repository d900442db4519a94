/*
 * Runs ShareHelper's share and sign-in actions through Page, on a fresh MainActivity for each
 * test. Sharing is checked by the intent the activity starts and the text it carries. Sign-in is
 * checked by the callback against the signed-in state set on CtAuth and UMShareAPI. tearDown
 * resets both signed-in states before closing the page, so each test starts signed out.
 */
package com.zalvilio.mobilemanager.plugins;

import android.content.Intent;
import android.content.pm.PackageInfo;

import cn.com.chinatelecom.account.lib.auth.CtAuth;

import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import io.dcloud.common.util.JSUtil;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ShareHelperTest {
	private Page page;

	@Before
	public void setUp() {
		page = new Page();
	}

	@After
	public void tearDown() {
		CtAuth.getInstance().setSignedIn(null, null);
		UMShareAPI.get(page.activity).setSignedIn(SHARE_MEDIA.QQ, null, null, null);
		page.close();
	}

	private Intent started() {
		return shadowOf(page.activity).getNextStartedActivity();
	}

	@Test
	public void doShareHandsTheLinkToAnInstalledPlatformAppOrFails() throws Exception {
		PackageInfo weixin = new PackageInfo();
		weixin.packageName = "com.tencent.mm";
		// Only the weixin package is installed, so pyq finds an app and qqhy does not.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(weixin);
		String content = "{\"txt\":\"测速结果 100M\",\"link\":{\"url\":\"http://share.example/r/1\",\"title\":\"我的宽带\"}}";
		// The shared text is txt, then the link title, then a fixed slogan line, then the url,
		// joined by newlines.
		page.exec("ShareHelper", "doShare", "cb1", "pyq", content);
		Page.Callback c = page.next();
		assertEquals(JSUtil.OK, c.status);
		Intent send = started();
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("com.tencent.mm", send.getPackage());
		assertEquals("测速结果 100M\n我的宽带\n智能光宽带，智慧新生活！\nhttp://share.example/r/1", send.getStringExtra(Intent.EXTRA_TEXT));

		// QQ is not installed
		page.exec("ShareHelper", "doShare", "cb2", "qqhy", content);
		// started() returning null shows that the failed share also started nothing.
		c = page.next();
		assertEquals(JSUtil.ERROR, c.status);
		assertNull(started());

		// an unknown platform
		page.exec("ShareHelper", "doShare", "cb3", "fb", content);
		assertEquals(JSUtil.ERROR, page.next().status);
	}

	@Test
	public void doShareBySmsOpensMessagingWithTheDefaultLink() throws Exception {
		// An empty content object still yields a message: the sms body falls back to a fixed
		// title, the slogan and a default link.
		page.exec("ShareHelper", "doShare", "cb1", "dx", "{}");
		assertEquals(JSUtil.OK, page.next().status);
		Intent sms = started();
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		assertEquals("智宽生活\n智能光宽带，智慧新生活！\nhttp://share.example/", sms.getStringExtra("sms_body"));
	}

	@Test
	public void doAuthWithTheCarrierAnswersNotSignedInUntilSignedIn() throws Exception {
		// TYMM goes to CtAuth. Before setSignedIn the message is the literal not signed in.
		page.exec("ShareHelper", "doAuth", "cb1", "TYMM");
		Page.Callback c = page.next();
		assertEquals(JSUtil.ERROR, c.status);
		assertEquals("not signed in", c.message);

		CtAuth.getInstance().setSignedIn("token-1", "open-1");
		page.exec("ShareHelper", "doAuth", "cb2", "TYMM");
		c = page.next();
		assertEquals(JSUtil.OK, c.status);
		assertEquals("token-1", ((JSONObject) c.message).getString("accessToken"));
		assertEquals("open-1", ((JSONObject) c.message).getString("uid"));
	}

	@Test
	public void doAuthWithQqGivesTheProfileOnlyWhenSignedIn() throws Exception {
		page.exec("ShareHelper", "doAuth", "cb1", "QQ");
		assertEquals(JSUtil.ERROR, page.next().status);

		// The name, uid and token given to setSignedIn must come back under name, uid and
		// accessToken.
		UMShareAPI.get(page.activity).setSignedIn(SHARE_MEDIA.QQ, "小王", "qq-42", "qq-token");
		page.exec("ShareHelper", "doAuth", "cb2", "QQ");
		Page.Callback c = page.next();
		assertEquals(JSUtil.OK, c.status);
		JSONObject profile = (JSONObject) c.message;
		assertEquals("小王", profile.getString("name"));
		assertEquals("qq-42", profile.getString("uid"));
		assertEquals("qq-token", profile.getString("accessToken"));

		// Weibo has no account signed in
		page.exec("ShareHelper", "doAuth", "cb3", "WB");
		assertEquals(JSUtil.ERROR, page.next().status);
	}
}
