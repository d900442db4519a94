/*
 * Hands replies to subclasses as android Message objects and can parse them into a model type
 * chosen by request address. callBack wraps the reply in a pooled Message. getModelData then looks
 * up the type registered for the url field and parses the text of msg.obj with Gson, so url must
 * be set before the reply arrives.
 */
package com.zalvilio.mobilemanager.business;

import android.os.Message;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.zalvilio.mobilemanager.model.GateWayInfo;
import com.zalvilio.mobilemanager.model.LanState;
import com.zalvilio.mobilemanager.model.OnlineStatus;
import com.zalvilio.mobilemanager.model.ResponseResult;
import com.zalvilio.mobilemanager.util.Constants;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 以 Message 交回的回调: msg.obj 为回复(无回复时 null). getResponData 给回复全文,
 * getModelData 按请求的地址把回复解析为该接口的对象(列表接口为回复中的列表).
 */
public abstract class IRequestParseAdapter implements UICallBackDao {
	/** 各接口回复的对象 */
	private static final Map<String, Type> MODELS = new HashMap<String, Type>();
	static {
		Type lanStates = new TypeToken<List<LanState>>() {
		}.getType();
		MODELS.put(Constants.URL_HOMEROUNTER2, GateWayInfo.class);
		MODELS.put(Constants.URL_HOMEROUNTER_lan, lanStates);
		MODELS.put(Constants.URL_HOMEROUNTER_voip, lanStates);
		MODELS.put(Constants.URL_GATEWAYDIAGNOSIS, ResponseResult.class);
		MODELS.put(Constants.URL_GATEWAYRESTART, ResponseResult.class);
		MODELS.put(Constants.URL_ONLINESTATUS, OnlineStatus.class);
	}

	/** 请求的地址(RequestDao 发出请求时记下) */
	String url;

	public abstract void callback(Message msg);

	@Override
	public void callBack(Object data) {
		Message msg = Message.obtain();
		msg.obj = data;
		callback(msg);
	}

	public String getResponData(Message msg) {
		return msg.obj == null ? null : msg.obj.toString();
	}

	public Object getModelData(Message msg) {
		Type type = MODELS.get(url);
		// An unknown or null url, or a missing reply, yields null rather than an exception.
		if (msg.obj == null || type == null) {
			return null;
		}
		JsonElement reply = new JsonParser().parse(msg.obj.toString());
		// Generic list types are not Class instances, so for them the list comes from the first
		// array-valued field of the reply object. For example, {"result":0,"list":[...]} parses
		// only the "list" array. A reply with no array field gives null.
		if (!(type instanceof Class) && reply.isJsonObject()) {
			for (Map.Entry<String, JsonElement> field : reply.getAsJsonObject().entrySet()) {
				if (field.getValue().isJsonArray()) {
					return new Gson().fromJson(field.getValue(), type);
				}
			}
			return null;
		}
		return new Gson().fromJson(reply, type);
	}
}
