/*
 * Collects, as static fields, the server request addresses, app identifiers and reply result codes
 * used across the app. Almost every address is concatenated during class initialization from
 * serverIP, which server() reads from the mobilemanager.server system property or else a built-in
 * address. That property must therefore be set before the class is first used, and changing it
 * afterwards alters nothing. Static fields initialise in textual order, so each base (serverIP,
 * SERVERURLLOGIN, SERVERURL, SERVERURL4) must stay declared above the addresses built from it.
 */
package com.zalvilio.mobilemanager.util;

/**
 *Constans类为静态的变量，包括服务器地址
 *变量数据类型为常量，多在应用初始化时设置常量。
 */
public class Constants {
	//------------------服务器原始地址定义---------------------
	//服务器地址的设置: 系统属性 mobilemanager.server (如 http://127.0.0.1:8080) 给出时, 代码中写定的各个服务器地址都改指向它
	public static final String SERVER_SETTING = "mobilemanager.server";

	/**
	 * Returns the mobilemanager.server system property when it is set, otherwise the given
	 * address. With the property set to a base B, serverIP becomes B and every address built on it
	 * starts with B. It runs only while the static fields are being initialised, so its result is
	 * fixed in those fields from then on.
	 */
	public static String server(String address) {
		return System.getProperty(SERVER_SETTING, address);
	}

	//服务器IP
	public static final String serverIP = server("http://203.0.113.10"); //设置IP
	//服务器端口
	public static final String serverPort = "/"; //设置端口
	//服务器应用名
	public static final String serverAgent = "agent/"; //设置应用名称
	//认证URL
	public static final String SERVERURLLOGIN = serverIP + serverPort + serverAgent + "1";
	/**
	 * Not final, but reassigning SERVERURL or SERVERURL4 later changes only these two fields. The
	 * addresses below were already concatenated from their values when the class was initialised
	 * and keep the old prefix.
	 */
	public static String SERVERURL = serverIP + serverPort + serverAgent + "2";
	public static String SERVERURL4 = serverIP + serverPort + serverAgent + "4";
	
	/**
	 * With base B, SERVERURLLOGIN is B + "/" + "agent/" + "1", so this resolves to
	 * B/agent/1/authention/get_random.json. The random2, login and logout addresses below share
	 * the same B/agent/1 prefix.
	 */
	public static final String URL_GET_RANDOM = SERVERURLLOGIN + "/authention/get_random.json";//获取认证验证码
	public static final String URL_GET_RANDOM2 = SERVERURLLOGIN + "/authention/get_random2.json";//服务订购登录获取认证验证码
	public static final String URL_LOGIN = SERVERURLLOGIN + "/authention/login.json";//登录接口
	public static final String URL_LOGOUT = SERVERURLLOGIN + "/authention/logout.json";//注销接口
	
	//设置AppId, clientType
	public static final String APP_ID = "YOUR_APP_ID"; //设置AppId
	public static final String CLIENT_TYPE = "android"; //设置ClientType
	
	//设置开发者密码加密密钥 password_key
	public static final String PASSWORD_KEY = "YOUR_PASSWORD_KEY";
	public static final String VERSION_NUMBER = "2";
	public static final String NEED_PWD_AUTH = "1";
	
	//----------------------url地址定义-------------------------

	public static boolean MONITOR_SWITCH = true;
	
	// 查询工单
	public static final String URL_ZWGD = serverIP + serverPort + serverAgent + "3/zwgd/index.html";
	/**
	 * Same address as URL_ZWGD except for the trailing "?", so a caller can append query
	 * parameters directly. The many other addresses ending in "?" are shaped for the same kind of
	 * appending.
	 */
	public static final String URL_ZYGD = serverIP + serverPort + serverAgent + "3/zwgd/index.html?";
	public static final String URL_QZTS = serverIP + serverPort + serverAgent + "2/activity/qianzhaotisu.html?";
	public static final String URL_SERVICESHOP = serverIP + serverPort + serverAgent + "2/activity/list.html?";
	// 问题反馈
	public static final String URL_YJFK = serverIP + serverPort + serverAgent + "3/question/hot.html?";
	

	//----------------------说明帮助变更start-------------------------
	//-------------------------------------------------------
	public static final String URL_zhanghaodenglu_zhuche=serverIP + serverPort + serverAgent+"3/uc/reg.json";//账号注册
	/**
	 * Addresses in this block are built as serverIP + "/" + "agent/" followed by a numbered
	 * segment, here "3/". They therefore move with the mobilemanager.server property exactly like
	 * the base fields above.
	 */
	public static final String URL_bind_kuandai=serverIP + serverPort + serverAgent+"3/ucAuth/bindBrandList.json";//宽带绑定
	public static final String URL_SZMRKD=serverIP + serverPort + serverAgent+"3/ucAuth/setDefault.json";//设置默认宽带
	public static final String URL_unbind_kuandai=serverIP + serverPort + serverAgent+"3/ucAuth/unbindBrand.json";//宽带解绑
	public static final String URL_kuandai_search=serverIP + serverPort + serverAgent+"3/ucAuth/queryBrandList.json";//查询绑定宽带列表
	public static final String URL_TJRY=serverIP + serverPort + serverAgent+"3/ucAuth/tjm.json?";//推荐人员
	public static final String URL_ZING_POST_TJR_PHONE=serverIP + serverPort + serverAgent+"3/ucAuth/tjr.json?";//推荐人员号码post
	public static final String URL_ZING_GET_TJR_INFO=serverIP + serverPort + serverAgent+"3/ucAuth/tjc.json?";//推荐人员信息Get
	public static final String URL_RESET_CODE=serverIP + serverPort + serverAgent+"3/uc/resetPassword.json";//重置密码接口
	public static final String URL_AUTH_AGENT=serverIP + serverPort + serverAgent+"3/uc/login.json?";
	public static final String URL_REDPACK=serverIP + serverPort + serverAgent+"3/redpack/a.json?";
	public static final String URL_AGENT = serverIP + serverPort + serverAgent+"3/apiNotAuth/alogs.json?";//质量调查流程信息查询功能
	//功能模块扩展及动态配置
	public static final String URL_DYNAMIC_RES_INFO = serverIP + serverPort + serverAgent+"3/dynamicconfig/resources.json?";// 获取手机端所有资源文件
	public static final String URL_DYNAMIC_MENU = serverIP + serverPort + serverAgent+"3/dynamicconfig/menu_list.json?";// 功能列表动态渲染
	public static final String URL_DYNAMIC_SERVERSHOP = serverIP + serverPort + serverAgent+"3/dynamicconfig/service_mall.json?";// 服务商城动态渲染
	// 质量调查
	public static final String URL_GAO = serverIP + serverPort + serverAgent+"3/apiNotAuth/gao.json?";//质量调查上传
	public static final String URL_MONITOR = serverIP + serverPort + serverAgent+"3/apiNotAuth/clogs.json?";//质量调查上传1
	public static final String URL_4G_TISU = serverIP + serverPort + serverAgent+"3/tisu/4gts.json?";
	/**
	 * URL_FWPJ further down holds exactly the same string as this field.
	 */
	public static final String URL_GZD = serverIP + serverPort + serverAgent+"1/offerwarning/doingquerywarninglist.html?";
	public static final String URL_LYSZZN =  serverIP+ serverPort + serverAgent+"1/common/common_setup.html?";
	public static final String URL_PROBLEM = serverIP + serverPort + serverAgent+"1/common/allcommon2.html?";
	//--------------------说明帮助变更end----------------------------
	
	
	
	
	
	
	
	//动态获取资源文件  start
	public static final String URL_QDZLL = SERVERURL + "/activity/index.html?";// 最新优惠活动
	// 每月领取流量
	public static final String URL_XXTS = SERVERURL + "/activity/downMonthly.html?";// 每月领流量
	// 宽带升速
	public static final String URL_SXTS = SERVERURL + "/activity/upMonthly.html?";// 宽带升速
	// 家庭网关控制
	public static final String URL_JZKZ3 = SERVERURL + "/broadfamilyctrl/family_ctrl2.html?";// 家庭网关控制
	/**
	 * Like the other addresses built on SERVERURL or SERVERURL4 in this block, this takes the
	 * value SERVERURL had during class initialization. With base B it resolves to
	 * B/agent/2/offerinfo/get_all.html?.
	 */
	public static final String URL_USERACCOUNT = SERVERURL + "/offerinfo/get_all.html?";
	// 常用流量
	public static final String URL_DGLB = SERVERURL4 + "/liuliang/list.html?";// 常用流量包
	/**
	 * Built on SERVERURL4, so it resolves to B/agent/4/liuliang/list2.html? rather than the
	 * agent/2 prefix that SERVERURL gives.
	 */
	public static final String URL_DGLS = SERVERURL4 + "/liuliang/list2.html?";// 流量充值
	
	public static final String URL_ITV = serverIP + serverPort + serverAgent+"3/itvfamilyctrl/itv_ctrl_show.html?";// 家庭终端状态
	
	public static final String URL_WIFI_RENAME = serverIP + serverPort + serverAgent+"2/ieeeMac/ieeeMacSaveName.json?";// 主机改名
	/**
	 * Format template with one %s placeholder, to be filled through String.format. Its host is
	 * written in full, so the mobilemanager.server property does not affect it.
	 */
	public static final String URL_MAC = "http://mac.51240.com/%s__mac/";
	/**
	 * Format template for String.format with six %s placeholders, filled in this order: mobile,
	 * accountType, menuAll, areaCode, token, passportCode. APP_ID is concatenated in during class
	 * initialization, not passed as an argument. The "agent/" segment is a literal here, separate
	 * from serverAgent, although both currently give the same text.
	 */
	public static final String URL_WEBSERVICEALL =serverIP + serverPort + "agent/jsapp.jsp?ReqParam={\"mobile\":\"%s\",\"accountType\":\"%s\",\"loginType\":\"0\",\"isLogin\":\"0\",\"appId\":\"" + APP_ID + "\",\"menuAll\":\"%s\",\"areaCode\":\"%s\",\"token\":\"%s\",\"passportCode\":\"%s\"}";
	/**
	 * 忘记密码接口
	 */
	@Deprecated
	public static final String URL_WEBSERVICEALL_MMFF =serverIP + serverPort + "agent/jsapp.jsp?ReqParam={\"mobile\":\"%s\",\"accountType\":\"2000002\",\"loginType\":\"0\",\"isLogin\":\"1\",\"appId\":\"" + APP_ID + "\",\"menuAll\":\"%s\",\"areaCode\":\"%s\",\"token\":\"%s\",\"passportCode\":\"%s\"}";
	/**
	 * 动态获取自助服务资源文件
	 */
	@Deprecated
	public static final String URL_ZZFW =serverIP + serverPort + "agent/jsapp.jsp?ReqParam={\"mobile\":\"%s\",\"accountType\":\"%s\",\"loginType\":\"0\",\"isLogin\":\"0\",\"appId\":\"" + APP_ID + "\",\"menuAll\":\"%s\",\"areaCode\":\"%s\",\"token\":\"%s\",\"passportCode\":\"%s\"}";
	/**
	 * URL_ZZFW and URL_ZZFW2 hold the same template as URL_WEBSERVICEALL and take the same six
	 * arguments in the same order. URL_WEBSERVICEALL_MMFF above instead fixes accountType and
	 * isLogin in the literal. That leaves five placeholders: mobile, menuAll, areaCode, token,
	 * passportCode.
	 */
	@Deprecated
	public static final String URL_ZZFW2 =serverIP + serverPort + "agent/jsapp.jsp?ReqParam={\"mobile\":\"%s\",\"accountType\":\"%s\",\"loginType\":\"0\",\"isLogin\":\"0\",\"appId\":\"" + APP_ID + "\",\"menuAll\":\"%s\",\"areaCode\":\"%s\",\"token\":\"%s\",\"passportCode\":\"%s\"}";
	/**
	 * Eight %s placeholders, in this order: mobile, account, accountType, menuAll, areaCode,
	 * token, verifySign, passportCode. Passing fewer arguments to String.format throws
	 * MissingFormatArgumentException, while extra arguments are ignored.
	 */
	public static final String URL_JZKZ2 = serverIP + serverPort + "agent/jsapp.jsp?ReqParam={\"mobile\":\"%s\",\"account\":\"%s\",\"accountType\":\"%s\",\"loginType\":\"0\",\"isLogin\":\"0\",\"appId\":\"" + APP_ID + "\",\"menuAll\":\"%s\",\"areaCode\":\"%s\",\"token\":\"%s\",\"verifySign\":\"%s\",\"passportCode\":\"%s\"}";
	/*
	 * 获取流量余额
	 */
	public static final String URL_GET_FLOW_BLANCE_DETAIL = serverIP + serverPort + serverAgent+"1/package/get_flow_balance_detail.json";
	public static final String URL_GET_FLOW_BALANCE = serverIP + serverPort + serverAgent+"1/package/get_flow_balance.json";
	
	/*
	 * 签到接口
	 */
	public static final String URL_XYQD = serverIP + serverPort + serverAgent+"3/apiNotAuth/sign.json";
	/**
	 * This address and the next one carry their own fixed host, so they ignore the
	 * mobilemanager.server property. URL_POST_ACTIVITY_INFO ends with an open req_param= for the
	 * caller to append its value.
	 */
	public static final String URL_GET_ACTIVITY_INFO = "http://activity.example/activityweb/Activity.ashx?cmd=getActivity";
	public static final String URL_POST_ACTIVITY_INFO = "http://activity.example/activityweb/Activity.ashx?cmd=reportRecordList&req_param=";
	
	//-------------------------------------------------------
	
	
	//---------------------------------------------------------------
	public static final String URL_KDSWWT = serverIP + serverPort + "srmc/common/menu.jsp?";//掌上问答APP
	public static final String URL_EWM = serverIP + serverPort + serverAgent+"3/uc/ewm.html?";// android二维码下载
	public static final String URL_ZWTJ = serverIP + serverPort + serverAgent+"3/ucAuth/queryMaintenanceCount.json?";// 做为推荐人  推荐与维修信息查询url
	//--------------------------------------------------------

	@Deprecated
	public static final String URL_XZSCHEDULE = "http://portal.example/ztws/pages/zhuangyixiu/xz_Schedule.html?";
	@Deprecated
	public static final String URL_ZYJSCHEDULE = "http://portal.example/ztws/pages/zhuangyixiu/zyj_Schedule.html";
	
	/**
	 * These four addresses bypass serverIP entirely and stay the same whatever
	 * mobilemanager.server is set to.
	 */
	public static final String URL_SPBZ_KDWTZZPZ = "http://e.eqxiu.com/s/KNUH0AFr";
	
	public static final String URL_SPBZ_KDLYSZZN = "http://e.eqxiu.com/s/xeOB3QZD";
	
	public static final String URL_SPBZ_ITVCJWTGD = "http://u.eqxiu.com/s/ClJMoSwZ";
	
	public static final String URL_SPBZ_ITVCJWTZD = "http://e.eqxiu.com/s/Yfh2V0RV";
	
	public static final String URL_ZZPZ_TV = serverIP + serverPort + serverAgent+"1/offertrouble/get_products_itv.html?";//终端配置查询网关类型
	/**
	 * Both offertrouble addresses sit under the "1/" segment, giving B/agent/1/offertrouble/
	 * followed by the page name.
	 */
	public static final String URL_ZZPZ_KD = serverIP + serverPort + serverAgent+"1/offertrouble/get_products_html.html?";//终端配置查询套餐类型
	
	public static final String URL_LOCAL_COUNTRY= serverIP + serverPort + serverAgent+"1/roaming/find_country.json";
	
	public static final String URL_WEBSERVICEALL_MMFF2 =serverIP + serverPort + serverAgent+"1/pwdtrouble/pwd_view.html?";

	public static final String URL_ROAM_HELPER = serverIP+serverPort+"srmc/roaming/helper.html";
	
	public static final String URL_NEWACCOUNT = "http://portal.example/tysh/pages/broadbandSimpleVersion/index.html?ztInterSource=100003&platform=wap&cmpid=WAP-kdzs-BBSV";
	
	// 投诉信号
	public static final String URL_COMPLAIN_SIGNAL = serverIP + serverPort + serverAgent+"1/3g/signal_complain.json";
	
	public static final String URL_LOITERNET = serverIP + serverPort + serverAgent+"1/more/prevent_loiter_net.html?";
	public static final String URL_CSLS = serverIP + serverPort + serverAgent+"3/velocity/list.html?";
	
	/**
	 * The srmc addresses use serverIP and serverPort but skip serverAgent. With base B they give
	 * B/srmc/speed, B/srmc/index.html and B/srmc.
	 */
	public static final String URL_DOWNLOAD_SPEED = serverIP + serverPort + "srmc/speed";
	public static final String URL_DOWNLOAD_APK = serverIP + serverPort + "srmc/index.html";
	public static final String URL_IMAGESERVER = serverIP + serverPort + "srmc";
	public static final String URL_UPLOAD = "";
	
	/**
	 * Identical string to URL_GZD, so both names point at the same page.
	 */
	public static final String URL_FWPJ = serverIP + serverPort + serverAgent+"1/offerwarning/doingquerywarninglist.html?";
	
	public static final String URL_POST_SPEED_DATA = serverIP + serverPort + serverAgent+"3/velocity/upload.json?";
	
	public static final String URL_AUTO_RESPONSE = serverIP + serverPort + serverAgent+"1/imachine/get_message.json"; //自动回复
	
	/**
	 * A plain identifier string, not a server address, so the mobilemanager.server property has no
	 * effect on it.
	 */
	public static final String updateVersionBraod = "com.cndata.updateVersion"; //更新应受到广播
	// 上传文件测速
	public static final String URL_UPLOAD_FILE_SPEED = SERVERURL + "/3g/up_speed_test.json";
	
	/**
	 * Like the upload test address above, this is SERVERURL + "/complain/...", so it resolves to
	 * B/agent/2/complain/sms_update.json. URL_UPDATE_SPEED on the next field goes to the "1/"
	 * segment instead.
	 */
	public static final String URL_REPORT_SMS = SERVERURL + "/complain/sms_update.json";
	
	public static final String URL_UPDATE_SPEED = serverIP + serverPort + serverAgent+"1/3g/update_speed.json";
	
	//--------------------------------------------------------
	// 备份联系人
	public static final String URL_BACKUP_CONTACTS = SERVERURL + "/contacts/backup.json";
	// 恢复联系人
	public static final String URL_RESTORE_CONTACTS = SERVERURL + "/contacts/download.json";
	//--------------------------------------------------------
	//国际漫游
	//国家列表
	public static final String URL_SHOW_COUNTRIES = SERVERURL + "/roaming/show_countries.json";
	//国家费率
	public static final String URL_COUNTRY_ROAMING = SERVERURL + "/roaming/country_roaming.json";
	//--------------------------------------------------------
		//问题列表
		public static final String URL_SUGGTION_GET = SERVERURL + "/suggestion/get.json";
		public static final String URL_SUGGTION_POST = SERVERURL + "/suggestion/post.json";
	//--------------------------------------------------------
	//智能家居开关控制
		//宽带报文转发接口
		public static final String URL_INTENTSWITCH = SERVERURL + "/broadband/network.json";
		
		//获取家庭网关信息 
		@Deprecated
		public static final String URL_HOMEROUNTER = SERVERURL + "/broadband/family_getway.json";
		/**
		 * URL_HOMEROUNTER2 and the lan, voip and wlan variants below all resolve under
		 * B/agent/2/broadband/ and differ only in the final file name.
		 */
		public static final String URL_HOMEROUNTER2 = SERVERURL + "/broadband/family_getway2.json";
		public static final String URL_HOMEROUNTER_lan = SERVERURL + "/broadband/family_getway_lan.json";//获取有线网络
		public static final String URL_HOMEROUNTER_voip = SERVERURL + "/broadband/family_getway_voip.json";//获取固话网络
		public static final String URL_HOMEROUNTER_wlan = SERVERURL + "/broadband/family_getway_wlan.json";//获取无线网络
		//控制wifi接口
		public static final String URL_WIFISHITCH = SERVERURL + "/broadband/wifi_info.json";
				
		//新升级的控制接口、包含关闭或开启灯的接口
		public static final String URL_INTENTBUTTON_SWITCH = SERVERURL + "/broadband/network_ctrl.json";
		//修改wlan名称接口
		public static final String URL_MODIFYWIFI_NAME = SERVERURL + "/broadband/modifyWifi_name.json";
	
	//--------------------------------------------------
	//家庭网络状态查询
		public static final String URL_DEVINFO = SERVERURL + "/broadband/query_dev_info.json";
		//WIFI五合一 
		public static final String URL_WIFILOGS = SERVERURL + "/broadband/wifi_logs.json";
				
		//WIFI主机 设备列表
		public static final String URL_WIFIDEVMACS = SERVERURL + "/broadband/wifi_devMacs.json";
		//家庭网络重启查询
		public static final String URL_GATEWAYRESTART = SERVERURL + "/broadband/device_restart.json";
		//家庭网络信息查询
		public static final String URL_GATEWAYINFO = SERVERURL + "/broadband/device_info.json";
		//家庭网络故障诊断
		public static final String URL_GATEWAYDIAGNOSIS = SERVERURL + "/broadband/device_check.json";
				
		//家庭网络修改WIFI密码
		public static final String URL_GATEWAYWIFIPASSWORD = SERVERURL + "/broadband/network_mdpwd.json";
		//WIFI控制
		public static final String URL_WIFICTRL = SERVERURL + "/broadband/wifi_ctrl.json";

		//5合一
		public static final String URL_FAMILYGETWAYLAYER = SERVERURL + "/broadband/family_getway_layer.json";
		public static final String URL_WIFIINFOLAYER = SERVERURL + "/broadband/wifi_info_layer.json";
		//刷新家庭终端接口
		public static final String URL_UPDATETERMINAL = SERVERURL + "/broadband/update_how_terminal.json";
	//--------------------------------------------------
		//新盒子指示灯智能家居
		public static final String URL_MODLE_LOGS = SERVERURL + "/broadband/model_logs.json";
		/**
		 * The model addresses in this group all share the B/agent/2/broadband/ prefix, taken from
		 * SERVERURL during class initialization.
		 */
		public static final String URL_MODLE_SWITCH = SERVERURL + "/broadband/family_model.json";
		public static final String URL_FAMILYSAVE =SERVERURL + "/broadband/save_model.json";
		public static final String URL_FAMILYSHOW =SERVERURL + "/broadband/show_ctrl.json";
		public static final String URL_FAMILYDELETE =SERVERURL + "/broadband/delete_model.json";
		public static final String URL_FAMILYSELECT =SERVERURL + "/broadband/select_model.json";
	//智能家居家长控制
		public static final String URL_FAMILYCTRL =SERVERURL + "/broadband/model_ctrl2.json";
		public static final String URL_PARENTAL_CONTROL = SERVERURL + "/broadband/family_ctrl.json";
	//一键检修
		public static final String URL_ONE_KEY_CHECK = SERVERURL + "/broadband/network_check.json";
		public static final String URL_ONE_KEY_CHECK_ITEM = SERVERURL + "/broadband/check_item.json";
		
	//上线状态
		public static final String URL_ONLINESTATUS = SERVERURL + "/broadband/index.json";
	//FTTH远程升级
		public static final String URL_REMOTEUPGRADE = SERVERURL + "/broadband/remote_upgrade.json";
		
		/**
		 * Resolves to B/agent/2/ieeeMac/ieeeMacList.json. That is the same ieeeMac prefix
		 * URL_WIFI_RENAME reaches through serverIP + serverPort + serverAgent + "2/", because
		 * SERVERURL + "/x" and that form produce the same text.
		 */
		public static final String URL_MACLOCAL = SERVERURL + "/ieeeMac/ieeeMacList.json";
	//--------------------------------------------------

	    //问题反馈-意见反馈、故障申告查询补偿
	    public static final String URL_ClientTrack = SERVERURL + "/clientTrack/log.json";
	    public static final String URL_MOBILE = SERVERURL + "/app/checkOnline.json";

	    public static final String URL_SHARE = SERVERURL + "/app/share.json";
	//---------------------------------------------------------------

	public static final String URL_INTERACTIVE = serverIP + serverPort + serverAgent+"1/interactive_script/choise.json";
	public static final String URL_GET_REPAIR = serverIP + serverPort + serverAgent+"1/repair/detectTrouble.json";
	public static final String URL_REPAIR_HISTORY = serverIP + serverPort + serverAgent+"1/repair/history.json";
	public static final String URL_REPAIR_CLEARHISTORY = serverIP + serverPort + serverAgent+"1/repair/historyclear.json";
	public static final String URL_FIT_TROUBLE = serverIP + serverPort + serverAgent+"1/repair/fix_trouble.json";
	
	public static final String URL_GET_BRANDINFO = serverIP + serverPort + serverAgent+"1/offertrouble/getBrandInfoModel.json";
	
	public static final String URL_GET_AUTODEBUG = serverIP + serverPort + serverAgent+"1/offer/get_products.json";
	
	public static final String URL_GET_VERSION = serverIP + serverPort + serverAgent+"1/version/get.json";
	public static final String URL_RESTORE_SETTING = serverIP + serverPort + serverAgent+"1/setting/get.json";
	
	public static final String URL_BACKUP_SETTING = serverIP + serverPort + serverAgent+"1/setting/backup.json";
	
	/*
	 * 来电智能应答
	 */
	public static final String URL_GET_FEATURELIST = serverIP + serverPort + serverAgent+"1/featurelists/get.json";

	// H5 首页(网页界面的返回首页按钮)
	public static final String APP_H5_ADDRESS = serverIP + serverPort + serverAgent + "3/index.html";

	/**
	 * 服务器回复的 result
	 */
	public static class Status {
		/**
		 * These are compile-time int constants, so the compiler copies their values into every
		 * class that reads them. Changing a value here only takes effect once those classes are
		 * recompiled, and the same holds for the final String literals such as APP_ID.
		 */
		public static final int SUCCESS = 0;
		public static final int ERROR = -1;
		public static final int NOSUCCESS_60065 = 60065;
	}
}
