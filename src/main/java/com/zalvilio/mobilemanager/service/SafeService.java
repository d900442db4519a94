/*
 * Keeps call and SMS interception running as a long-lived started service. onCreate registers the
 * two interceptors and the update receiver, reads the switches from preferences, loads the black
 * and white lists, keywords and ad words from the database, and hands the same collections to both
 * interceptors. Later start intents carry a "model" extra naming what changed, and onStart reloads
 * only that piece and pushes it to the interceptors. Contact numbers are loaded at creation and
 * again through loadContactNumbers. onDestroy undoes the receiver and observer registrations made
 * in onCreate.
 */
package com.zalvilio.mobilemanager.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.provider.CallLog;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;

import com.zalvilio.mobilemanager.database.BlackListDao;
import com.zalvilio.mobilemanager.database.DataBase;
import com.zalvilio.mobilemanager.database.FeatureMsgDao;
import com.zalvilio.mobilemanager.database.KeywordDao;
import com.zalvilio.mobilemanager.database.WhiteListDao;
import com.zalvilio.mobilemanager.model.BlackList;
import com.zalvilio.mobilemanager.receiver.SmsIntercept;
import com.zalvilio.mobilemanager.receiver.TelephoneIntercept;
import com.zalvilio.mobilemanager.util.MethodUtil;
import com.zalvilio.mobilemanager.util.PreferenceStore;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

/**
 * 安全服务，监控短信电话拦截
 */
public class SafeService extends Service {
	Handler handler = null;
	
	/**
	 * Blacklist and whitelist data cached from the database; each field holds the object last
	 * handed to the interceptors, and a reload replaces the reference rather than editing the
	 * collection in place.
	 */
	private List<String> blackPrefixes;
	private HashSet<String> blackNumbers;
	private HashSet<String> whiteNumbers;
	private List<String> whitePrefixes;
	private PreferenceStore prefs;
	private List<String> keywords;
	
	/**
	 * 广播监听器，监听来电
	 */
	private BroadcastReceiver telephoneIntercept;
	
	/**
	 * 广播监听器，监听来短信
	 */
	private BroadcastReceiver smsIntercept;
	/**
	 * Ad keywords, queried with the current time as an argument, so the result reflects when
	 * onCreate or the last modifyFeature command ran.
	 */
	private List<String> featureList;
	private HashMap<String,BlackList> blackListMap;
	/**
	 * Contact numbers as raw strings from the phone provider, replaced as a whole by each
	 * loadContactNumbers call.
	 */
	private HashSet<String> contactNumbers;
	private UpdateVersionBroadCast updateVersionReceiver;
	private NetworkSyncHelper networkSyncHelper;
	private ServiceStateMonitor serviceStateMonitor;
	
	/**
	 * 联系人的观察者
	 */
	public ContentObserver contactObserver=new ContactObserver(this,new Handler());
	/**
	 * 通话记录的观察者
	 */
	public ContentObserver callLogObserver=new CallLogObserver(this,new Handler());
	
	@Override
	public IBinder onBind(Intent intent) {
		// Not bindable; callers control the service only through start intents.
		return null;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		
		//注册升级版本的广播
		if(updateVersionReceiver==null){
			updateVersionReceiver = new UpdateVersionBroadCast(this);
	        IntentFilter intentFilter = new IntentFilter();
		    intentFilter.addAction("com.cndata.updateVersion");
		    // 应用自己的广播: Android 13 起须注明不导出
		    if (Build.VERSION.SDK_INT >= 33) {
		        registerReceiver(updateVersionReceiver, intentFilter, RECEIVER_NOT_EXPORTED);
		    } else {
		        registerReceiver(updateVersionReceiver,intentFilter);
		    }
		}
		
		if(networkSyncHelper==null){
			networkSyncHelper = new NetworkSyncHelper(this);
		}
		
		serviceStateMonitor = new ServiceStateMonitor(this);
		
		// The interceptors must exist before the setter calls below and before loadContactNumbers
		// at the end, since each of those casts and dereferences these fields.
		telephoneIntercept = new TelephoneIntercept();
		smsIntercept = new SmsIntercept();
		
		//注册电话状态监听广播
		IntentFilter telphoneFilter =  new IntentFilter("android.intent.action.PHONE_STATE");
		// Maximum priority, so that for the ordered SMS broadcast this receiver is placed ahead of
		// lower-priority receivers.
		telphoneFilter.setPriority(Integer.MAX_VALUE);
		//注册短信接收状态监听广播
		IntentFilter smsFilter = new IntentFilter("android.provider.Telephony.SMS_RECEIVED");
		smsFilter.setPriority(Integer.MAX_VALUE);
		registerReceiver(telephoneIntercept, telphoneFilter);
		registerReceiver(smsIntercept, smsFilter);
		//注册通话记录和联系人的观察者
		getContentResolver().registerContentObserver(CallLog.Calls.CONTENT_URI, true, this.callLogObserver);
		
		getContentResolver().registerContentObserver(Contacts.CONTENT_URI, true, this.contactObserver);
		// Runs on its own thread so the contact sync does not block onCreate; nothing here waits
		// for it to finish.
		new Thread(new ContactSyncTask(this)).start();
		//读取拦截的配置
		prefs = new PreferenceStore(this);
		//是否启动拦截
		boolean isOpen = prefs.getBoolean("isOpen", new Boolean[]{true});
		((TelephoneIntercept) telephoneIntercept).setEnabled(isOpen);
		((SmsIntercept) smsIntercept).setEnabled(isOpen);
		//拦截模式
		int interceptType = prefs.getInt("interceptType", 1);
		((TelephoneIntercept)telephoneIntercept).setMode(interceptType);
		((SmsIntercept)smsIntercept).setMode(interceptType);
		//是否拦截响一声的电话
		boolean isInterceptOneRing = prefs.getBoolean("isOpenOneRing", new Boolean[]{true});
		((TelephoneIntercept) telephoneIntercept).setNotifyEnabled(isInterceptOneRing);
		//加载黑白名单信息
		DataBase dbHelper = new DataBase(this);
		//黑名单信息
		BlackListDao blackListDao = new BlackListDao(dbHelper);
		// One DataBase helper serves all four DAOs and is closed only after the last query, so
		// every DAO must finish reading before the close at the end of this block.
		blackNumbers = blackListDao.queryAllNumber();
		blackPrefixes = blackListDao.queryWildcardNumber();
		blackListMap = blackListDao.queryAllForHashMap();
		//白名单信息
		WhiteListDao whiteListDao = new WhiteListDao(dbHelper);
		whiteNumbers = whiteListDao.queryAllNumber();
		whitePrefixes = whiteListDao.queryWildcardNumber();
		//关键字信息
		KeywordDao keywordDao = new KeywordDao(dbHelper);
		keywords = keywordDao.queryAllWord();
		//广告关键字
		FeatureMsgDao featureDao = new FeatureMsgDao(dbHelper);
		featureList = featureDao.queryAllWord(MethodUtil.getFormatDate("yyyy-MM-dd HH:mm:ss", System.currentTimeMillis()));
		dbHelper.close();
		//给来电拦截器设置名单信息
		((TelephoneIntercept)telephoneIntercept).setBlackList(blackListMap);
		((TelephoneIntercept)telephoneIntercept).setBlackNumbers(blackNumbers);
		((TelephoneIntercept)telephoneIntercept).setWhiteNumbers(whiteNumbers);
		((TelephoneIntercept)telephoneIntercept).setBlackPrefixes(blackPrefixes);
		((TelephoneIntercept)telephoneIntercept).setWhitePrefixes(whitePrefixes);
		//给短信拦截器设置名单信息
		((SmsIntercept)smsIntercept).setBlackList(blackListMap);
		((SmsIntercept)smsIntercept).setBlackNumbers(blackNumbers);
		((SmsIntercept)smsIntercept).setWhiteNumbers(whiteNumbers);
		((SmsIntercept)smsIntercept).setBlackPrefixes(blackPrefixes);
		((SmsIntercept)smsIntercept).setWhitePrefixes(whitePrefixes);
		((SmsIntercept)smsIntercept).setFraudKeywords(keywords);
		((SmsIntercept)smsIntercept).setAdKeywords(featureList);
		// Last step, because it needs both interceptors built; it pushes the contact set to them
		// the same way the lists above are pushed.
		loadContactNumbers();	
		
	}
	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent,startId);
		// Commands arrive here through the default onStartCommand. An intent without a "model"
		// string, such as a plain start or a sticky restart with a null intent, changes nothing,
		// and unknown model values also fall through.
		if(intent!=null&&intent.getStringExtra("model")!=null){
		   String model = intent.getStringExtra("model");
		   if(model.equals("modifyIsOpen")){
				//是否启动拦截
				boolean isOpen = prefs.getBoolean("isOpen", new Boolean[]{true});
				((TelephoneIntercept) telephoneIntercept).setEnabled(isOpen);
				((SmsIntercept) smsIntercept).setEnabled(isOpen);
			}else if(model.equals("modifyInterceptType")){
				//拦截模式的切换
				int interceptType = prefs.getInt("interceptType", 1);
				((TelephoneIntercept)telephoneIntercept).setMode(interceptType);
				((SmsIntercept)smsIntercept).setMode(interceptType);
			}else if(model.equals("modifyOneRing")){
				/**
				 * 切换是否拦截响一声的电话
				 */
				boolean isInterceptOneRing = prefs.getBoolean("isOpenOneRing", new Boolean[]{true});
				((TelephoneIntercept) telephoneIntercept).setNotifyEnabled(isInterceptOneRing);
			}else if(model.equals("modifyBlackList")){
				//重新加载黑名单信息
				DataBase dbHelper = new DataBase(this);
				// Only the three blacklist structures are reloaded; the whitelist, keywords and
				// contacts keep their current objects.
				BlackListDao blackListDao = new BlackListDao(dbHelper);
				blackNumbers = blackListDao.queryAllNumber();
				blackListMap = blackListDao.queryAllForHashMap();
				blackPrefixes = blackListDao.queryWildcardNumber();
				dbHelper.close();
				((TelephoneIntercept)telephoneIntercept).setBlackList(blackListMap);
				((TelephoneIntercept)telephoneIntercept).setBlackNumbers(blackNumbers);
				((TelephoneIntercept)telephoneIntercept).setBlackPrefixes(blackPrefixes);
				((SmsIntercept)smsIntercept).setBlackList(blackListMap);
				((SmsIntercept)smsIntercept).setBlackNumbers(blackNumbers);
				((SmsIntercept)smsIntercept).setBlackPrefixes(blackPrefixes);	
			}else if(model.equals("modifyWhiteList")){
				//重新加载白名单信息
				DataBase dbHelper = new DataBase(this);
				WhiteListDao whiteListDao = new WhiteListDao(dbHelper);
				whiteNumbers = whiteListDao.queryAllNumber();
				whitePrefixes = whiteListDao.queryWildcardNumber();
				dbHelper.close();
				((TelephoneIntercept)telephoneIntercept).setWhiteNumbers(whiteNumbers);
				((TelephoneIntercept)telephoneIntercept).setWhitePrefixes(whitePrefixes);
				((SmsIntercept)smsIntercept).setWhiteNumbers(whiteNumbers);
				((SmsIntercept)smsIntercept).setWhitePrefixes(whitePrefixes);
			}else if (model.equals("modifyKeywrod")){//重新加载关键字
				// Reached only by the exact string "modifyKeywrod" tested above, so senders must
				// use that spelling; only the SMS interceptor receives keywords.
				DataBase dbHelper = new DataBase(this);
				KeywordDao keywordDao = new KeywordDao(dbHelper);
				keywords = keywordDao.queryAllWord();
				dbHelper.close();
				((SmsIntercept)smsIntercept).setFraudKeywords(keywords);
			}else if (model.equals("modifyFeature")){//广告
				DataBase dbHelper = new DataBase(this);
				FeatureMsgDao featureDao = new FeatureMsgDao(dbHelper);
				featureList = featureDao.queryAllWord(MethodUtil.getFormatDate("yyyy-MM-dd HH:mm:ss", System.currentTimeMillis()));
				dbHelper.close();
				((SmsIntercept)smsIntercept).setAdKeywords(featureList);
			}
		}
	}
	/**
	 * 加载联系人的号码
	 */
	public void loadContactNumbers(){
		// Filled locally and assigned only when complete, so the interceptors never receive a
		// half-read set. Duplicates, such as one number stored under two contacts, collapse to one
		// entry, but differently formatted copies of a number stay separate.
		HashSet<String> tempContactNumbers  = new HashSet<String>();
		String[] projection={Phone.NUMBER};
		Cursor cursor = null;
		try {
			cursor = this.getContentResolver().query(Phone.CONTENT_URI, projection,
					null, null, Phone.DISPLAY_NAME + " ASC");
			if (MethodUtil.judgeCursorIsNotNull(cursor)) {
				cursor.moveToFirst();
				int mobileCount=cursor.getCount();
				// Walks exactly getCount rows from the first; the DISPLAY_NAME sort has no effect
				// on the resulting set.
				for(int i=0;i<mobileCount;i++){
					tempContactNumbers.add(cursor.getString(cursor.getColumnIndex(Phone.NUMBER)));
					cursor.moveToNext();
				}
			}
		} catch (Exception e) {
			// On failure the set keeps whatever rows were read before the error, and that partial
			// set is still pushed to the interceptors below.
			e.printStackTrace();
		}finally{
			if(cursor!=null)cursor.close();
		}
		this.contactNumbers = tempContactNumbers;
		((TelephoneIntercept)telephoneIntercept).setContacts(contactNumbers);
		((SmsIntercept)smsIntercept).setContacts(contactNumbers);
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// The default implementation forwards to onStart, where the model commands are handled.
		return super.onStartCommand(intent, Service.START_STICKY, startId);
	}
	
	@Override
	public void onDestroy() {
		if(updateVersionReceiver!=null){
			unregisterReceiver(updateVersionReceiver);
			updateVersionReceiver = null;
		}
		// The observers are assigned at construction and so are always non-null here; only the
		// receivers need the checks.
		if(telephoneIntercept!=null){
			unregisterReceiver(telephoneIntercept);
		}
		if(smsIntercept!=null){
			unregisterReceiver(smsIntercept);
		}
		getContentResolver().unregisterContentObserver(this.callLogObserver);
		getContentResolver().unregisterContentObserver(this.contactObserver);
	}

}
