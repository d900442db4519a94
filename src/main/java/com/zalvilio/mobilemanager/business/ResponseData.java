/*
 * Turns server JSON replies into model objects and handles the reply conventions shared by the
 * business classes. A numeric "result" of 0 means success, -301 means the token has expired, and
 * "description" carries the error text shown in a toast. The restore classes check isTokenAlive
 * first, then responseStatus, and then either call showResponseError or act on the data. Login
 * data is also kept in a PreferenceStore under fixed keys that the getters read back, so writers
 * and readers must use identical key strings. All methods are static and keep no state of their
 * own.
 */
package com.zalvilio.mobilemanager.business;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.zalvilio.mobilemanager.R;
import com.zalvilio.mobilemanager.model.BrandAccount;
import com.zalvilio.mobilemanager.model.Country;
import com.zalvilio.mobilemanager.model.CountryRoam;
import com.zalvilio.mobilemanager.model.CoutryRoamBusiness;
import com.zalvilio.mobilemanager.model.FeatureMsg;
import com.zalvilio.mobilemanager.model.FlowBalance;
import com.zalvilio.mobilemanager.model.PhoneLabel_NumberList;
import com.zalvilio.mobilemanager.model.PhonePeopleInfoList;
import com.zalvilio.mobilemanager.model.UpdateClientModel;
import com.zalvilio.mobilemanager.model.UserInfo;
import com.zalvilio.mobilemanager.util.MethodUtil;
import com.zalvilio.mobilemanager.util.PreferenceStore;
import com.zalvilio.peace.mobilemanager.entity.Debug_Child_Entity;
import com.zalvilio.peace.mobilemanager.entity.Debug_Group_Entity;
import com.zalvilio.peace.mobilemanager.entity.DetectRecor;
import com.zalvilio.peace.mobilemanager.entity.DetecteItem;
import com.zalvilio.peace.mobilemanager.entity.TroubleSceneCode;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ResponseData {
	/**
	 * 判断返回结果
	 * 
	 * @param json
	 * @return
	 */
	public static boolean responseStatus(JSONObject json) {
			// optInt returns 0 for a value it cannot read as a number. The MethodUtil.isDigit test
			// on the text is what stops such a result from counting as success.
			String result = json.optString("result");
			if ((result != null)
					&& MethodUtil.isDigit(result.toString())
					&& (json.optInt("result") == 0)) {
				return true;
			}
			return false;
		}

		/**
		 * TOKEN是否过期
		 * 
		 * @param json
		 * @return
		 */
		public static boolean isTokenAlive(JSONObject json) {
			// Only a result that reads as -301 reports an expired token. Any other code, and a
			// missing result (optInt gives 0), counts as alive, so success still has to be checked
			// separately with responseStatus.
			String result = json.optString("result");
			if ((result != null) &&
					(json.optInt("result") == -301)) {
				return false;
			}
			return true;

		}

		public static void showResponseError(JSONObject json, Context context) {
			String msg = json.optString("description");
			// Falls back to a fixed unknown-error message when description is absent or empty. A
			// duration of 0 is Toast.LENGTH_SHORT.
			if ((msg != null) && !"".equalsIgnoreCase(msg.toString())) {
				Toast.makeText(context, json.optString("description"), 0).show();
			} else {
				Toast.makeText(context, "未知错误", 0).show();
			}
		}

		/**
		 * 提示回复的结果: 无回复或失败时提示原因, 成功时提示 okText
		 * 
		 * @return 是否成功
		 */
		public static boolean showResult(Object json, Context context, String okText) {
			// instanceof is false for null, so both a missing reply and a non-JSONObject reply get
			// the generic request-error toast.
			if (!(json instanceof JSONObject)) {
				showError(context);
				return false;
			}
			if (!responseStatus((JSONObject) json)) {
				showResponseError((JSONObject) json, context);
				return false;
			}
			Toast.makeText(context, okText, 0).show();
			return true;
		}

		public static void showError(Context context) {
			Toast.makeText(context,
					context.getString(R.string.requesterror), 0).show();
		}

		public static void showNoPhoneList(Context context) {
			Toast.makeText(context,
					context.getString(R.string.no_phone_list), 0).show();
		}

		/**
		 * Stores token and passportCode from the login reply together with the account and
		 * password passed in. getPhone and getPWD read the last two back from the same keys.
		 */
		public static void login(JSONObject json, PreferenceStore util, String account, String pwd) {
			String token = json.optString("token");
			String passportCode = json.optString("passportCode");
			util.putString("token",
					token);
			util.putString(
					"passportCode", passportCode);
			util.putString("account", account);
			util.putString("pwd", pwd);

		}

		public static String getPhone(PreferenceStore util) {
			// Returns "" when no login has been stored.
			return util.getString("account", "");
		}

		public static String getPWD(PreferenceStore util) {
			return util.getString("pwd",
					"");
		}

		/**
		 * Each element of the countries array becomes one Country, in array order. The array's
		 * length is read without a check, so the reply must contain it.
		 */
		public static ArrayList<Country> getCountryList(JSONObject json) {
			ArrayList<Country> result = new ArrayList<Country>();
			JSONArray array = json.optJSONArray("countries");
			int size = array.length();
			for (int i = 0; i < size; i++) {
				JSONObject obj = array.optJSONObject(i);
				Country country = new Country();
				country.setCountryCode(obj.optString("countryCode"));
				country.setCountryName(obj
						.optString("countryName"));
				country.setIcoUrl(obj.optString("icoUrl"));
				int popular = obj.optInt("isPopular");
				// Any nonzero isPopular, e.g. 2, gives true; 0 or a missing key gives false.
				country.setPopular((popular == 0) ? false
						: true);
				country.setPinyin(obj.optString("pinyin"));
				country.setIndex(obj.optString("index"));
				result.add(country);

			}
			return result;
		}

		/**
		 * Fills a CountryRoam from optional nested sections: card, charge.callCharge,
		 * charge.smsCharge, useMethod.sendMethod and useMethod.callMethod. Each section is skipped
		 * when absent, leaving its fields untouched. Any exception is printed, and the partly
		 * filled object is still returned, so this method never returns null.
		 */
		public static CountryRoam getCountryRoam(JSONObject json) {
			CountryRoam cr = new CountryRoam();

			try {
				// Roaming defaults to 0 when the key is absent.
				cr.setRoaming(json.optInt("roaming", 0));
				cr.setPhone(json.optInt("phone"));
				cr.setCountryCode(json.optString("countryCode"));
				cr.setRoamingMessage(json.optString("roamingMessage"));

				JSONObject card = json.optJSONObject("card");
				if (card != null) {
					cr.setCardType(card.optInt("cardType"));
					cr.setBalance(card.optString("balance"));
					cr.setCumulationTotal(card.optString("cumulationTotal"));
					cr.setCumulationLeft(card.optString("cumulationLeft"));
				}
				JSONObject charge = json.optJSONObject("charge");
				if (charge != null) {
					JSONObject callCharge = charge.optJSONObject("callCharge");
					if (callCharge != null) {

						cr.setCallMainland(callCharge.optString("callMainland"));
						cr.setCalllocal(callCharge.optString("calllocal"));
						cr.setCallOther(callCharge.optString("callOther"));
						// callCharge and smsCharge both use the key receive, but the values go to
						// separate setters.
						cr.setCallReceive(callCharge.optString("receive"));
					}

					JSONObject smsCharge = charge.optJSONObject("smsCharge");
					if (smsCharge != null) {
						cr.setSendMainland(smsCharge.optString("sendMainland"));
						cr.setSendOther(smsCharge.optString("sendOther"));
						cr.setSendLocal(smsCharge.optString("sendLocal"));
						cr.setSmsReceive(smsCharge.optString("receive"));
					}
				}
				JSONObject useMethod = json.optJSONObject("useMethod");
				if (useMethod != null) {
					JSONObject sendMethod = useMethod.optJSONObject("sendMethod");
					if (sendMethod != null) {
						cr.setUseMethod_sendMethod_sendMainland(sendMethod.optString("sendMainland"));
						cr.setUseMethod_sendMethod_sendOther(sendMethod.optString("sendOther"));

					}

					JSONObject callMethod = useMethod.optJSONObject("callMethod");
					if (callMethod != null) {
						cr.setUseMethod_callMethod_callLocal(callMethod.optString("callLocal"));
						cr.setUseMethod_callMethod_callOtherPhone(callMethod.optString("callOtherPhone"));
						cr.setUseMethod_callMethod_callOtherPhoneExample(callMethod.optString("callOtherPhoneExample"));
						cr.setUseMethod_callMethod_callOtherMobile(callMethod.optString("callOtherMobile"));
						cr.setUseMethod_callMethod_callOtherMobileExample(callMethod
								.optString("callOtherMobileExampl"));

					}
					// Besides the flattened strings, the raw sendMethod and callMethod objects are
					// stored too; either may be null here.
					cr.setSendMethod(useMethod.optJSONObject("sendMethod"));
					cr.setCallMethod(useMethod.optJSONObject("callMethod"));
				}

				cr.setFormats(json.optString("formats"));
				cr.setFrequency(json.optString("frequency"));

				// The business list is set even when the array is absent, in which case it is
				// empty.
				ArrayList<CoutryRoamBusiness> list_crb = new ArrayList<CoutryRoamBusiness>();
				JSONArray business = json.optJSONArray("business");
				if (business != null) {
					for (int i = 0; i < business.length(); i++) {
						JSONObject obj = business.optJSONObject(i);
						CoutryRoamBusiness crb = new CoutryRoamBusiness();
						crb.name = obj.optString("name");
						crb.city = obj.optString("city");
						crb.address = obj.optString("address");
						crb.longitude = obj.optString("longitude");
						crb.dimensions = obj.optString("dimensions");
						crb.scope_business = obj.optString("scope_business");
						list_crb.add(crb);
					}
				}
				cr.setCoutryRoamBusiness(list_crb);
			} catch (Exception e) {
				e.printStackTrace();
			}

			return cr;
		}

		public static FlowBalance getFlowBalance(JSONObject json) {
			FlowBalance fb = new FlowBalance();

			try {
				double flowTotal = json.optDouble("flowTotal", -1);
				double flowLeft = json.optDouble("flowLeft", -1);
				// Without a default, optDouble gives NaN for a missing key, and that is what the
				// setter receives.
				fb.setFlowTotal(json.optDouble("flowTotal"));
				fb.setFlowLeft(json.optDouble("flowLeft"));
			} catch (Exception e) {
				e.printStackTrace();
			}

			return fb;
		}

		/**
		 * Builds one PhonePeopleInfoList per entry of list, each holding its phone numbers as
		 * label, number and type. phone is read with getJSONArray, unlike the other fields, so an
		 * entry without it throws a JSONException out to the caller.
		 */
		public static ArrayList<PhonePeopleInfoList> getContactsFile(JSONObject json) throws JSONException {
			JSONArray array = json.optJSONArray("list");
			ArrayList<PhonePeopleInfoList> contacts = new ArrayList<PhonePeopleInfoList>();
			int size = array.length();
			for (int i = 0; i < size; i++) {
				JSONObject obj = array.optJSONObject(i);
				PhonePeopleInfoList peopleItem = new PhonePeopleInfoList();
				peopleItem.setName(obj.optString("name"));
				peopleItem.setFistName(obj.optString("firstName"));
				peopleItem.setMiddleName(obj.optString("middlename"));
				Log.i("name:", obj.optString("name"));
				Log.i("firstName:", obj.optString("firstName"));
				Log.i("middlename:", obj.optString("middlename"));

				JSONArray numArray = new JSONArray();
				numArray = obj.getJSONArray("phone");
				ArrayList<PhoneLabel_NumberList> numbers = new ArrayList<PhoneLabel_NumberList>();
				for (int j = 0; j < numArray.length(); j++) {
					PhoneLabel_NumberList numItem = new PhoneLabel_NumberList();
					JSONObject numJson = numArray.optJSONObject(j);
					numItem.setLabel(numJson.optString("label"));
					numItem.setNumber(numJson.optString("number"));
					numItem.setType(numJson.optInt("type"));
					Log.i("label:", obj.optString("label"));
					Log.i("number:", obj.optString("number"));
					Log.i("type:", obj.optString("type"));
					numbers.add(numItem);
				}
				peopleItem.setLabel_Number_List(numbers);
				contacts.add(peopleItem);

			}
			return contacts;
		}

		/**
		 * Returns null unless hasNewVersion, after trimming, is exactly "1", so callers must check
		 * for null. With {"hasNewVersion":"1","mustUpdate":2} the model gets mustUpdate true,
		 * because any nonzero value counts, and hasNewVersion 1.
		 */
		public static UpdateClientModel getVersion(JSONObject json) {
			String hasNewVersion = json.optString("hasNewVersion");
			UpdateClientModel model = null;
			if (hasNewVersion.trim().equals("1")) {
				model = new UpdateClientModel();
				String version = json.optString("verson");
				String url = json.optString("url");
				String updateDesc = json.optString("updateDesc");
				String updateTime = json.optString("updateTime");
				int is_force;
				is_force = json.optInt("mustUpdate");
				model.setVersion(version);
				model.setUrl(url);
				model.setUpdateDesc(updateDesc);
				model.setUpdateTime(updateTime);
				model.setMustUpdate(is_force == 0 ? false : true);
				int _hasNewVersion = Integer.parseInt(hasNewVersion);
				model.setHasNewVersion(_hasNewVersion);

			}
			return model;

		}

		/**
		 * Makes one FeatureMsg per element of featurelists, in order. The array must be present,
		 * since its length is read unchecked.
		 */
		public static ArrayList<FeatureMsg> getFeatureList(JSONObject json) {
			ArrayList<FeatureMsg> result = new ArrayList<FeatureMsg>();
			JSONArray array = json.optJSONArray("featurelists");
			int size = array.length();
			for (int i = 0; i < size; i++) {
				JSONObject obj = array.optJSONObject(i);
				FeatureMsg feature = new FeatureMsg();
				feature.setCode(obj.optString("code"));
				feature.setFeatureType(obj.optInt("featureType"));
				feature.setFeaturePhone(obj.optString("featurePhone"));
				feature.setFeatureMsg(obj.optString("featureMsg"));
				feature.setFeatureBegin(obj.optString("featureBegin"));
				feature.setFeatureEnd(obj.optString("featureEnd"));
				feature.setStatus(obj.optInt("status"));
				result.add(feature);

			}
			return result;
		}

		public static String getFeatureUpdateTime(JSONObject json) {
			// optString gives "" when timeline is absent.
			String timeline = json.optString("timeline");
			return timeline;

		}

		/**
		 * 自助故障: brands 的 prodSpec 为 2, iTVs 的 prodSpec 为 3
		 */
		public static List<Debug_Group_Entity> getAutoProblem(JSONObject json) {
			List<Debug_Group_Entity> listGroup = new ArrayList<Debug_Group_Entity>();
			JSONArray brands = json.optJSONArray("brands");
			if (brands != null)  {
				List<Debug_Child_Entity> listbt = new ArrayList<Debug_Child_Entity>();
				// brandTroubles is parsed once into a template list. Every brand group then
				// receives the whole set, each entry passed through copy(). Without brandTroubles,
				// the brand groups get no children.
				JSONArray brandTroubles = json.optJSONArray("brandTroubles");
				if (brandTroubles != null) {
					for (int index = 0, size = brandTroubles.length(); index < size; index++) {
						JSONObject obj = brandTroubles.optJSONObject(index);

						Debug_Child_Entity btEntity = new Debug_Child_Entity(obj.optString("troubleName"), obj.optString("troubleId"), obj.optInt("businesssType"),
								obj.optInt("privilageType"));

						JSONArray arrT = obj.optJSONArray("troubleSceneCode");
						// The scene code list is set only when the array has entries.
						if (arrT != null && arrT.length() > 0) {
							List<TroubleSceneCode> listT = new ArrayList<TroubleSceneCode>();
							for (int indexT = 0, sizeT = arrT.length(); indexT < sizeT; indexT++) {
								TroubleSceneCode sceneCode = new TroubleSceneCode(arrT.optJSONObject(indexT));
								listT.add(sceneCode);
							}
							btEntity.setTroubleSceneCodeList(listT);
						}

						listbt.add(btEntity);
					}
				}
				for (int index = 0, size = brands.length(); index < size; index++) {
					JSONObject obj = brands.optJSONObject(index);
					Debug_Group_Entity group = new Debug_Group_Entity();
					group.setProId(obj.optString("proId"));
					group.setProdSpecId(obj.optString("prodSpecId"));
					group.setAccessNumber(obj.optString("accessNumber"));
					group.setAreaCode(obj.optString("areaCode"));
					group.setNetAccount(obj.optString("netAccount"));
					group.setName(obj.optString("name"));
					group.setRoleName(obj.optString("roleName"));
					group.setProdSpec("2");

					for (int index2 = 0, size2 = listbt.size(); index2 < size2; index2++) {
						group.addDebugChild(listbt.get(index2).copy());
					}
					listGroup.add(group);
				}

			}

			// iTV groups are appended after all brand groups. They follow the same template
			// scheme, built from iTVTroubles.
			JSONArray iTVs = json.optJSONArray("iTVs");
			if (iTVs != null)  {
				List<Debug_Child_Entity> listbt = new ArrayList<Debug_Child_Entity>();
				JSONArray iTVTroubles = json.optJSONArray("iTVTroubles");
				if (iTVTroubles != null) {
					for (int index = 0, size = iTVTroubles.length(); index < size; index++) {
						JSONObject obj = iTVTroubles.optJSONObject(index);

						Debug_Child_Entity btEntity = new Debug_Child_Entity(obj.optString("troubleName"), obj.optString("troubleId"), obj.optInt("businesssType"),
								obj.optInt("privilageType"));

						JSONArray arrT = obj.optJSONArray("troubleSceneCode");
						if (arrT != null && arrT.length() > 0) {
							List<TroubleSceneCode> listT = new ArrayList<TroubleSceneCode>();
							for (int indexT = 0, sizeT = arrT.length(); indexT < sizeT; indexT++) {
								TroubleSceneCode sceneCode = new TroubleSceneCode(arrT.optJSONObject(indexT));
								listT.add(sceneCode);
							}
							btEntity.setTroubleSceneCodeList(listT);
						}

						listbt.add(btEntity);
					}
				}
				for (int index = 0, size = iTVs.length(); index < size; index++) {
					JSONObject obj = iTVs.optJSONObject(index);
					Debug_Group_Entity group = new Debug_Group_Entity();
					group.setProId(obj.optString("proId"));
					group.setProdSpecId(obj.optString("prodSpecId"));
					group.setAccessNumber(obj.optString("accessNumber"));
					// iTV entries carry their area under areaId rather than areaCode, and no
					// roleName is read.
					group.setAreaCode(obj.optString("areaId"));
					group.setNetAccount(obj.optString("netAccount"));
					group.setName(obj.optString("name"));
					group.setProdSpec("3");

					for (int index2 = 0, size2 = listbt.size(); index2 < size2; index2++) {
						group.addDebugChild(listbt.get(index2).copy());
					}
					listGroup.add(group);
				}
			} else {
				// Without iTVs, only the brand groups are returned. The list is empty if neither
				// array exists.
				return listGroup;
			}

			return listGroup;
		}
		/**
		 * Makes one DetectRecor per element of records, each collecting its items as DetecteItem
		 * objects. An absent or empty records array yields an empty list. A record without items
		 * is still added.
		 */
		public static List<DetectRecor> getDetectRecor(JSONObject json) {
			List<DetectRecor> list = new ArrayList<DetectRecor>();
			JSONArray arr = json.optJSONArray("records");
			if (arr != null && arr.length() > 0) {
				for (int index = 0, size = arr.length(); index < size; index++) {
					JSONObject obj = arr.optJSONObject(index);
					DetectRecor detectRecor = new DetectRecor();
					detectRecor.setCode(obj.optString("code"));
					detectRecor.setErrorCount(obj.optInt("errorCount"));
					detectRecor.setProductType(obj.optInt("productType"));
					detectRecor.setTime(obj.optString("time"));
					JSONArray arrItem = obj.optJSONArray("items");
					if (arrItem != null && arrItem.length() > 0) {
						for (int i = 0, s = arrItem.length(); i < s; i++) {
							JSONObject objItem = arrItem.optJSONObject(i);
							DetecteItem item = new DetecteItem();
							item.setName(objItem.optString("name"));
							item.setResult(objItem.optString("result"));
							item.setState(objItem.optInt("state"));
							detectRecor.addItems(item);
						}
					}
					list.add(detectRecor);
				}

			} else {
				return list;
			}

			return list;
		}

		/**
		 * Writes the full login state, a superset of what login() stores. These key names,
		 * including the capitalised LoginTypeTel and AreaCode, must match those read in
		 * getLoginUserInfo. accountJson is stored as given under brandAccounts.
		 */
		public static void saveLoginInfo(UserInfo userInfo, PreferenceStore util, String account, String pwd, String accountJson) {
			util.putInt("LoginTypeTel", userInfo.getLoginTypeTel());

			util.putString("AreaCode", userInfo.getAreaCode());
			util.putString("token", userInfo.getToken());
			util.putString("passportCode", userInfo.getPassportCode());
			util.putString("account", account);
			util.putString("pwd", pwd);
			util.putString("areaName", userInfo.getAreaName());
			util.putString("brandAccounts", accountJson);

		}

		/**
		 * Rebuilds a UserInfo from the stored keys, using "" or 0 for any missing value. The brand
		 * list comes from passing the stored brandAccounts string to util.deSerialization.
		 */
		public static UserInfo getLoginUserInfo(PreferenceStore util) {
			UserInfo userInfo = new UserInfo();
			userInfo.setAccount(util.getString("account", ""));
			userInfo.setLoginTypeTel(util.getInt("LoginTypeTel", 0));
			userInfo.setAreaCode(util.getString("AreaCode", ""));
			userInfo.setPassportCode(util.getString("passportCode", ""));
			userInfo.setToken(util.getString("token", ""));
			userInfo.setAreaName(util.getString("areaName", ""));
			String jsonString = util.getString("brandAccounts", "");
			List<BrandAccount> list2 = util.deSerialization(jsonString);

			userInfo.setBrandList(list2);
			return userInfo;

		}
	}
