/*
 * Downloads JSON from the server in the background and, depending on which endpoint was requested,
 * either restores address-book contacts or restores blacklist, whitelist and intercept-policy
 * settings. The AsyncTask lifecycle drives it: onPreExecute may show a progress dialog,
 * doInBackground calls getData for the HTTP GET and the local writes, and onPostExecute hands the
 * result to the UI callback. The progress dialog is the shared state between threads, because a
 * dismissed or cancelled dialog makes getData stop early and suppresses the callback. Contacts are
 * merged into the system contacts provider by display name, and list entries go through the local
 * DAOs.
 */
package com.zalvilio.mobilemanager.business;

import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.Contacts;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;

import com.zalvilio.mobilemanager.database.BlackListDao;
import com.zalvilio.mobilemanager.database.DataBase;
import com.zalvilio.mobilemanager.database.WhiteListDao;
import com.zalvilio.mobilemanager.model.BlackList;
import com.zalvilio.mobilemanager.model.PhoneLabel_NumberList;
import com.zalvilio.mobilemanager.model.PhonePeopleInfoList;
import com.zalvilio.mobilemanager.model.WhiteList;
import com.zalvilio.mobilemanager.util.Constants;
import com.zalvilio.mobilemanager.util.LogUtil;
import com.zalvilio.mobilemanager.util.MethodUtil;
import com.zalvilio.mobilemanager.util.PreferenceStore;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 请求服务器并恢复通讯录及相关设置
 */
public class RequestDaoGetContacts extends
		AsyncTask<Object, Integer, Object> {
	
	/**
	 * Log prefix for this task.
	 */
	private final String tag = "RequestDataTask-->";
	private final Context context;
	private final UICallBackDao uicallback;
	private final List<NameValuePair> params;
	private final String requestURL;
	private ProgressDialog progressDlg;
	/**
	 * Becomes true only after a full response body has been read; the request loop in getData
	 * stops once it is set.
	 */
	private boolean isok = false;
	/**
	 * When false, no progress dialog is created, so dialogIsShowing always reports true and the
	 * callback always runs.
	 */
	private boolean iSTips = true;
	/**
	 * Passed to the progress dialog; when true the user can dismiss it, which abandons the result.
	 */
	private final boolean cancleable;

	/**
	 * params must be non-null for getData to send anything; an empty list sends the bare URL.
	 */
	public RequestDaoGetContacts(Context context, String requestURL, List<NameValuePair> params,
			boolean iSTips, boolean cancleable, UICallBackDao callback) {
		this.context = context;
		this.uicallback = callback;
		this.params = params;
		this.iSTips = iSTips;
		this.cancleable = cancleable;
		this.requestURL = requestURL;
	}

	/**
	 * 后台运行
	 */
	public JSONObject getData() {
		// Returns null on bad input, network failure or unparsable JSON; otherwise returns either
		// the server's own JSON (non-zero result) or a synthetic {"result":0,"description":""}
		// once the local restore has been applied.
		LogUtil.log("----------retoreBook in getData...");
		if (params == null || requestURL == null || "".equals(requestURL)) {
			LogUtil.log("error:getData-> requestJson is null");
			return null;
		}
		LogUtil.log("rrequestURL.toString()==" + requestURL.toString());
		LogUtil.log("requestParams.toString()==" + params.toString());
		// 开始联网
		DefaultHttpClient httpClient = null;
		BufferedReader buffReader = null;
		int timeOutMillis = 10000;
		int readTimeOutMillis = 10000;
		StringBuffer rs = null;
		PreferenceStore sp = new PreferenceStore(context);
		sp.getString("token", "");
		// The loop bound of 1 means the request is tried at most once.
		for (int i = 0; !isok && i < 1; i++) {
			try {
				HttpParams htttparams = new BasicHttpParams();
				HttpConnectionParams.setConnectionTimeout(htttparams,
						timeOutMillis);
				HttpConnectionParams.setSoTimeout(htttparams, readTimeOutMillis); // 设置连接超时和
																					// Socket
																					// 超时
				httpClient = new DefaultHttpClient(htttparams);
				// 根据访问的路径和看是否有参数
				String rrequestPath = requestURL;
				// Builds the query string from params, URL-encoding names and values as UTF-8; for
				// [("a","1"),("b","x y")] the result is requestURL?a=1&b=x+y, after the trailing
				// '&' is removed.
				if (params.size() > 0) {
					StringBuilder paramsproperty = new StringBuilder(
							requestURL);
					paramsproperty.append("?");
					for (int j = 0; j < params.size(); j++) {
						NameValuePair param = params.get(j);
						paramsproperty.append(URLEncoder.encode(param.getName(), "UTF-8"));
						paramsproperty.append("=");
						paramsproperty.append(URLEncoder.encode(String.valueOf(param.getValue()), "UTF-8"));
						paramsproperty.append("&");
					}
					paramsproperty.deleteCharAt(paramsproperty.length() - 1);
					rrequestPath = paramsproperty.toString();
				}
				LogUtil.log("rrequestPath.toString()==" + rrequestPath);
				HttpGet hr = new HttpGet(rrequestPath);
				HttpResponse response = null;
				response = httpClient.execute(hr);
				// Checked after the blocking call: if the user dismissed a cancelable dialog
				// during the request, the response is discarded and null is returned without
				// touching contacts or settings.
				if (!dialogIsShowing()) {
					return null;
				}
				HttpEntity entity = response.getEntity();
				buffReader = new BufferedReader(new InputStreamReader(
						entity.getContent(), "UTF-8"));

				rs = new StringBuffer();

				// Lines are joined without separators, which is fine for JSON but drops the line
				// breaks.
				String linestr = buffReader.readLine();
				while (linestr != null) {
					rs.append(linestr);
					linestr = buffReader.readLine();
				}
				buffReader.close();
				buffReader = null;
				isok = true;

			} catch (Exception ex) {
				ex.printStackTrace();
			} finally {
				try {
					if (buffReader != null) {
						buffReader.close();
						buffReader = null;
					}
					// Shutting down the connection manager releases the client's connections
					// whether or not the read succeeded.
					if (httpClient != null) {
						httpClient.getConnectionManager().shutdown();
					}
				} catch (IOException ex) {
					ex.printStackTrace();
				}
			}
		}
		if (!isok || "".equals(rs) || rs == null) {
			return null;
		}

		JSONObject returnjson = null;
		try {
			// 判断返回值
			LogUtil.log("result.toString()==" + rs.toString());
			returnjson = new JSONObject(rs.toString());
			// optInt yields 0 when "result" is missing, so such a response is treated as success.
			int Result = returnjson.optInt("result");
			if(Result == 0){
				// The URL selects the restore: the contacts-download endpoint merges contacts; the
				// settings endpoint updates both lists and then the policy. Any other URL with
				// result 0 just gets the synthetic success object.
				if(requestURL.equals(Constants.server("http://203.0.113.10:99") + "/agent/2/contacts/download.json"))
				{
					ArrayList<PhonePeopleInfoList> ul = getContactsFile(returnjson);
					addPhoneContacts(ul);
				} else if(requestURL.equals(Constants.server("http://203.0.113.10:99") + "/agent/1/setting/get.json")){
					LogUtil.log("result.toString()==" + rs.toString());
					// Blacklist goes first: a number present in both server lists is inserted as
					// blacklisted, and the whitelist pass then skips it because it already exists
					// in the blacklist.
					upDateBlackList( returnjson);
					upDateWhiteList( returnjson);
					setPolicy( returnjson);
				}
			}else{
				// A non-zero result is passed to the caller unchanged so the UI can read the
				// server's error fields.
				return returnjson;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	
		// 返回成功结果
		JSONObject j = new JSONObject();
		try {
			j.put("result", 0);
			j.put("description", "");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return j;
	}

	@Override
	protected Object doInBackground(Object... params) {
		return getData();
	}

	@Override
	protected void onPostExecute(Object result) {
		try {
			// The callback is skipped when the dialog was dismissed before completion; the dialog
			// is closed afterwards either way.
			if (dialogIsShowing()) {
				uicallback.callBack(result);
			}
			if (iSTips && progressDlg != null) {
				progressDlg.dismiss();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private boolean dialogIsShowing() {
		// True when no dialog was created or it is still visible; false only after the user has
		// dismissed a shown dialog.
		return progressDlg == null || progressDlg.isShowing();
	}


	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		try {

			// The message is chosen by matching the exact request URL; a URL matching none of the
			// three gets a dialog with no message.
			if (iSTips) {
				progressDlg = new ProgressDialog(context);
				if(requestURL.equals(Constants.server("http://203.0.113.10:99") + "/agent/2/contacts/download.json"))
				{
					progressDlg.setMessage("正在恢复通讯录，请稍等...");
				} else if(requestURL.equals(Constants.server("http://203.0.113.10:99") + "/agent/1/setting/get.json")){
					progressDlg.setMessage("正在恢复相关设置，请稍等...");
				} else if(requestURL.equals(Constants.server("http://203.0.113.10:99") + "/agent/1/authention/get_random.json")){
					progressDlg.setMessage("正在请求随机码，请稍后...");
				}
				
				progressDlg.setCancelable(cancleable);
				progressDlg.show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	
	
	/**
	 * Turns the server's "list" array into contact models, each with its display name and a list
	 * of phone entries holding label, number and type (type defaults to 0 when absent).
	 */
	public static ArrayList<PhonePeopleInfoList> getContactsFile(JSONObject returnjson)
			throws JSONException {
		JSONArray jsonArray = returnjson.optJSONArray("list");
		ArrayList<PhonePeopleInfoList> ul = new ArrayList<PhonePeopleInfoList>();// 联系人
			// getJSONArray("phone") throws JSONException when a contact has no "phone" array,
			// which aborts the whole conversion and makes getData return null.
			int length = jsonArray.length();
			for (int i = 0; i < length; i++) {
				  
				JSONObject json = jsonArray.optJSONObject(i);
				PhonePeopleInfoList pii = new PhonePeopleInfoList();
				pii.setName(json.optString("name"));
				pii.setFistName("firstName");
				pii.setMiddleName("middlename");
				JSONArray jsonArray_phone = new JSONArray();
				jsonArray_phone = json.getJSONArray("phone");
				ArrayList<PhoneLabel_NumberList> list1 = new ArrayList<PhoneLabel_NumberList>();

				for (int j = 0; j < jsonArray_phone.length(); j++) {
					PhoneLabel_NumberList list = new PhoneLabel_NumberList();
					JSONObject json_phone = jsonArray_phone.optJSONObject(j);
					list.setLabel(json_phone.optString("label"));
					list.setNumber(json_phone.optString("number"));
					list.setType(json_phone.optInt("type"));
					list1.add(list);
				}
				pii.setLabel_Number_List(list1);
				ul.add(pii);
			}
		
		return ul;
	}

	/**
	 * Merges downloaded contacts into the system contacts provider, matching local contacts only
	 * by exact display name.
	 */
	public void addPhoneContacts(ArrayList<PhonePeopleInfoList> people) {
		if (people == null) {
			return;
		}
		ArrayList<PhoneLabel_NumberList> label_numberList = new ArrayList<PhoneLabel_NumberList>(); // 添加联系人；

		HashMap<String, PhonePeopleInfoList> contactsThis = null;
		String name = null;

		// Snapshot of local contacts taken once before the loop, so contacts inserted here are not
		// seen by later iterations; two server entries with the same new name each create a raw
		// contact.
		contactsThis = getPhoneContactsInfo(context);
		for (int i = 0; i < people.size(); i++) {
			PhonePeopleInfoList p = people.get(i);
			name = p.getName();
			
			PhonePeopleInfoList contacts = contactsThis.get(name);

			// Unknown name: one raw contact is created, then a structured-name row (skipped for
			// blank names) and one phone row per number are attached to its id.
			if (contacts == null) {
				label_numberList = new ArrayList<PhoneLabel_NumberList>();
				label_numberList = p.getLabel_Number_List();
				ContentValues values = new ContentValues();
				// 向RawContacts.CONTENT_URI执行一个空值插入
				// 目的是获取系统返回的 rawContactId
				Uri rawContactsUri = context.getContentResolver().insert(
						ContactsContract.RawContacts.CONTENT_URI, values);
				// 获得当前联系人的rawContactId的值
				long rawContactId = ContentUris.parseId(rawContactsUri);

				// 添加联系人姓名 给同一个id为rawContactId添加联系人电话
				if (!isEmpty(name)) {
					// 往data表入姓名数据
					values.clear();
					values.put(ContactsContract.Data.RAW_CONTACT_ID,
							rawContactId);
					values.put(ContactsContract.Data.MIMETYPE,
							StructuredName.CONTENT_ITEM_TYPE);
					values.put(StructuredName.GIVEN_NAME, name);
					context.getContentResolver().insert(
							ContactsContract.Data.CONTENT_URI, values);
				}
				if (!label_numberList.isEmpty()) {
					// 往data表入电话数据
					for (int j = 0; j < label_numberList.size(); j++) {
						values.clear();
						values.put(
								ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID,
								rawContactId);
						values.put(
								ContactsContract.Data.MIMETYPE,
								ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE);// mimetype
						values.put(ContactsContract.CommonDataKinds.Phone.NUMBER,
								label_numberList.get(j).getNumber());// 号码
						values.put(ContactsContract.CommonDataKinds.Phone.TYPE,
								label_numberList.get(j).getType());// 类型
						values.put(ContactsContract.CommonDataKinds.Phone.LABEL,
								label_numberList.get(j).getLabel());// 名称
						context.getContentResolver().insert(
								ContactsContract.Data.CONTENT_URI, values);
					}
				}
			} else {
				boolean bContains = false;
				List<PhoneLabel_NumberList> numberListServer = p
						.getLabel_Number_List();
				List<PhoneLabel_NumberList> numberListNative = contacts
						.getLabel_Number_List();
				// A server contact with no numbers adds nothing for an existing name.
				if (numberListServer == null || numberListServer.size() <= 0) {

				} else {
					for (int j = 0; j < numberListServer.size(); j++) {
						bContains = false;
						String numberServer = numberListServer.get(j)
								.getNumber();
						// No local numbers means every server number counts as missing and is
						// added.
						if (numberListNative == null
								|| numberListNative.size() <= 0) {

						} else {
							for (int k = 0; k < numberListNative.size(); k++) {
								String numberNative = numberListNative.get(k)
										.getNumber();
								if (numberServer.equals(numberNative)) {
									bContains = true;
									break;
								}
							}
						}
						if (!bContains) {
							// 向RawContacts.CONTENT_URI执行一个空值插入
							// 目的是获取系统返回的 rawContactId
							label_numberList = new ArrayList<PhoneLabel_NumberList>();
							label_numberList.add(numberListServer.get(j));
							ContentValues values = new ContentValues();
							Uri rawContactsUri = context.getContentResolver()
									.insert(ContactsContract.RawContacts.CONTENT_URI,
											values);
							// 获得当前联系人的rawContactId的值
							long rawContactId = ContentUris.parseId(rawContactsUri);

							// 添加联系人姓名 给同一个id为rawContactId添加联系人电话
							if (!isEmpty(name)) {
								// 往data表入姓名数据
								values.clear();
								values.put(ContactsContract.Data.RAW_CONTACT_ID,
										rawContactId);
								values.put(ContactsContract.Data.MIMETYPE,
										StructuredName.CONTENT_ITEM_TYPE);
								values.put(StructuredName.GIVEN_NAME, name);
								context.getContentResolver().insert(
										ContactsContract.Data.CONTENT_URI, values);
							}
							if (!label_numberList.isEmpty()) {
								// 往data表入电话数据
								for (int s = 0; s < label_numberList.size(); s++) {
									values.clear();
									values.put(
											ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID,
											rawContactId);
									values.put(
											ContactsContract.Data.MIMETYPE,
											ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE);// mimetype
									values.put(
											ContactsContract.CommonDataKinds.Phone.NUMBER,
											label_numberList.get(s).getNumber());// 号码
									values.put(
											ContactsContract.CommonDataKinds.Phone.TYPE,
											label_numberList.get(s).getType());// 类型
									values.put(
											ContactsContract.CommonDataKinds.Phone.LABEL,
											label_numberList.get(s).getLabel());// 名称
									context.getContentResolver().insert(
											ContactsContract.Data.CONTENT_URI, values);
								}
							}
						}
					}
				}
			}
		}
	}

	/**
	 * 判断是否为空 取出联系人的电话号码、姓名
	 * 
	 * @param obj 电话号码、姓名
	 * @return true或false true表示为空 false表示不为空
	 */
	private boolean isEmpty(String obj) {
		// Whitespace-only strings also count as empty, so a name of "  " is not written as a
		// structured name.
		if (obj == null || obj.length() == 0 || "".equals(obj)
				|| "".equals(obj.trim())) {
			return true;
		} else {
			return false;
		}

	}

	/**
	 * Builds a map from display name to a model holding every phone number found under that name,
	 * plus family and middle name.
	 */
	private HashMap<String, PhonePeopleInfoList> getPhoneContactsInfo(Context mContext) {
		HashMap<String, PhonePeopleInfoList> contacts_nativeMap = new HashMap<String, PhonePeopleInfoList>();
		ContentResolver resolver = mContext.getContentResolver();
		// 获取手机联系人
		Cursor phoneCursor = resolver.query(Contacts.Phones.CONTENT_URI,
				null, null, null, null);
		if (phoneCursor.moveToFirst()) {
			do {

				phoneCursor.getString(phoneCursor
						.getColumnIndex(ContactsContract.CommonDataKinds.Phone._ID));
				PhonePeopleInfoList modle = new PhonePeopleInfoList();
				// 得到联系人名称
				String contactName = phoneCursor
						.getString(phoneCursor
								.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
				// Each name is processed once; in a do-while, continue jumps to the moveToNext
				// condition, so later rows with the same name are skipped because the query below
				// already collects every number under that name.
				if (contacts_nativeMap.containsKey(contactName)) {
					continue;
				}
			
				/** 电话号码处理开始 */
				Cursor phones = mContext.getContentResolver().query(
						ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
						ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME + " = ?",
						new String[] { contactName + "" }, null);
				ArrayList<PhoneLabel_NumberList> phoneLabel_NumberList = new ArrayList<PhoneLabel_NumberList>();
				if (phones.moveToFirst()) {
					do {
						PhoneLabel_NumberList phone = new PhoneLabel_NumberList();
						// 遍历所有电话号码
						String phoneNumber = phones.getString(phones
								.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
						phones.getString(phones
								.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE));
						int phoneType = phones.getInt(phones
								.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE)); 
						// Converts the numeric phone type to its localized label, with "" as the
						// custom-label fallback.
						String phonelb = ContactsContract.CommonDataKinds.Phone
								.getTypeLabel(mContext.getResources(), phoneType, "")
								.toString();
						System.out.println(phonelb + ":" + phoneNumber);
						phone.setLabel(phonelb);
						phone.setType(phoneType);
						phone.setNumber(phoneNumber);
						phoneLabel_NumberList.add(phone);
					} while (phones.moveToNext());
				}

				modle.setLabel_Number_List(phoneLabel_NumberList);
				phones.close();
				/** 电话号码处理结束 */
				
				String WHERE = ContactsContract.Contacts.DISPLAY_NAME + " = ? AND "
						+ ContactsContract.Data.MIMETYPE + " = ?";
				String WHERE_PARAMS[] = new String[] { contactName,
						StructuredName.CONTENT_ITEM_TYPE };
				Cursor WHERECur = mContext.getContentResolver().query(
						ContactsContract.Data.CONTENT_URI, null, WHERE, WHERE_PARAMS,
						null);
				// Reads the structured-name row for this name; when several exist, the last one
				// wins. If none exists, setName is never called and the model's name stays unset.
				while (WHERECur.moveToNext()) {


					String firstname = WHERECur.getString(WHERECur
							.getColumnIndex(StructuredName.FAMILY_NAME)); // 姓
					String middlename = WHERECur.getString(WHERECur
							.getColumnIndex(StructuredName.MIDDLE_NAME)); // 中间名

					// Missing family or middle names are stored as "-".
					if (!MethodUtil.judgeStringIsNotNull(firstname)) {
						firstname = "-";
					}
					if (!MethodUtil.judgeStringIsNotNull(middlename)) {
						middlename = "-";
					}
					modle.setName(contactName);
					modle.setFistName(firstname);
					modle.setMiddleName(middlename);

				}
				WHERECur.close();
				// Stored even when no structured-name row exists, so a name with only phone rows
				// still counts as existing in addPhoneContacts.
				contacts_nativeMap.put(contactName, modle);

			} while (phoneCursor.moveToNext());
		}
		phoneCursor.close();
		return contacts_nativeMap;

	}

	/**
	 * Keyed by number, so a later row with the same number replaces an earlier one in the map.
	 */
	private HashMap<String, BlackList> getExistingBlackList() {
		HashMap<String, BlackList> result = new HashMap<String, BlackList>();
		DataBase db = new DataBase(context);
		BlackListDao blackdao = new BlackListDao(db);
		List<BlackList> blackList = new ArrayList<BlackList>();
		blackList = blackdao.queryAll();
		db.close();
		for (int i = 0; i < blackList.size(); i++) {
			result.put(blackList.get(i).getNumber(), blackList.get(i));
		}
		return result;
	}
	
	private void setPolicy(JSONObject json){
		PreferenceStore mSharePre = new PreferenceStore(context);
		// A missing "policy" stores 0 under "interceptType".
		int policy = json.optInt("policy");
		mSharePre.putInt("interceptType", policy);
	}
	
	/**
	 * Returns null when "blacklist" is absent, so upDateBlackList leaves the database untouched;
	 * ids are array positions, and missing intercept flags default to false.
	 */
	private ArrayList<BlackList> formatBlackListsFromJson(JSONObject json) {
		ArrayList<BlackList> blackLists = new ArrayList<BlackList>();
		JSONArray blackArray = json.optJSONArray("blacklist");
		if (blackArray == null) {
			LogUtil.log("json.optJSONArray(\"blacklist\") fialed-----array.toString()=="
					+ blackArray);
			blackLists = null;
		} else {
			int length = blackArray.length();
			for (int i = 0; i < length; i++) {
				JSONObject tempJson = blackArray.optJSONObject(i);
				BlackList temp = new BlackList();
				temp.setId(i);
				temp.setName(tempJson.optString("nickname"));
				temp.setNumber(tempJson.optString("phone"));
				temp.setInterceptSms(tempJson.optBoolean("interceptSms"));
				temp.setInterceptTel(tempJson.optBoolean("interceptTel"));
				blackLists.add(temp);
			}
		}
		return blackLists;
	}
	
	private void upDateBlackList(JSONObject json){

		// Insert-only merge: existing entries are never updated or removed, and a number already
		// on the whitelist is not added to the blacklist.
		ArrayList<BlackList> blacks = formatBlackListsFromJson(json);
		if (blacks == null) {
			return;
		}
		// One DataBase instance backs both DAOs and is closed after the loop.
		DataBase db = new DataBase(context);
		BlackListDao blackdao = new BlackListDao(db);
		WhiteListDao whiteDao = new WhiteListDao(db);
		for (int i = 0; i < blacks.size(); i++) {
			boolean bWhiteExist = whiteDao.isExist(blacks.get(i)
					.getNumber());
			boolean bBlackExist = blackdao.isExist(blacks.get(i)
					.getNumber());

			if (!bWhiteExist && !bBlackExist) {
				blackdao.insert(blacks.get(i));
			}
		}
		db.close();
	}
	
	/**
	 * Ids are array positions; missing nickname or phone become empty strings through optString.
	 */
	private ArrayList<WhiteList> formatWhiteListsFromJson(JSONObject json) {
		ArrayList<WhiteList> whiteLists = new ArrayList<WhiteList>();
		JSONArray whiteArray = json.optJSONArray("whitelist");
		int length = whiteArray.length();
		for (int i = 0; i < length; i++) {
			JSONObject tempJson = whiteArray.optJSONObject(i);
			WhiteList wTemp = new WhiteList();

			wTemp.setId(i);
			wTemp.setName(tempJson.optString("nickname"));
			wTemp.setNumber(tempJson.optString("phone"));

			whiteLists.add(wTemp);
		}
		return whiteLists;
	}
	
	/**
	 * Same insert-only rule as the blacklist: a number already on either list is skipped, so the
	 * whitelist cannot override an existing blacklist entry.
	 */
	private void upDateWhiteList(JSONObject json){

		ArrayList<WhiteList> whites = formatWhiteListsFromJson(json);
		DataBase db = new DataBase(context);
		WhiteListDao whiteListDao = new WhiteListDao(db);
		BlackListDao blackListDao = new BlackListDao(db);

		for (int i = 0; i < whites.size(); i++) {
			boolean bWhiteExist = whiteListDao.isExist(whites.get(i)
					.getNumber());
			boolean bBlackExist = blackListDao.isExist(whites.get(i)
					.getNumber());

			if (!bWhiteExist && !bBlackExist) {
				whiteListDao.insert(whites.get(i));
			}
		}
		db.close();
	
	}	
	
}
