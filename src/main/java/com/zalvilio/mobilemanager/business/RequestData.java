/*
 * Builds the name/value parameter lists, plus one JSON body, that the app sends with its HTTP
 * requests, with one static builder per request. Most builders add the shared session fields in
 * one of two ways: through needLogin, which reads the passport code and token from a
 * PreferenceStore, or by copying the same fields from a UserInfo. Requests sent without a session
 * carry a verifySign instead. getVerifySign computes it from a phone number or the app id, a
 * timestamp and the client type, hashing with MD5 twice and reversing the bytes in between. No
 * state is kept between calls: each list is new, and each timestamp is read when its builder runs.
 */
package com.zalvilio.mobilemanager.business;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.zalvilio.mobilemanager.model.BrandAccount;
import com.zalvilio.mobilemanager.model.BrandAccountItem;
import com.zalvilio.mobilemanager.model.InterceptSms;
import com.zalvilio.mobilemanager.model.NetworkSpeed;
import com.zalvilio.mobilemanager.model.OnekeyCheckItem;
import com.zalvilio.mobilemanager.model.UserInfo;
import com.zalvilio.mobilemanager.util.MethodUtil;
import com.zalvilio.mobilemanager.util.PreferenceStore;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.codec.binary.Base64;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 提供网络请求所需要的参数列表
 * 
 *
 */
public class RequestData {

	/**
	 * 追加登录后通用参数
	 * @param list
	 * @param mUtil
	 */
	public static void needLogin(List<NameValuePair> list,PreferenceStore mUtil){
		// Appends the five session fields after whatever the list already holds, so request fields
		// added first end up ahead of them. The timestamp is read fresh on every call, and no
		// verifySign is added.
		list.add(new BasicNameValuePair("appId", "e10000_1.0"));
		list.add(new BasicNameValuePair("passportCode", MethodUtil.getPassportCode(mUtil)));
		list.add(new BasicNameValuePair("token", MethodUtil.getToken(mUtil)));
		list.add(new BasicNameValuePair("clientType", "android"));
		list.add(new BasicNameValuePair("timestamp", System.currentTimeMillis()+""));
	}

	
	/**
	 * 3des加密
	 * @param keybyte
	 * @param src
	 * @return
	 */
	public static byte[] encryptMode(byte[] keybyte, byte[] src) {
		// Only the algorithm name is given, so the provider's default mode and padding for DESede
		// apply. Any failure is printed and turned into a null return instead of an exception,
		// including a key length that SecretKeySpec or init rejects.
		try {
			// 生成密钥
			SecretKey deskey = new SecretKeySpec(keybyte, "DESede");
			// 加密
			Cipher c1 = Cipher.getInstance("DESede");

			c1.init(Cipher.ENCRYPT_MODE, deskey);

			return c1.doFinal(src);
		} catch (java.security.NoSuchAlgorithmException e1) {
			e1.printStackTrace();
		} catch (javax.crypto.NoSuchPaddingException e2) {
			e2.printStackTrace();
		} catch (Exception e3) {
			e3.printStackTrace();
		}
		// Reached only after one of the catches above has run.
		return null;
	}
		  

	/**
	 * 获取加密密码
	 * @param pwd
	 * @return
	 * @throws UnsupportedEncodingException
	 */
	private static String getEncryptedPassword(String pwd) throws UnsupportedEncodingException{
		// StringBuffer.reverse keeps surrogate pairs together, so characters outside the Basic
		// Multilingual Plane stay valid after reversal.
		StringBuffer pwdString = new StringBuffer(pwd);
		// The characters are reversed before encoding, so a password "abc" is encrypted as the
		// UTF-8 bytes of "cba".
		byte [] pwdByte = pwdString.reverse().toString().getBytes("UTF-8");
		// The key is the UTF-8 encoding of a fixed string. DESede accepts only certain key
		// lengths, so changing the string can make init reject it.
		byte [] key = "KEY_PLACEHOLDER_24_CHARS".getBytes("UTF-8");
		// URL-safe Base64 uses '-' and '_' in place of '+' and '/' and drops the '=' padding. An
		// 8-byte ciphertext, for example, becomes 11 characters.
		String encryptedPwd = new String(Base64.encodeBase64URLSafeString(encryptMode(key, pwdByte)));
		return encryptedPwd;
	}
	
	/**
	 * MD5运算
	 * @param byteInput
	 * @return
	 */
	public static byte[] encoderByMd5( byte[] byteInput) {
		byte[] md5;
		try {
			// 确定计算方法
			MessageDigest md5Digest = MessageDigest.getInstance("MD5");
			// Clears any earlier input so that the digest covers byteInput alone.
			md5Digest.reset();
			md5Digest.update(byteInput);
			// An MD5 digest is always 16 bytes long.
			md5 = md5Digest.digest();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
			// When the platform has no MD5, the method returns a zero-length array instead of
			// throwing, so it never returns null.
			md5=new byte[0];
		}
		return md5;
	}
	
	/**
	 * 翻转一组byte
	 * @param array
	 */
	public static void sort(byte [] array){
		// Reverses the array in place by swapping mirrored pairs. Only length/2 swaps are made, so
		// the middle byte of an odd-length array stays put: {1,2,3,4,5} becomes {5,4,3,2,1} after
		// two swaps. An empty or one-byte array is left unchanged, and a null array throws
		// NullPointerException.
		int length = array.length;
		byte buffer = 0;
		for(int i=0;i<length/2;i++){
			buffer = array[i];
			array[i] = array[length-1-i] ;
			array[length-1-i] = buffer;
		}
	}
	
	
	/**
	 * 得到验证标记
	 * @param phone
	 * @param timestamp
	 * @param clientType
	 * @return
	 * @throws UnsupportedEncodingException
	 */
	public static String getVerifySign(String phone,long timestamp,String clientType) throws UnsupportedEncodingException{
		// String.valueOf turns a null phone into the text "null" instead of throwing. For example,
		// phone 12345, timestamp 1000 and "android" give the source string 123451000android.
		String signSrc = new StringBuilder(String.valueOf(phone)).append(timestamp).append(clientType).toString();
		byte [] signByte= signSrc.getBytes("UTF-8");
		// The 16-byte MD5 of the source is reversed in place and then hashed again. Anyone
		// recomputing the sign has to repeat MD5, reverse, MD5 in that order; any other order
		// gives a different result.
		signByte = encoderByMd5(signByte);
		sort(signByte);
		signByte = encoderByMd5(signByte);
		// The 16 digest bytes become 22 URL-safe Base64 characters with no '=' padding.
		String signString = new String(Base64.encodeBase64URLSafeString(signByte));
		return signString;
	}
	
	/**
	 * 登录参数
	 * @param phone
	 * @param pwd
	 * @param passwordType
	 * @param loginSource
	 * 
	 * @return
	 */
	public static List<NameValuePair> login(String phone,String pwd, int passwordType, int loginSource){
		// The login request carries no passportCode or token. The encrypted password and the
		// verifySign are what it sends instead.
		List<NameValuePair> list = new ArrayList<NameValuePair>();
		list.add(new BasicNameValuePair("appId", "e10000_1.0"));
		list.add(new BasicNameValuePair("phone", phone));
		
		// If encoding fails, the password field is still sent, as an empty string.
		String encryptedPwd="";
		try {
			encryptedPwd = getEncryptedPassword(pwd);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		list.add(new BasicNameValuePair("password", encryptedPwd));
		list.add(new BasicNameValuePair("passwordType", passwordType+""));
		list.add(new BasicNameValuePair("clientType", "android"));
		list.add(new BasicNameValuePair("loginSource", "-1"));
		// The clock is read once and the value is used both for the timestamp field and inside
		// verifySign, so the two always agree. Reading the clock twice could make them differ by a
		// millisecond or more.
		long timestamp = System.currentTimeMillis();
		list.add(new BasicNameValuePair("timestamp",timestamp+""));
		
		String verifySign="";
		try {
			 // The client type used in the sign is the same literal sent in the clientType field
			 // above.
			 verifySign = getVerifySign(phone, timestamp, "android");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		list.add(new BasicNameValuePair("verifySign",verifySign));
		// needPwdAuth is always sent as "1" by this builder.
		list.add(new BasicNameValuePair("needPwdAuth", "1"));
		return list;
	}
	
	
	/**
	 * checkVer
	 *  @param context 用于读取当前版本
	 * @return
	 */
	public static JSONObject update( Context context){	
		// Builds a JSON object instead of a parameter list. type is fixed at 1, and curVersion is
		// this package's versionCode.
		JSONObject res = new JSONObject();
		
		try {
			res.put("type", 1);
			int curVer = 1;
			PackageManager pm = context.getPackageManager();
			try {
				PackageInfo info = pm.getPackageInfo(context.getPackageName(),0);
				curVer = info.versionCode;
				// A versionCode of zero or below is sent as 1, while 37 is sent as 37. If the
				// package lookup throws, the error is printed and the object comes back holding
				// only type.
				if(curVer<=0){
					res.put("curVersion", 1);
				}else{
					res.put("curVersion", curVer);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	
		return res;
	}

	
	/**
	 * 举报短信参数
	 * 
	 * @param list
	 * @return
	 */
	public static List<NameValuePair> reportSms(List<InterceptSms> list,String description, PreferenceStore mUtil){
		// Each intercepted message becomes one JSON object, and all of them go into a single array
		// under the field param. The same description is copied into every object, and an empty
		// list sends "[]".
		List<NameValuePair> params = new ArrayList<NameValuePair>();
          JSONArray datas=new JSONArray();
          try {
            for(int i=0;i<list.size();i++){
	          InterceptSms sms=list.get(i);
			  JSONObject data=new JSONObject();
			  data.put("sender",sms.getNumber() );
			  data.put("content",sms.getContent() );
			  long longtime=sms.getTime();
			  // The message time is kept as epoch milliseconds and sent as text in yyyy-MM-dd
			  // HH:mm:ss form, produced by MethodUtil.getFormatDate.
			  String time=MethodUtil.getFormatDate("yyyy-MM-dd HH:mm:ss", longtime);
			  data.put("receiveTime",time );
			  data.put("description",description );
			  datas.put(data);
			}
			params.add(new BasicNameValuePair("param", datas.toString()));
			// The session fields are appended inside the try, after param. If a JSONException is
			// thrown while the array is built, the returned list is therefore empty.
			needLogin(params, mUtil);
          } catch (JSONException e) {
		     e.printStackTrace();
	      }
		return params;
	}
	
	
	
	
	/**
	 * 获取国家列表
	 * @return
	 */
	public static List<NameValuePair> getCountryList(PreferenceStore mUtil){
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		// The country list request sends only the session fields.
		needLogin(params, mUtil);
		
		return params;
	}
	
	/**
	 * 移动端在接收到短信通知之后, 获取经纬度, 同手机号、短信中的国家信息一起上传, 用来判断漫游状态
	 * @param  phone 手机号
	 * @param  countryCode 国家代号 如:MO 
	 * @param  longitude 经度 
	 * @param  dimensions 纬度 
	 * @return
	 */
	public static List<NameValuePair> getCountryRoaming(PreferenceStore mUtil,String phone,String countryCode,String longitude,String dimensions){
		List<NameValuePair> params = new ArrayList<NameValuePair>();
        try{	 
		  // The session fields come first here, followed by phone, country code and the two
		  // coordinates, all sent as the given strings.
		  needLogin(params, mUtil);
	      params.add(new BasicNameValuePair("phone",phone ));
		  params.add(new BasicNameValuePair("countryCode",countryCode ));
		  params.add(new BasicNameValuePair("longitude",longitude ));
		  params.add(new BasicNameValuePair("dimensions",dimensions ));
		}catch(Exception e){
			e.printStackTrace();
		}
		return params;
		}


	
	/*
	 * 根据经纬度获取所在国家
	 * @param  latlng 经纬度
	 */
	
	public static List<NameValuePair> getLocalCountry(PreferenceStore mUtil,String latlng){
		 List<NameValuePair> params = new ArrayList<NameValuePair>();
		try{
		    needLogin(params, mUtil);
		    // latlng is one combined string, passed through unchanged.
		    params.add(new BasicNameValuePair("latlng",latlng ));
		}catch(Exception e){
			e.printStackTrace();
		}
		return params;
		}
	
	/*
	 * 流量余额查询
	 * @param phone
	 */
	public static List<NameValuePair> getFlowBalance(PreferenceStore mUtil,String phone){
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		try{
		    needLogin(params, mUtil);
		    // Sends the session fields followed by the phone whose balance is asked for.
		    params.add(new BasicNameValuePair("phone",phone));
		}catch(Exception e){
			e.printStackTrace();
		}
		return params;
	}
	
	
	/*
	 * backupContacts
	 * @param  verify 手机自己算好的md5发给后台
	 */
	public static List<NameValuePair> backupContacts(String verify,  PreferenceStore mUtil){
		List<NameValuePair> params = new ArrayList<NameValuePair>();
	
			// verify goes ahead of the session fields. This builder passes the caller's value
			// through and does not compute it.
			params.add(new BasicNameValuePair("verify",verify ));
			needLogin(params, mUtil);
		
		return params;
	}
	/*
	 * restoreContacts
	 */
	public static List<NameValuePair> restoreContacts(  PreferenceStore mUtil){
		List<NameValuePair> params = new ArrayList<NameValuePair>();
	
	
			// Restoring contacts needs only the session fields.
			needLogin(params,mUtil);
		
		return params;
	}
	
	/*
	 * 备份手机管家设置
	 */
	public static List<NameValuePair> backupSetting(String BlackList,String WhiteList,int policy,PreferenceStore mUtil){
		List<NameValuePair> params = new ArrayList<NameValuePair>();
			// Both lists arrive already serialized as strings and are sent as given. policy is
			// sent as its decimal text, so 2 becomes "2".
			params.add(new BasicNameValuePair("blacklist",BlackList));
			params.add(new BasicNameValuePair("whitelist",WhiteList));
			params.add(new BasicNameValuePair("policy",String.valueOf(policy)));
			needLogin(params,mUtil);
		
		return params;
	}
	
	/*
	 * 注销登录
	 *  @param phone 手机号
	 */
	public static List<NameValuePair> logout(String phone,PreferenceStore mUtil){
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		// The phone being logged out goes ahead of the session fields.
		params.add(new BasicNameValuePair("phone",phone));
		needLogin(params,mUtil);
	
	return params;
	}

	/*
	 * 测速上传网络制式上行速率下行速率测速时间经度纬度
	 * 
	 */
	 public static List<NameValuePair> uploadSpeed(NetworkSpeed speed, PreferenceStore mUtil){
		// Unlike needLogin, this sends no token. It signs with the fixed app id in place of a
		// phone number, using the one timestamp read for both the field and the sign.
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("appId", "e10000_1.0"));
		params.add(new BasicNameValuePair("passportCode", MethodUtil.getPassportCode(mUtil)));
		params.add(new BasicNameValuePair("clientType", "android"));
		long timestamp = System.currentTimeMillis();
		params.add(new BasicNameValuePair("timestamp", timestamp+""));
		params.add(new BasicNameValuePair("networkType",speed.getNetworkType()));
		// The speeds and coordinates are turned into text by string concatenation, in whatever
		// form their getters' types print.
		params.add(new BasicNameValuePair("upSpeed",speed.getUpSpeed()+""));
		params.add(new BasicNameValuePair("downSpeed",speed.getDownSpeed()+""));
		params.add(new BasicNameValuePair("testTime",speed.getTestTime()));
		params.add(new BasicNameValuePair("longitude",speed.getLongitude()+""));
		params.add(new BasicNameValuePair("dimensions",speed.getDimensions()+""));
		String verifySign="";
		try {
			 verifySign = getVerifySign("e10000_1.0", timestamp, "android");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		params.add(new BasicNameValuePair("verifySign",verifySign));
		return params;
	 }
	 /*
	  * 版本查询
	  */
	 public static List<NameValuePair> getVersion(String version,PreferenceStore mUtil){
		 // Carries passportCode, but neither token nor verifySign.
		 List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("version",(version)));
		params.add(new BasicNameValuePair("appId", ("e10000_1.0")));
		params.add(new BasicNameValuePair("passportCode",(MethodUtil.getPassportCode(mUtil) ))); 
		params.add(new BasicNameValuePair("clientType", ("android")));
	    params.add(new BasicNameValuePair("timestamp", System.currentTimeMillis()+""));
	    return params;
	}
	 /*
	  * 网络信号投诉
	  */
	public static List<NameValuePair> signalComplain(int signal,double longitude,double dimensions,String content,String complain
		,PreferenceStore mUtil){
		
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		// signal and the two coordinates are turned into text by concatenation, so a longitude of
		// 113.25 is sent as "113.25". complain is sent under the key complainType.
		params.add(new BasicNameValuePair("signal",(signal)+""));
		params.add(new BasicNameValuePair("longitude",(longitude)+""));
		params.add(new BasicNameValuePair("dimensions",(dimensions)+""));
		params.add(new BasicNameValuePair("content",(content)));
		params.add(new BasicNameValuePair("complainType",(complain)));
		needLogin(params, mUtil);
	
		return params;
		
	}
	/*
	 * 自助投诉
	 */
	public static List<NameValuePair> selfComplaint(int type,double longitude,double dimensions,String content,String complain
			,PreferenceStore mUtil){
			
	List<NameValuePair> params = new ArrayList<NameValuePair>();
	// Same shape as signalComplain, with the numeric type sent in place of signal.
	params.add(new BasicNameValuePair("type",(type)+""));
	params.add(new BasicNameValuePair("longitude",(longitude)+""));
	params.add(new BasicNameValuePair("dimensions",(dimensions)+""));
	params.add(new BasicNameValuePair("content",(content)));
	params.add(new BasicNameValuePair("complainType",(complain)));
	needLogin(params, mUtil);
	
	return params;
			
	}
	
	/*
	 * 自动应答
	 */
	public static List<NameValuePair> autoAnswer(String lastMessage,String type,PreferenceStore mUtil){
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		// lastMessage is sent under the key messageCode and type under the key content, so the
		// keys differ from the parameter names.
		params.add(new BasicNameValuePair("messageCode",(lastMessage)));
		params.add(new BasicNameValuePair("content",(type)));
		needLogin(params, mUtil);
		return params;
		
	}
	
	/*
	 * getRandom
	 */
	public static List<NameValuePair> getRandom(String phone){
		// Meant for requests with no session: it carries no passportCode or token, only a
		// verifySign computed over the phone and the same timestamp sent in the timestamp field.
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("appId", "e10000_1.0"));
		params.add(new BasicNameValuePair("phone", phone));
		params.add(new BasicNameValuePair("clientType", "android"));
		long timestamp = System.currentTimeMillis();
		params.add(new BasicNameValuePair("timestamp", timestamp+""));
		String verifySign="";
		try {
			 verifySign = getVerifySign(phone, timestamp, "android");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		params.add(new BasicNameValuePair("verifySign",verifySign));
		return params;
		
	}
	
	
	/*
	 * 测速上传前的请求
	 */
	public static List<NameValuePair> testUploadSpeed( PreferenceStore mUtil){
		// Uses the same header and app-id-based sign as uploadSpeed, without any measurement
		// fields.
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("appId", "e10000_1.0"));
		params.add(new BasicNameValuePair("passportCode", MethodUtil.getPassportCode(mUtil)));
		params.add(new BasicNameValuePair("clientType", "android"));
		long timestamp = System.currentTimeMillis();
		params.add(new BasicNameValuePair("timestamp", timestamp+""));
		String verifySign="";
		try {
			 verifySign = getVerifySign("e10000_1.0", timestamp, "android");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		params.add(new BasicNameValuePair("verifySign",verifySign));
		return params;
	}
	
	
	/*
	 * 意见反馈
	 */
	public static List<NameValuePair> postSuggest(String suggestion,String email,String phone, PreferenceStore mUtil){
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		// The suggestion, email and phone go ahead of the session fields, unchanged.
		params.add(new BasicNameValuePair("suggestion",(suggestion)));
		params.add(new BasicNameValuePair("email",(email)));
		params.add(new BasicNameValuePair("phone",(phone)));
		needLogin(params, mUtil);
		return params;
		
	}


	
	
	/**
	 * @param mUtil
	 * @param lastUpdateTime 最新缓存功能配置列表时间
	 * @return
	 */
	public static List<NameValuePair> getFeatureList(PreferenceStore mUtil,String lastUpdateTime){
		// Signed with the app id and a single timestamp, like the speed-test builders, and sends
		// no token.
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("appId", "e10000_1.0"));
		params.add(new BasicNameValuePair("passportCode", MethodUtil.getPassportCode(mUtil)));

		params.add(new BasicNameValuePair("clientType", "android"));
		long timestamp = System.currentTimeMillis();
		params.add(new BasicNameValuePair("timestamp", timestamp+""));
		String verifySign="";
		try {

			 verifySign = getVerifySign("e10000_1.0", timestamp, "android");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		params.add(new BasicNameValuePair("verifySign",verifySign));
        
		// timeline is added only when MethodUtil.judgeStringIsNotNull accepts lastUpdateTime.
		// Otherwise the request has no timeline key at all, not an empty one.
		if( MethodUtil.judgeStringIsNotNull(lastUpdateTime) ){
			params.add(new BasicNameValuePair("timeline",lastUpdateTime));
		}
		
		 
		return params;
		
	}
	/*
	 * 流量包查询
	 */
	public static List<NameValuePair> getTrafficPackageParams(PreferenceStore mUtil,String  phone){
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		try{
		    // Sends the session fields followed by the phone whose traffic packages are asked for.
		    needLogin(params, mUtil);
		    params.add(new BasicNameValuePair("phone",phone));
		}catch(Exception e){
			e.printStackTrace();
		}
		return params;
	}

	
	
	
	/*
	 * ADSL智能诊断
	 * getDebugProblem
	 */
	public static List<NameValuePair> getDebugProblem(UserInfo mUserInfo){
		// The diagnosis builders read passportCode and token from the given UserInfo instead of a
		// PreferenceStore. Calendar.getTimeInMillis gives the same epoch milliseconds as
		// System.currentTimeMillis.
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("appId",("e10000_1.0")));
		params.add(new BasicNameValuePair("clientType", ("android")));
		params.add(new BasicNameValuePair("passportCode", (mUserInfo.getPassportCode())));
		params.add(new BasicNameValuePair("token", (mUserInfo.getToken())));
		
		
		params.add(new BasicNameValuePair("timestamp", Calendar.getInstance().getTimeInMillis()+""));
		params.add(new BasicNameValuePair("account", (mUserInfo.getAccount())));
		// The login type is sent as accountType, turned into text by concatenation with an empty
		// string.
		params.add(new BasicNameValuePair("accountType",(mUserInfo.getLoginTypeTel()+"")));
		params.add(new BasicNameValuePair("areaCode",(mUserInfo.getAreaCode())));
	
		return params;
		
	}
	
	/*
	 * ADSL智能诊断
	 * getDebugRepair
	 */
	public static List<NameValuePair> getDebugRepair(UserInfo mUserInfo,String detectId,String accessNumber,String prodSpec,String netAccount){
		// Same account header as getDebugProblem, followed by detectId, accessNumber, prodSpec and
		// netAccount exactly as the caller passes them.
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("appId",("e10000_1.0")));
		params.add(new BasicNameValuePair("clientType", ("android")));
		params.add(new BasicNameValuePair("passportCode", (mUserInfo.getPassportCode())));
		params.add(new BasicNameValuePair("token", (mUserInfo.getToken())));
		params.add(new BasicNameValuePair("timestamp",Calendar.getInstance().getTimeInMillis()+""));
		params.add(new BasicNameValuePair("account", (mUserInfo.getAccount())));
		params.add(new BasicNameValuePair("accountType",(mUserInfo.getLoginTypeTel()+"")));
		params.add(new BasicNameValuePair("areaCode",(mUserInfo.getAreaCode())));
		
		params.add(new BasicNameValuePair("detectId",(detectId)));
		params.add(new BasicNameValuePair("accessNumber",(accessNumber)));
		params.add(new BasicNameValuePair("prodSpec",prodSpec));
		params.add(new BasicNameValuePair("netAccount",netAccount));

		return params;
		
	}
	
	/*
	 * ADSL智能诊断
	 * getFitTrouble
	 */
	public static List<NameValuePair> getFitTrouble(UserInfo mUserInfo,String accessNumber,String netAccount,String detectId,String detailsId,String prodSpec){
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		// accessNumber and netAccount come first here, ahead of the header. The fields are those
		// of getDebugRepair plus detailsId.
		params.add(new BasicNameValuePair("accessNumber",(accessNumber)));
		params.add(new BasicNameValuePair("netAccount",(netAccount)));
		
		
		params.add(new BasicNameValuePair("appId",("e10000_1.0")));
		params.add(new BasicNameValuePair("passportCode", (mUserInfo.getPassportCode())));
		params.add(new BasicNameValuePair("token", (mUserInfo.getToken())));
		
		params.add(new BasicNameValuePair("clientType", ("android")));
		params.add(new BasicNameValuePair("timestamp",Calendar.getInstance().getTimeInMillis()+""));
		params.add(new BasicNameValuePair("account", (mUserInfo.getAccount())));
		params.add(new BasicNameValuePair("accountType",(mUserInfo.getLoginTypeTel()+"")));
		params.add(new BasicNameValuePair("areaCode",(mUserInfo.getAreaCode())));
		
		params.add(new BasicNameValuePair("detectId",(detectId)));
		params.add(new BasicNameValuePair("detailsId",(detailsId)));
		params.add(new BasicNameValuePair("prodSpec",(prodSpec)));

		return params;
		
	}
	
	/*
	 * ADSL 一键诊断历史查询
	 */
	public static List<NameValuePair> getRepairHistory(UserInfo mUserInfo,String nearsest){
		// Unlike most diagnosis builders, this sends no areaCode. The caller's nearsest value goes
		// out under the key nearest.
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		
		params.add(new BasicNameValuePair("appId",("e10000_1.0")));
		params.add(new BasicNameValuePair("passportCode", (mUserInfo.getPassportCode())));
		params.add(new BasicNameValuePair("token", (mUserInfo.getToken())));
		
		params.add(new BasicNameValuePair("clientType", ("android")));
		params.add(new BasicNameValuePair("timestamp",Calendar.getInstance().getTimeInMillis()+""));
		params.add(new BasicNameValuePair("account",(mUserInfo.getAccount())));
		
		params.add(new BasicNameValuePair("accountType",(mUserInfo.getLoginTypeTel())+""));
		
	
		params.add(new BasicNameValuePair("nearest", (nearsest)));

		return params;
		
	}
	
	
	/*
	 * ADSL智能诊断一键优化历史状态查询
	 */
	
	public static List<NameValuePair> getClearRepairHistory(UserInfo mUserInfo,String opt){
		// Same header as getRepairHistory plus areaCode, and opt is sent under the key nearest.
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		
		params.add(new BasicNameValuePair("appId",("e10000_1.0")));
		params.add(new BasicNameValuePair("passportCode", (mUserInfo.getPassportCode())));
		params.add(new BasicNameValuePair("token", (mUserInfo.getToken())));
		
		params.add(new BasicNameValuePair("clientType", ("android")));
		params.add(new BasicNameValuePair("timestamp",Calendar.getInstance().getTimeInMillis()+""));
		params.add(new BasicNameValuePair("account",(mUserInfo.getAccount())));
		
		params.add(new BasicNameValuePair("accountType",(mUserInfo.getLoginTypeTel())+""));
		params.add(new BasicNameValuePair("areaCode",(mUserInfo.getAreaCode())));
		
		params.add(new BasicNameValuePair("nearest", (opt)));

		return params;
		
	}
	
	/**
	 * Sends only the shared account header: app id, passportCode, token, client type, timestamp,
	 * account, accountType and areaCode.
	 */
	public static List<NameValuePair> getInteractiveParam(UserInfo mUserInfo){
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("appId",("e10000_1.0")));
		params.add(new BasicNameValuePair("passportCode", (mUserInfo.getPassportCode())));
		params.add(new BasicNameValuePair("token", (mUserInfo.getToken())));
		
		params.add(new BasicNameValuePair("clientType", ("android")));
		params.add(new BasicNameValuePair("timestamp",Calendar.getInstance().getTimeInMillis()+""));
		params.add(new BasicNameValuePair("account",(mUserInfo.getAccount())));
		
		params.add(new BasicNameValuePair("accountType",(mUserInfo.getLoginTypeTel()+"")));
		
		params.add(new BasicNameValuePair("areaCode",mUserInfo.getAreaCode()));
		
		
		return params;
		
	}

	/*
	 * 
	 * 意图开关查询
	 */
	public static List<NameValuePair> getIntentSwitchParam(UserInfo mUserInfo,String band){
		// band is sent as brandAccount and the user's area code as brandZone. No account or
		// accountType is included.
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("appId",("e10000_1.0")));
		params.add(new BasicNameValuePair("passportCode", (mUserInfo.getPassportCode())));
		params.add(new BasicNameValuePair("token", (mUserInfo.getToken())));
		
		params.add(new BasicNameValuePair("clientType",  ("android")));
		params.add(new BasicNameValuePair("timestamp",Calendar.getInstance().getTimeInMillis()+""));
		params.add(new BasicNameValuePair("brandAccount", band));
		params.add(new BasicNameValuePair("brandZone",mUserInfo.getAreaCode()));
		
		return params;
		
	}
	
	/*
	 * 意图开关操作
	 */
	public static List<NameValuePair> getIntentButtonSwitchParam(UserInfo mUserInfo,String band,String operate,String flag){
		// operate and flag pass through unchanged as brandOperate and effectFlag. Unlike the
		// switch query, no brandZone is sent.
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		
		params.add(new BasicNameValuePair("appId",("e10000_1.0")));
		params.add(new BasicNameValuePair("passportCode", (mUserInfo.getPassportCode())));
		params.add(new BasicNameValuePair("token", (mUserInfo.getToken())));
		
		params.add(new BasicNameValuePair("clientType", ("android")));
		params.add(new BasicNameValuePair("timestamp",Calendar.getInstance().getTimeInMillis()+""));
		
		
		params.add(new BasicNameValuePair("brandAccount", band));
		params.add(new BasicNameValuePair("brandOperate", operate));
		params.add(new BasicNameValuePair("effectFlag", flag));
		
		return params;
	}
	
	/*
	 * 无线地址的出绑定账号查询，
	 * getGateWayParam
	 */
	public static List<NameValuePair> getGateWayParam(UserInfo mUserInfo,PreferenceStore mUtil){
		// Builds the header for the wireless gateway lookup. Its brand fields depend on the user's
		// stored brand accounts.
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("appId",("e10000_1.0")));
		params.add(new BasicNameValuePair("passportCode", (mUserInfo.getPassportCode())));
		params.add(new BasicNameValuePair("token", (mUserInfo.getToken())));
		
		params.add(new BasicNameValuePair("clientType", ("android")));
		params.add(new BasicNameValuePair("timestamp",Calendar.getInstance().getTimeInMillis()+""));

		params.add(new BasicNameValuePair("brandZone",(mUserInfo.getAreaCode())));
		
		
		List<BrandAccount> list=mUserInfo.getBrandList();
		// brandNumber and brandAccount are added only when the user has at least one brand
		// account. With a null or empty list, the request goes out with brandZone alone.
		if(list!=null && list.size()>0	){
		
		// getCurrentBrandAccountItem chooses which brand account applies, given the
		// PreferenceStore passed in.
		BrandAccountItem item=mUserInfo.getCurrentBrandAccountItem(mUtil,mUserInfo);
		params.add(new BasicNameValuePair("brandNumber",item.getAccessNumber()));
		params.add(new BasicNameValuePair("brandAccount",item.getBandAccount()));

		}
		
		return params;
			
	}
	
	/**
	 * 无线密码设置
	 * @param mUserInfo
	 * @param pwd
	 * @return
	 */
	public static List<NameValuePair> getGateWayPasswordParam(UserInfo mUserInfo,String pwd,PreferenceStore mUtil ){
			// pwd is sent as brandPassword exactly as given, without the encryption that login
			// applies to its password.
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("appId",("e10000_1.0")));
			params.add(new BasicNameValuePair("passportCode", (mUserInfo.getPassportCode())));
			params.add(new BasicNameValuePair("token", (mUserInfo.getToken())));
			
			params.add(new BasicNameValuePair("clientType", ("android")));
			params.add(new BasicNameValuePair("timestamp",Calendar.getInstance().getTimeInMillis()+""));
			
			params.add(new BasicNameValuePair("brandZone",mUserInfo.getAreaCode()));
			params.add(new BasicNameValuePair("brandPassword",pwd));
		
			
			mUserInfo.getBrandList();
			
			// brandNumber and brandAccount come from the item returned by
			// getCurrentBrandAccountItem.
			BrandAccountItem item=mUserInfo.getCurrentBrandAccountItem(mUtil,mUserInfo);
			params.add(new BasicNameValuePair("brandNumber",item.getAccessNumber()));
			params.add(new BasicNameValuePair("brandAccount",item.getBandAccount()));

			return params;
	}
	
	
	/*
	 * 
	 * 模式开关的请求
	 * @param band 实际用宽带的号
	 */
	public static List<NameValuePair> getModleSwitchParam(UserInfo mUserInfo,String band,String start_HH,String start_mm,String end_HH,String end_mm,String modelType){
		// The start and end hours and minutes are sent as four separate string fields exactly as
		// given; nothing here parses them.
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		
		params.add(new BasicNameValuePair("appId",("e10000_1.0")));
		params.add(new BasicNameValuePair("passportCode", (mUserInfo.getPassportCode())));
		params.add(new BasicNameValuePair("token", (mUserInfo.getToken())));
		params.add(new BasicNameValuePair("clientType", ("android")));
	    params.add(new BasicNameValuePair("timestamp",Calendar.getInstance().getTimeInMillis()+""));
	    
		params.add(new BasicNameValuePair("brandAccount", band));
		params.add(new BasicNameValuePair("start_HH",start_HH ));
		params.add(new BasicNameValuePair("start_mm",start_mm));
		params.add(new BasicNameValuePair("end_HH",end_HH ));
		params.add(new BasicNameValuePair("end_mm", end_mm));
		params.add(new BasicNameValuePair("modelType", modelType));
		
		return params;
		
	}

	/**
	 * 家长控制预置请求
	 * @param mUserInfo
	 * @param band
	 * @return
	 */
	public static List<NameValuePair> getParentsControlParam(UserInfo mUserInfo,String band){
		// Sends the same fields as getIntentSwitchParam: header, band as brandAccount, and the
		// area code as brandZone.
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("appId",("e10000_1.0")));
		params.add(new BasicNameValuePair("passportCode", (mUserInfo.getPassportCode())));
		params.add(new BasicNameValuePair("token", (mUserInfo.getToken())));
		
		params.add(new BasicNameValuePair("clientType",  ("android")));
		params.add(new BasicNameValuePair("timestamp",Calendar.getInstance().getTimeInMillis()+""));
		params.add(new BasicNameValuePair("brandAccount", band));
		params.add(new BasicNameValuePair("brandZone",mUserInfo.getAreaCode()));
		
		return params;
	}
	/*
	 * onekey 
	 * @param item sessionId,processId ,processInstanceId 上一个接口返回
	 * @param code
	 */
	public static List<NameValuePair> getOnekeyCheckParam(UserInfo mUserInfo,OnekeyCheckItem item,String code,PreferenceStore mUtil){
		// Continues a multi-step check. sessionId, processId and processInstanceId come from the
		// OnekeyCheckItem returned by the previous step, so this has to be built after that step's
		// reply. code is the caller's value for this step.
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		
		params.add(new BasicNameValuePair("appId",("e10000_1.0")));
		params.add(new BasicNameValuePair("passportCode", (mUserInfo.getPassportCode())));
		params.add(new BasicNameValuePair("token", (mUserInfo.getToken())));
		
		params.add(new BasicNameValuePair("clientType", ("android")));
		params.add(new BasicNameValuePair("timestamp",Calendar.getInstance().getTimeInMillis()+""));
		
		
		params.add(new BasicNameValuePair("sessionId", item.getSessionId()));
		params.add(new BasicNameValuePair("processId", item.getProcessId()));
		params.add(new BasicNameValuePair("processInstanceId",item.getProcessInstanceId() ));
		params.add(new BasicNameValuePair("code", code));
		params.add(new BasicNameValuePair("brandZone",mUserInfo.getAreaCode()));
		
		mUserInfo.getBrandList();
		
		// The brand fields come from the current brand item, chosen with the PreferenceStore
		// passed in.
		BrandAccountItem band=mUserInfo.getCurrentBrandAccountItem(mUtil,mUserInfo);
		params.add(new BasicNameValuePair("brandNumber",band.getAccessNumber()));
		params.add(new BasicNameValuePair("brandAccount",band.getBandAccount()));
		
		return params;
	}
	
	/**
	 * Sends the header, the user's area code as brandZone, and mac as given.
	 */
	public static List<NameValuePair> getMacParam(UserInfo mUserInfo,String mac){
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("appId",("e10000_1.0")));
		params.add(new BasicNameValuePair("passportCode", (mUserInfo.getPassportCode())));
		params.add(new BasicNameValuePair("token", (mUserInfo.getToken())));
		
		params.add(new BasicNameValuePair("clientType", ("android")));
		params.add(new BasicNameValuePair("timestamp",Calendar.getInstance().getTimeInMillis()+""));
		params.add(new BasicNameValuePair("brandZone",(mUserInfo.getAreaCode())));
		params.add(new BasicNameValuePair("mac", mac));
		return params;
	}
	
}
