/*
 * Shared constants for the app. They cover complaint source texts and type codes, call and SMS
 * intercept reason texts and flag codes, intent extra keys, and preference keys for login, backup
 * and traffic settings. They also hold files paths under external storage, login and problem type
 * codes, AES parameters, and the package and activity names of other apps to launch. The storage
 * paths are computed once, when the class initializes, so they stay fixed for the life of the
 * process. The last four fields are not final and can be reassigned at runtime.
 */
package com.zalvilio.mobilemanager.util;

import android.os.Environment;

public class MyConstants {
	/**
	 * Each "declaration from" text pairs with the TYPE_COMPLAINT_* code that follows it (1 to 3).
	 */
	public static final String STRING_DECLARATION_SIGNAL = "申告来自：信号强度申告";
	public static final int TYPE_COMPLAINT_SIGNAL = 1;
	public static final String STRING_DECLARATION_SELFEDIT = "申告来自：其他申告";
	public static final int TYPE_COMPLAINT_SELFEDIT = 2;
	public static final String STRING_DECLARATION_3GTEST = "申告来自：3G测速申告";
	public static final int TYPE_COMPLAINT_SPEED = 3;

	
	public static final String TEL10000 = "10000";
	public static final String SMSREPORT = "10000999";
	public static final String kSPSMSCode = "00000"; // 运营商服务号码
	public static final String kSPAceessCode = "106596600"; // 服务代码
	
	/**
	 * Result filters for declarations: 1 undone, 2 done, 3 both.
	 */
	public static final int RESULT_DECLARATION_UNDO = 1;
	public static final int RESULT_DECLARATION_DONE = 2;
	public static final int RESULT_DECLARATION_ALL = 3;
	/**
	 * The TEL and SMS blacklist reasons share the same text, as do the two address-list pairs and
	 * the two whitelist pairs. The reason text alone therefore cannot tell a call from an SMS.
	 */
	public static final String REASON_INTERCEPT_TEL_ONERING = "响一声";
	public static final String REASON_INTERCEPT_TEL_BLACKLIST = "黑名单拦截";
	public static final String REASON_INTERCEPT_TEL_ADDRESSLIST = "拦截模式-通讯录放行";
	public static final String REASON_INTERCEPT_TEL_WHITELIST = "拦截模式-白名单放行";
	public static final String REASON_INTERCEPT_SMS_KEYWORD = "关键字拦截";
	public static final String REASON_INTERCEPT_SMS_BLACKLIST = "黑名单拦截";
	public static final String REASON_INTERCEPT_SMS_INTELLIGENCE = "智能拦截";
	public static final String REASON_INTERCEPT_SMS_ADDRESSLIST = "拦截模式-通讯录放行";
	public static final String REASON_INTERCEPT_SMS_WHITELIST = "拦截模式-白名单放行";
	public static final String REASON_INTERCEPT_SMS_REPORT = "已举报信息";
	
	public static final String KEY_BLACKLIST_NUMBER = "blacklistNumber";
	public static final String KEY_WHITELIST_NUMBER = "whitelistNumber";
	public static final String KEY_ID = "id";
	/**
	 * Preference keys for the intercept settings; the values must stay unchanged, or previously
	 * stored settings stop being found.
	 */
	public static final String KEY_OPEN_INTERCEPT = "isOpen";
	public static final String KEY_NAME = "name";
	public static final String KEY_INTERCEPT_TYPE = "interceptType";
	public static final String KEY_OPEN_ONERING_INTERCEPT = "isOpenOneRing";

	
	public static final String MODEL = "model";
	/**
	 * Each MODEL_MODIFY_* value is a distinct string that names one changed setting; comparisons
	 * need the exact spelling as written here.
	 */
	public static final String MODEL_MODIFY_ISOPEN = "modifyIsOpen";
	public static final String MODEL_MODIFY_INTERCEPT_TYPE = "modifyInterceptType";
	public static final String MODEL_MODIFY_BLACKLIST = "modifyBlackList";
	public static final String MODEL_MODIFY_WHITELIST = "modifyWhiteList";
	public static final String MODEL_MODIFY_ONERING = "modifyOneRing";
	public static final String MODEL_MODIFY_KEYWORD = "modifyKeywrod";
	public static final String MODEL_MODIFY_FEATURE = "modifyFeature";

	/**
	 * Has the same value as PATH_APK; both are read from Environment when the class loads.
	 */
	public static final String FACEROOT = Environment.getExternalStorageDirectory().getPath()+"/mobilemanager/";

	// 拦截类型
	public static final int INTERCEPT_TYPE_STANDARD = 1;
	/**
	 * The numbering here differs from the SMS flag codes below, where whitelist is 4 and address
	 * list is 5.
	 */
	public static final int INTERCEPT_TYPE_BLACKLIST = 2;
	public static final int INTERCEPT_TYPE_WHITELIST = 3;
	public static final int INTERCEPT_TYPE_ADDRESSLIST = 4;

	// 装机识别码
	public static final int TYPE_PASSWORD_USER = 1; // 用户指定
	/**
	 * The values pair with the user-specified (1) and system-random (2) passwords noted alongside.
	 */
	public static final int TYPE_PASSWORD_RANDOM = 2; // 系统随机生成

	
	public static final String ANSWER_MESSAGE_CODE="messagecode";
	public static final String BACKUP_BOOK_TIME="BackupBookTime";
	public static final String RESTORE_BOOK_TIME="RestoreBookTime";
	public static final String BACKUP_SETTING_TIME="BackupSettingTime";
	public static final String RESTORE_SETTING_TIME="RestoreSettingTime";
	
	public static final String HAVE_BACKUP_BOOK="haveBackupBook";
	public static final String HAVE_RESTORE_BOOK="haveRestoreBook";
	public static final String HAVE_BACKUP_SETTING="haveBackupSetting";
	public static final String HAVE_RESTORE_SETTING="haverestoreSetting";
	
	// 监控流量
	public static final String TRAFFIC_FlOW_TOTAL_KEY = "traffic_flow_total_key";
	/**
	 * The traffic keys are preference keys; TRAFFIC_MONITOR_STATUS is a float constant kept beside
	 * them.
	 */
	public static final String TRAFFIC_MONITOR_STATUS_KEY = "traffic_monitor_status_key";
	public static final float TRAFFIC_MONITOR_STATUS = 0.85f;

	
	// 程序路径
	public static final String PATH_APK = Environment.getExternalStorageDirectory().getPath()+"/mobilemanager/";

	// 日志文件路径
	public static final String PATH_LOG = Environment.getExternalStorageDirectory().getPath()+"/mobilemanager/log.txt";
	

	// cachekey相关

	public static final String CACHE_TOKEN = "token";
	/**
	 * CACHE_TOKEN and CACHE_PASSPORT_CODE are read by MethodUtil.getToken and getPassportCode,
	 * which default to "".
	 */
	public static final String CACHE_PASSPORT_CODE = "passportCode";
	public static final String CACHE_AUTOLOGIN = "auto_login";
	public static final String CACHE_ACCOUNT = "account";
	public static final String CACHE_IS_FIRST_LOGIN = "isFirstLogin";
	public static final String CACHE_FEATURE_UPDATETIME = "feature_updatetime";
	
	public static final String CACHE_RMBPWD = "remember_password";
	public static final String CACHE_AUTOATART = "auto_start";
	public static final String CACHE_NOTITY = "auto_notify";
	public static final String CACHE_PWD = "pwd";
	public static final String CACHE_FACE = "face";
	public static final String CACHE_USERS = "historyusers";


	/* 登录类型 */
	public static final int LoginTypePhone = 2000001;
	/**
	 * The login type codes are distinct ints; the iTV code falls in a different range from the
	 * other three.
	 */
	public static final int LoginTypeNetwork = 2000002;
	public static final int LoginTypeiTV = 4110001;
	public static final int LoginTypeTel = 2000004;
	
	// 问题类型
	public static final String PROBLEMNETWORKTYPE = "2"; // 网络问题
	/**
	 * Problem types are kept as strings, not ints, so they must be compared with equals.
	 */
	public static final String PROBLEMITVTYPE="3"; // itv
	
	public static final String KEY_FROM_PAGE = "fromPage";
	public static final String KEY_CALL_REFUSED_TYPE = "callRefusedType";
	public static final String KEY_COMPLAINT_TYPE = "complaintType";
	public static final String KEY_MOBILE_SIGNAL_LEVEL = "signalLevel";
	
	/**
	 * Call-refused reasons coded 1 to 4, passed under the KEY_CALL_REFUSED_TYPE extra.
	 */
	public static final int CALL_REFUSED_TYPE_BUSY = 1;
	public static final int CALL_REFUSED_TYPE_NULL = 2;
	public static final int CALL_REFUSED_TYPE_SHUTDOWN = 3;
	public static final int CALL_REFUSED_TYPE_STOP = 4;

	// 拦截电话类型
	public static final int FLAG_INTERCEPT_TEL_ONERING = 1; // 响一声
	/**
	 * The telephone flag codes 1 to 4 follow the same order as the REASON_INTERCEPT_TEL_* texts:
	 * one ring, blacklist, whitelist, address list.
	 */
	public static final int FLAG_INTERCEPT_TEL_BLACKLIST = 2; // 黑名单拦截
	public static final int FLAG_INTERCEPT_TEL_WHITELIST = 3; // 白名单放行
	public static final int FLAG_INTERCEPT_TEL_ADDRESSLIST = 4; // 通讯录放行

	// 拦截短信类型
	public static final int FLAG_INTERCEPT_SMS_KEYWORD = 1; // 关键字拦截
	/**
	 * The SMS flag codes 1 to 6 have no shared numbering with the telephone flags, so the two must
	 * not be mixed.
	 */
	public static final int FLAG_INTERCEPT_SMS_BLACKLIST = 2; // 黑名单拦截
	public static final int FLAG_INTERCEPT_SMS_INTELLIGENCE = 3; // 智能拦截
	public static final int FLAG_INTERCEPT_SMS_WHITELIST = 4; // 白名单放行
	public static final int FLAG_INTERCEPT_SMS_ADDRESSLIST = 5; // 通讯录放行
	public static final int FLAG_INTERCEPT_SMS_REPORT = 6; // 短信举报



	// 自动应答类型
	public static final int FLAG_AUTOANSWER_OTHER = 1; // 自动应答类型-其它
	public static final int FLAG_AUTOANSWER_ME = 2; // 自动应答类型--用户

	// 通讯录类型
	public static final int FLAG_CONTACTS_PHONE = 1; // 手机通讯录类型
	public static final int FLAG_CONTACTS_SIM = 2; // SIM卡通讯录类型
	
	/**
	 * MethodUtil.Decrypt uses its own local literals and does not read these two fields, so
	 * changing them here does not change decryption.
	 */
	public static final String IVSTR = "0201080306050704";
	public static final String SKEY = "YOUR_AES_KEY_16B";
	
	// 客服应用包名及登录页面
	public static final String KEFU_PACKAGE = "com.surfing.kefu";
	/**
	 * These fields are mutable. Each activity name is built from its package string once, when the
	 * class initializes, so reassigning a package field later does not update the matching
	 * activity field.
	 */
	public static String TykfPackage = KEFU_PACKAGE;
	public static String TykfLoginActivity = KEFU_PACKAGE + ".activity.LoginActivity";
	//智慧家庭包名及home页面
	public static String ReqPackage = "com.demo.tianyihome";
	/**
	 * Built by string concatenation when the class loads; reassigning ReqPackage afterwards leaves
	 * this value unchanged.
	 */
	public static String ReqActivity = ReqPackage + ".MainActivity";
}
