/*
 * Runs a debug login screen that lets the user sign in with a mobile number, a broadband account
 * or a fixed-line number, each tied to its own account-type code. The owning activity builds this
 * object, then calls initView before initControl or anything else, because every view field stays
 * null until initView looks it up. Tab switching, login and saved-credential lookups all read and
 * write shared state on that activity: loginType, loginSource, typePwd, cityCode, cityName,
 * listCity and the mUtil preference store. A successful login saves the user and credentials,
 * marks the application as logged in, opens the next screen and finishes the activity.
 */
package com.zalvilio.peace.mobilemanager.business.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.zalvilio.mobilemanager.R;
import com.zalvilio.mobilemanager.UIApplication;
import com.zalvilio.mobilemanager.activity.NetworkSwitcherActivity;
import com.zalvilio.mobilemanager.activity.ParentsControlActivity;
import com.zalvilio.mobilemanager.business.BandAccountBussiness;
import com.zalvilio.mobilemanager.business.RequestDao;
import com.zalvilio.mobilemanager.business.RequestData;
import com.zalvilio.mobilemanager.business.ResponseData;
import com.zalvilio.mobilemanager.business.UICallBackDao;
import com.zalvilio.mobilemanager.model.BrandAccount;
import com.zalvilio.mobilemanager.model.UserInfo;
import com.zalvilio.mobilemanager.util.Constants;
import com.zalvilio.mobilemanager.util.MethodUtil;
import com.zalvilio.mobilemanager.util.PreferenceStore;
import com.zalvilio.peace.mobilemanager.ui.LoginDebugActivity;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.net.URLEncoder;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class Login_Debug_Business_Ui {

	//----------组件----------
	public LoginDebugActivity loginDebugActivity;						//连接activity控制的指针
	public TextView tv_headerTitle =null;
	
	public TextView top_back_text;//返回按钮
	public TextView login_phone_text;  //使用手机号码登录
	public TextView login_band_text; //使用宽带帐号登录
	public TextView login_fixPhone_text; //使用固定电话登录
	public TextView login_queryDynWord_text; //随机码查询
	public TextView login_login_text; //登录
	
	public EditText login_phone_edit; //手机号
	public EditText login_passWord_edit; //密码
	
	public LinearLayout login_mid_linear;
	
	// 输入区域
	public LinearLayout lay_input = null;
	// 密码类型
	public ImageView login_serverWord_img = null;
	public ImageView login_dynWord_img = null;
	// 密码文字
	public TextView login_serverWord_tv = null;
	public TextView login_dynword_tv = null;
	
	//自动登录
	public ImageView login_auto_img = null;
	public TextView login_auto_tv = null;
	
	//地市
	public LinearLayout lay_city = null;
	public TextView tv_city = null;
	
	// 手机验证码(外观控件)
	public LinearLayout lay_phone_verify = null;
	public ImageView img_phone_verify = null;
	//----------变量----------
	JSONObject respJson; //请求返回参数信息
	
	/**
	 * JSON of the brand-account list from the last successful login; saveLoginName writes whatever
	 * this holds, so it must be set first, which the login callback does.
	 */
	String s;
	//获得当前activity的指针
	public Login_Debug_Business_Ui(LoginDebugActivity loginDebugActivity){
		this.loginDebugActivity=loginDebugActivity;
		
	}
	
	//初始化控件
	public void initView(){
		
		// Each lookup casts the view found in the activity's current layout, so setContentView
		// must already have run, or these fields stay null and the calls below throw.
		tv_headerTitle = (TextView) loginDebugActivity
				.findViewById(R.id.main_title_text);
		
		this.top_back_text =  (TextView)loginDebugActivity.findViewById(R.id.top_back_text);//返回按钮
		this.login_phone_text =  (TextView)loginDebugActivity.findViewById(R.id.login_phone_text);  //使用手机号码登录
		this.login_band_text =  (TextView)loginDebugActivity.findViewById(R.id.login_band_text); //使用宽带帐号登录
		this.login_fixPhone_text =  (TextView)loginDebugActivity.findViewById(R.id.login_fixPhone_text); //使用固定电话登录
		this.login_queryDynWord_text =  (TextView)loginDebugActivity.findViewById(R.id.login_queryDynWord_text); //随机码查询
		this.login_login_text =  (TextView)loginDebugActivity.findViewById(R.id.login_login_text); //登录
		
		this.login_phone_edit =  (EditText)loginDebugActivity.findViewById(R.id.login_phone_edit); //手机号
		this.login_passWord_edit =  (EditText)loginDebugActivity.findViewById(R.id.login_passWord_edit); //密码
		
		this.login_mid_linear=(LinearLayout)loginDebugActivity.findViewById(R.id.login_mid_linear);
		
		this.lay_input = (LinearLayout)loginDebugActivity.findViewById(R.id.id_lay_input);
		this.lay_phone_verify = (LinearLayout)loginDebugActivity.findViewById(R.id.id_lay_phone_verify);
		this.img_phone_verify = (ImageView)loginDebugActivity.findViewById(R.id.id_img_phone_verify);
		this.img_phone_verify.setOnClickListener(loginDebugActivity);
		this.login_serverWord_img = (ImageView)loginDebugActivity.findViewById(R.id.login_serverWord_img);
		this.login_dynWord_img = (ImageView)loginDebugActivity.findViewById(R.id.login_dynWord_img);
		this.login_serverWord_tv = (TextView)loginDebugActivity.findViewById(R.id.id_login_serverWord_tv);
		this.login_dynword_tv = (TextView)loginDebugActivity.findViewById(R.id.id_login_dynword_tv);
		// The dynamic-password option starts out unselected.
		this.login_dynWord_img.setBackgroundResource(R.drawable.radio_choose_no);
		this.login_queryDynWord_text.setVisibility(View.GONE);
		
		// A titleType of 1 makes the header read as a change-user screen; any other value leaves
		// the layout's title as it is.
		if (1 == loginDebugActivity.titleType){
			tv_headerTitle.setText(R.string.setting_changeUser_text);
		}
		this.login_auto_img = (ImageView)loginDebugActivity.findViewById(R.id.login_auto_img);
		this.login_auto_tv = (TextView)loginDebugActivity.findViewById(R.id.id_login_auto_tv);
		this.login_auto_img.setOnClickListener(loginDebugActivity);
		this.login_auto_tv.setOnClickListener(loginDebugActivity);
		this.login_auto_img.setVisibility(View.GONE);
		this.login_auto_tv.setVisibility(View.GONE);
		
		this.lay_city = (LinearLayout) loginDebugActivity.findViewById(R.id.id_lay_city);
		this.tv_city = (TextView) loginDebugActivity.findViewById(R.id.id_tv_city);
		
		this.lay_city.setOnClickListener(loginDebugActivity);
		// Opens on the mobile tab, which also fills in any credentials saved for that account
		// type; that needs mUtil and listCity on the activity to be ready already.
		showLoginType(1);
	}
	
	//初始化控件事件
	public void initControl(){
		top_back_text.setOnClickListener(loginDebugActivity);
		login_phone_text.setOnClickListener(loginDebugActivity);
		login_band_text.setOnClickListener(loginDebugActivity);
		login_fixPhone_text.setOnClickListener(loginDebugActivity);
		login_queryDynWord_text.setOnClickListener(loginDebugActivity);
		login_login_text.setOnClickListener(loginDebugActivity);
		
		login_serverWord_img.setOnClickListener(loginDebugActivity);
		login_dynWord_img.setOnClickListener(loginDebugActivity);
		login_serverWord_tv.setOnClickListener(loginDebugActivity);
		login_dynword_tv.setOnClickListener(loginDebugActivity);
	}
	
	//手机号码登录,宽带帐号登录,固定电话登录
	public void showLoginType(int login_Type){
		// Starts as the mobile code, so a login_Type outside 1 to 3 leaves the tab look unchanged
		// but still loads the credentials saved under 2000004.
		int userNameType = 2000004;
		// These resets run before the switch, so every tab shows the input area and the login
		// button and hides the phone-verify row.
		this.lay_phone_verify.setVisibility(View.GONE);
		this.login_login_text.setVisibility(View.VISIBLE);
		this.lay_input.setVisibility(View.VISIBLE);
		switch (login_Type) {
		case 1:
			// loginSource is 0 for the mobile and fixed-line tabs and 2 for broadband; login()
			// passes it to RequestData.login.
			loginDebugActivity.loginSource=0;
			login_phone_text.setBackgroundResource(R.drawable.login_phone_yes);
			login_band_text.setBackgroundResource(R.drawable.login_band_no );
			login_fixPhone_text.setBackgroundResource(R.drawable.login_fixphone_no);
			login_mid_linear.setVisibility(View.VISIBLE);
			lay_city.setVisibility(View.GONE);
			this.login_queryDynWord_text.setVisibility(View.GONE);
			login_phone_edit.setHint("输入手机号");
			userNameType = 2000004;
			break;

		case 2:
			loginDebugActivity.loginSource=2;
			login_phone_text.setBackgroundResource(R.drawable.login_phone_no);
			login_band_text.setBackgroundResource(R.drawable.login_band_yes );
			login_fixPhone_text.setBackgroundResource(R.drawable.login_fixphone_no);
			login_mid_linear.setVisibility(View.GONE);
			lay_city.setVisibility(View.VISIBLE);
			this.login_queryDynWord_text.setVisibility(View.GONE);
			login_phone_edit.setHint("输入宽带账号");
			userNameType = 2000002;
			break;
		case 3:
			loginDebugActivity.loginSource=0;
			login_phone_text.setBackgroundResource(R.drawable.login_phone_no);
			login_band_text.setBackgroundResource(R.drawable.login_band_no );
			login_fixPhone_text.setBackgroundResource(R.drawable.login_fixphone_yes);
			login_mid_linear.setVisibility(View.GONE);
			login_phone_edit.setText("");
			lay_city.setVisibility(View.VISIBLE);
			this.login_queryDynWord_text.setVisibility(View.GONE);
			login_phone_edit.setHint("输入固定电话号码");
			userNameType = 2000001;
			break;

		default:
			break;
		}
		// Both fields are cleared for every tab, so text typed under one tab never carries over to
		// another.
		login_phone_edit.setText("");
		login_passWord_edit.setText("");
		// Refills only when a name was saved for this type; city code and name are updated only on
		// that path, so with nothing saved the previous city stays on the activity.
		String sName = getLoginName(userNameType);
		if (!"".equals(sName)){
			login_phone_edit.setText(sName);
			login_passWord_edit.setText(getLoginPWD(userNameType));
			loginDebugActivity.cityCode = getCityCode(userNameType);
			loginDebugActivity.cityName = getCityNameByCode(loginDebugActivity.cityCode);
			tv_city.setText(loginDebugActivity.cityName);
		}
	}
	//判断输入框是否输入用户信息
	public boolean userVerify(){
		// Returns true only when both fields are non-empty; the account check runs first, so only
		// one toast shows even when both are blank.
		boolean result = false;
		String name=login_phone_edit.getText().toString();
		String PWd=login_passWord_edit.getText().toString();
		if (name.equals("")){
			MethodUtil.showToast(loginDebugActivity, "账号不能为空");
			result = false;
		}else if (PWd.equals("")){
			MethodUtil.showToast(loginDebugActivity, "密码不能为空");
			result = false;
		}else{
			result = true;
		}
		return result;
	}
	
	//登陆流程
	public void login(){
		RequestDao requestDao=new RequestDao(loginDebugActivity,
				 new UICallBackDao() {
					@Override
					public void callBack(Object responseJson) {
						if (responseJson==null) {
							ResponseData.showError(loginDebugActivity);
						}else {
							try {
								Log.i("---->", "---->"+responseJson.toString());
								// Kept in the field as well as used locally.
								respJson=(JSONObject)responseJson;
								if (!ResponseData.responseStatus(respJson)) {
									ResponseData.showResponseError(respJson, loginDebugActivity);
								}else {
									UserInfo userInfo=new UserInfo(respJson);
									MethodUtil.showToast(loginDebugActivity, "登录成功");

									// Called before the new user's data is saved, with null as the
									// first argument.
									BandAccountBussiness.SaveCurrentBrandAccountItem(null, loginDebugActivity.mUtil);
									userInfo.setAccount(login_phone_edit.getText().toString());
									
									//保存登录的类型
									switch (loginDebugActivity.loginType) {
									case 1:
										userInfo.setLoginTypeTel(2000004);
										break;
									case 2:
										userInfo.setLoginTypeTel(2000002);
										break; 
									case 3:
										userInfo.setLoginTypeTel(2000001);
										break; 
									default:
										break;
									}
								
									Bundle bundle = new Bundle();
									bundle.putSerializable("UserInfo", userInfo);
									

									PreferenceStore spUtil = new PreferenceStore(loginDebugActivity);
									List<BrandAccount> lists = userInfo.getBrandList();
									 // Gson turns the list into a JSON string; saveLoginName below
									 // stores this string under "brandAccounts".
									 s  = new Gson().toJson(lists);

									// 动态密码只用一次, 不作为密码保存
									ResponseData.saveLoginInfo(userInfo, spUtil,login_phone_edit.getText().toString(), 
											loginDebugActivity.typePwd == 1 ? login_passWord_edit.getText().toString() : "",s);

									((UIApplication)loginDebugActivity.getApplication()).setHasLogin(true);
									
									String sName = login_phone_edit.getText().toString();
									// Same rule as above: a dynamic password (typePwd other than
									// 1) is stored as an empty string, so the next visit to this
									// tab refills the name only.
									String sPwd = loginDebugActivity.typePwd == 1 ? login_passWord_edit.getText().toString() : "";
									// The type code becomes the key suffix, e.g. a mobile login
									// writes "LoginName2000004", which is the key showLoginType(1)
									// reads back.
									saveLoginName(sName, sPwd,loginDebugActivity.cityCode,tv_city.getText().toString(),userInfo.getLoginTypeTel());
									
									jump2NextActivity();
									
									// The next screen is started before finish, so the user lands
									// there and back navigation skips this login screen.
									loginDebugActivity.finish();
									
								}
								
							}catch (Exception e) {
								// Any failure while parsing or saving, e.g. a ClassCastException
								// from a non-JSONObject response, is only printed; the user sees
								// no toast and stays on this screen.
								e.printStackTrace();
							}
						}
					}
		});
		String sName = login_phone_edit.getText().toString();
		String sPwd = login_passWord_edit.getText().toString();
		int typePwd = loginDebugActivity.typePwd;
		// Any typePwd other than 1 is sent as 2.
		if (1 != loginDebugActivity.typePwd)
			typePwd = 2;
		
		int userNameType = 2000004;
		switch (loginDebugActivity.loginType) {
		case 1:
			userNameType = 2000004;
			break;
		case 2:
			userNameType = 2000002;
			break;
		case 3:
			// A fixed-line login sends the number with the area code in front, e.g. cityCode "025"
			// and input "1234567" give "0251234567"; areaCode is still added below for every type.
			sName = loginDebugActivity.cityCode + sName;
			userNameType = 2000001;
			break;
		default:
			break;
		}
		// Uses the raw password field even for a dynamic password; only the saving step above
		// drops it.
		List<NameValuePair> params = RequestData.login(sName, sPwd,typePwd,loginDebugActivity.loginSource);
		//登录类型
		 params.add(new BasicNameValuePair("accountType", String.valueOf(userNameType)));
		 //区号
		 params.add(new BasicNameValuePair("areaCode", loginDebugActivity.cityCode));
		 Log.i("--->", "login----> accountType=" + userNameType);
		 requestDao.requestUrlWithDefaultTimeout(Constants.server("http://203.0.113.10:99") + "/agent/1/authention/login.json", params, true,false ,8000);
	}
	
	//获取随机码
	public void getRandomCode(){
		String mphone = login_phone_edit.getText().toString();
		// An input that fails this check stops the request, and only a toast is shown.
		if(!MethodUtil.judgeStringIsNotNull(mphone)){
			MethodUtil.showToast(loginDebugActivity, "请输入手机号码");
			return;
		}
		RequestDao   reqDao = new RequestDao(loginDebugActivity, 
				 new UICallBackDao() {
					
					@Override
					public void callBack(Object responseJson) {
						if (responseJson == null) {
							ResponseData.showError(loginDebugActivity);
						}else{
							try {
								JSONObject respJson = (JSONObject)responseJson;
								if (!ResponseData.responseStatus(respJson)) {
									ResponseData.showResponseError(respJson, loginDebugActivity);
								}else {
									MethodUtil.showToast(loginDebugActivity, "随机码已发送，请注意查收短信");
									PreferenceStore spUtil=new PreferenceStore(loginDebugActivity);
									// optInt gives 0 when the response has no effectiveTime, so a
									// missing field overwrites any earlier value with 0.
									spUtil.putInt("effectiveTime",respJson .optInt("effectiveTime"));
								}
								
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				});
		List<NameValuePair> params=RequestData.getRandom(mphone);
		reqDao.requestUrl(Constants.server("http://203.0.113.10:99") + "/agent/1/authention/get_random.json", params, true,false);
	}
	
	
	//页面跳转
	public void changeActivity( Activity act ,Class<?> T){
		// The target starts first, and then the calling activity finishes, so back navigation does
		// not return to it.
		Intent intent=new Intent(act, T);
		act.startActivity(intent);
		act.finish();
	}
	
	//跳转到选择页面并等待返回结果
	public void jump2CityActivityForResult( Activity act ,Class<?> T,int requestCode){
		Intent intent=new Intent(act, T);
		// The selection is delivered to act's onActivityResult with this requestCode; act is not
		// finished, so it stays in place to receive the result.
		act.startActivityForResult(intent, requestCode);
	}
	//带参跳转页面的方法
	public void changeActivity(Bundle bundle, Activity act, Class<?> T){
		Intent intent=new Intent(act,T);
		intent.putExtras(bundle);
		act.startActivity(intent);
		act.finish();
	}
	//根据上个页面跳转到不同的具体页面
	public void jump2NextActivity() {
		// viewId names the button that opened the login screen; for any other id nothing starts,
		// yet the login callback still finishes this activity.
		switch (loginDebugActivity.viewId) {
		case R.id.main_tool_btn:
			//家长控制
			Intent intent = new Intent(loginDebugActivity,
					ParentsControlActivity.class);
			loginDebugActivity.startActivity(intent);
			break;
		case R.id.main_sms_btn:
			//网络切换
			Intent intent_jiature = new Intent(loginDebugActivity,
					NetworkSwitcherActivity.class);
			loginDebugActivity.startActivity(intent_jiature);
		default:
			break;
		}
	}
	
	//保存name
	public void saveLoginName(String name,String pwd,String cityCode,String cityName,int type){
		// Every value is stored per account type, so each tab keeps its own name, password and
		// city; brandAccounts is a single key and is overwritten by every type.
		loginDebugActivity.mUtil.putString("LoginName"+type, name);
		loginDebugActivity.mUtil.putString("LoginPWD"+type, pwd);
		loginDebugActivity.mUtil.putString("LoginCityCode"+type, cityCode);
		loginDebugActivity.mUtil.putString("LoginCityName"+type, cityName);
		loginDebugActivity.mUtil.putString("brandAccounts", s);
	}
	
	//获取name
	public String getLoginName(int type){
		return loginDebugActivity.mUtil.getString("LoginName"+type, "");
	}
	//获取密码
	public String getLoginPWD(int type){
		return loginDebugActivity.mUtil.getString("LoginPWD"+type, "");
	}
	
	//获取城市代码
	public String getCityCode(int type){
		// Falls back to "025" when nothing was saved for this type.
		return loginDebugActivity.mUtil.getString("LoginCityCode"+type, "025");
	}
	public String getCityNameByCode(String cityCode){
		
		// Linear scan of the activity's city list; the first entry whose code matches gives the
		// name, and "南京" is returned when none matches or the list is empty.
		int size = loginDebugActivity.listCity.size();
		for (int i = 0; i < size; i++) {
			if (cityCode.equals(loginDebugActivity.listCity.get(i).getCode()))
				return loginDebugActivity.listCity.get(i).getName();
		}
		return "南京";
	}
	
	/*
     * 序列化对象
     * */
    private String serialize(List<BrandAccount> object) {  
         // Java-serializes the list, turns the bytes into a string one character per byte through
         // ISO-8859-1, then URL-encodes that string as UTF-8; any IOException gives null.
         ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();  
         String s=null;
         try {  
              ObjectOutputStream objectOutputStream = new ObjectOutputStream(byteArrayOutputStream);  
              objectOutputStream.writeObject(object);                     
               s = URLEncoder.encode(byteArrayOutputStream.toString("ISO-8859-1"), "UTF-8");  
              objectOutputStream.close();  
              byteArrayOutputStream.close();  
              Log.d("serial", "serialize str =" + s);  
         } catch (IOException e) {  
              e.printStackTrace();  
              s = null;
         }  
         
        
         return s;  
    } 
	
}
