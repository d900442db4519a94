/*
 * Connects JavaScript to social sharing and login SDKs. doShare maps a short platform code to an
 * Umeng SHARE_MEDIA and builds a ShareAction from a JSON payload, filling missing link fields with
 * defaults. doAuth routes "TYMM" to CtAuth and every other type to Umeng platform info. Three
 * inner listeners keep the webview and callback id, report each SDK outcome through
 * JSUtil.execCallback, and show toasts.
 */
package com.zalvilio.mobilemanager.plugins;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.widget.Toast;

import cn.com.chinatelecom.account.lib.auth.AuthResultListener;
import cn.com.chinatelecom.account.lib.auth.CtAuth;
import cn.com.chinatelecom.account.lib.model.AuthResultModel;

import com.alibaba.fastjson.JSONObject;
import com.zalvilio.mobilemanager.R;
import com.zalvilio.mobilemanager.util.Utils;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

import io.dcloud.common.DHInterface.IWebview;
import io.dcloud.common.DHInterface.StandardFeature;
import io.dcloud.common.util.JSUtil;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

public final class ShareHelper extends StandardFeature {
	/**
	 * setShare falls back to these values when the link object or one of its fields is missing.
	 */
	final String DEF_URL = "http://share.example/";
	final String DEF_TITLE = "智宽生活";
	final String DEF_DESC = "智能光宽带，智慧新生活！";
	final int DEF_THUMB = R.drawable.icon_zk;

	@Override
	public void onStart(Context context, Bundle bundle, String[] args) {
	}

	/**
	 * Args are: 0 callback id, 1 platform code, 2 JSON string with optional "img", "txt" and
	 * "link". This payload uses fastjson, while the listeners build org.json objects.
	 */
	public void doShare(IWebview pWebview, JSONArray args) {
		final Activity ctx = pWebview.getActivity();
		final JSONObject jsonObj = JSONObject.parseObject(args.optString(2));
		SHARE_MEDIA shareMedia = getShareMedia(args.optString(1));
		ShareAction shareAction = new ShareAction(ctx).setPlatform(shareMedia)
				.setCallback(new ShareListener(pWebview, args.optString(0)));
		setShare(shareAction, jsonObj, ctx);
		shareAction.share();

	}

	

	private void setShare(ShareAction shareAction, JSONObject jsonObj,
			Activity activity) {
		// img and txt are each attached only when Utils.isEmpty reports them non-empty.
		String img = jsonObj.getString("img");
		if (!Utils.isEmpty(img)) {
			shareAction.withMedia(new UMImage(activity, img));
		}
		String txt = jsonObj.getString("txt");
		if (!Utils.isEmpty(txt)) {
			shareAction.withText(txt);
		}
		// With link {"url":"x"}, the card gets url x, DEF_TITLE, DEF_DESC and the icon_zk thumb.
		// With no link, every field comes from the defaults.
		JSONObject link = jsonObj.getJSONObject("link");
		String shareUrl, title, desc, thumb;
		if (link != null) {
			shareUrl = link.getString("url");
			if (Utils.isEmpty(shareUrl)) {
				shareUrl = DEF_URL;
			}
			UMWeb web = new UMWeb(shareUrl);

			title = link.getString("title");
			web.setTitle(Utils.isEmpty(title) ? DEF_TITLE : title);

			desc = link.getString("desc");
			web.setDescription(Utils.isEmpty(desc) ? DEF_DESC : desc);

			thumb = link.getString("thumb");
			if (Utils.isEmpty(thumb)) {
				web.setThumb(new UMImage(activity, DEF_THUMB));
			} else {
				web.setThumb(new UMImage(activity, thumb));
			}
			shareAction.withMedia(web);
		} else {
			UMWeb web = new UMWeb(DEF_URL);
			web.setTitle(DEF_TITLE);
			web.setDescription(DEF_DESC);
			web.setThumb(new UMImage(activity, DEF_THUMB));
			shareAction.withMedia(web);
		}

	}

	/**
	 * Unrecognised codes return null, which is passed unchanged to setPlatform.
	 */
	private SHARE_MEDIA getShareMedia(String shareJSStr) {
		SHARE_MEDIA shareMedia = null;
		if ("wxhy".equals(shareJSStr)) {
			shareMedia = SHARE_MEDIA.WEIXIN;
		} else if ("pyq".equals(shareJSStr)) {
			shareMedia = SHARE_MEDIA.WEIXIN_CIRCLE;
		} else if ("xlwb".equals(shareJSStr)) {
			shareMedia = SHARE_MEDIA.SINA;
		} else if ("qqhy".equals(shareJSStr)) {
			shareMedia = SHARE_MEDIA.QQ;
		} else if ("qqkj".equals(shareJSStr)) {
			shareMedia = SHARE_MEDIA.QZONE;
		} else if ("dx".equals(shareJSStr)) {
			shareMedia = SHARE_MEDIA.SMS;
		}
		return shareMedia;
	}
	/**
	 * Adapts CtAuth results. On success, openId is returned under the key "uid" so the JS side
	 * gets the same shape as from AuthListener.
	 */
	private final class TYMMListener implements AuthResultListener {
		IWebview pWB;
		String cbId;
		Context ctx;

		TYMMListener(IWebview ctx, String cbId) {
			this.pWB = ctx;
			this.cbId = cbId;
			this.ctx = pWB.getContext();
		}

		@Override
		public void onSuccess(AuthResultModel model) {
			org.json.JSONObject resultObj = new org.json.JSONObject();
			try {
				resultObj.put("accessToken", model.accessToken);
				resultObj.put("uid", model.openId);
				JSUtil.execCallback(pWB, cbId, resultObj, JSUtil.OK, false);
			} catch (JSONException e) {
			}
		}

		@Override
		public void onFail(AuthResultModel model) {
			JSUtil.execCallback(pWB, cbId, model.msg, JSUtil.ERROR, false);
			String toastText = "登录授权失败，请稍后重试！";
			// Every failure first sends ERROR with model.msg; a result of -7002 only changes the
			// toast text to the cancel message.
			if (model.result == -7002) {
				toastText = "登录授权已取消！";
			}
			Toast.makeText(ctx, toastText, Toast.LENGTH_SHORT).show();

		}

		@Override
		public void onCustomDeal() {
		}

	}

	/**
	 * Any openType other than "TYMM" or "WB" uses QQ, including unknown values.
	 */
	public void doAuth(IWebview pWebview, JSONArray args) {
		Activity ctx = pWebview.getActivity();
		String cbId = args.optString(0);
		String openType = args.optString(1);
		if ("TYMM".equals(openType)) {
			CtAuth.getInstance().openAuthActivity(ctx,
					new TYMMListener(pWebview, cbId));
		} else {
			SHARE_MEDIA platform = SHARE_MEDIA.QQ;
			if ("QQ".equals(openType)) {// 登录授权
				platform = SHARE_MEDIA.QQ;
			} else if ("WB".equals(openType)) {
				platform = SHARE_MEDIA.SINA;
			}
			UMShareAPI.get(ctx).getPlatformInfo(ctx, platform,
					new AuthListener(pWebview, cbId));
		}
	}

	/**
	 * Successful logins report name, uid and accessToken from the SDK's map. A key missing from
	 * the map is dropped by org.json's put.
	 */
	private final class AuthListener implements UMAuthListener {
		IWebview pWB;
		String cbId;
		Context ctx;

		AuthListener(IWebview ctx, String cbId) {
			this.pWB = ctx;
			this.cbId = cbId;
			this.ctx = pWB.getContext();
		}

		@Override
		public void onStart(SHARE_MEDIA platform) {
		}

		@Override
		public void onComplete(SHARE_MEDIA platform, int action,
				Map<String, String> data) {
			Toast.makeText(ctx, "授权登录成功！", Toast.LENGTH_SHORT).show();
			org.json.JSONObject resultObj = new org.json.JSONObject();
			try {
				resultObj.put("name", data.get("name"));
				resultObj.put("uid", data.get("uid"));
				resultObj.put("accessToken", data.get("accessToken"));
				JSUtil.execCallback(pWB, cbId, resultObj, JSUtil.OK, false);
			} catch (JSONException e) {
			}
		}

		@Override
		public void onError(SHARE_MEDIA platform, int action, Throwable t) {
			JSUtil.execCallback(pWB, cbId, "", JSUtil.ERROR, false);
			Toast.makeText(ctx, "登录授权失败，请稍后重试！", Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onCancel(SHARE_MEDIA platform, int action) {
			JSUtil.execCallback(pWB, cbId, "", JSUtil.ERROR, false);
			Toast.makeText(ctx, "已取消登录授权！", Toast.LENGTH_SHORT).show();
		}

	}

	/**
	 * A cancel and an error both reach JS as ERROR with "", and differ only in the toast. SMS
	 * results skip the success toast but still report OK.
	 */
	private final class ShareListener implements UMShareListener {
		IWebview pWB;
		String cbId;
		Context ctx;

		ShareListener(IWebview ctx, String cbId) {
			this.pWB = ctx;
			this.cbId = cbId;
			this.ctx = pWB.getContext();
		}

		@Override
		public void onStart(SHARE_MEDIA platform) {
		}

		@Override
		public void onResult(SHARE_MEDIA share_media) {
			if (share_media != SHARE_MEDIA.SMS) {

				Toast.makeText(ctx, "分享成功！", Toast.LENGTH_LONG).show();
			}
			JSUtil.execCallback(pWB, cbId, "", JSUtil.OK, false);
		}

		@Override
		public void onError(SHARE_MEDIA platform, Throwable t) {
			JSUtil.execCallback(pWB, cbId, "", JSUtil.ERROR, false);
			Toast.makeText(ctx, "分享失败，请稍后重试！", Toast.LENGTH_LONG).show();

		}

		@Override
		public void onCancel(SHARE_MEDIA platform) {
			JSUtil.execCallback(pWB, cbId, "", JSUtil.ERROR, false);
			Toast.makeText(ctx, "已取消分享！", Toast.LENGTH_LONG).show();
		}
	}

}
