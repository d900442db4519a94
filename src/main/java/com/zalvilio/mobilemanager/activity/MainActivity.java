/*
 * Runs the app's home screen. A five-tab bottom bar drives a ViewFlipper whose child index matches
 * the selected tab, a header of buttons and entry tiles opens other screens, and a balance strip
 * is shown and refreshed through a BanlanceViewHelper. onCreate binds views and listeners, onStart
 * looks up a last-known location and refreshes the balance, and onResume restores the login
 * display and registers location updates that onPause removes. The nested listener classes keep a
 * reference back to the activity and read or write its package-visible fields, such as mulIndex,
 * reLogin and the view references, instead of holding state of their own.
 */
package com.zalvilio.mobilemanager.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import base.UILinearLayout;

import com.zalvilio.mobilemanager.R;
import com.zalvilio.mobilemanager.util.Constants;
import com.zalvilio.mobilemanager.SuperActivity;
import com.zalvilio.mobilemanager.UIApplication;
import com.zalvilio.mobilemanager.business.BanlanceViewHelper;
import com.zalvilio.mobilemanager.business.LocationStatusManager;
import com.zalvilio.mobilemanager.business.RequestDao;
import com.zalvilio.mobilemanager.roam.MapUtils;
import com.zalvilio.mobilemanager.util.LogUtil;
import com.zalvilio.mobilemanager.util.MethodUtil;
import com.zalvilio.mobilemanager.util.PreferenceStore;
import com.v2.util.ToastUtil;
import com.zalvilio.mobilemanager.business.RequestData;

import java.util.List;

public class MainActivity extends SuperActivity
{
    private RelativeLayout badge6;
    private UILinearLayout banFixedLayout;
    private TextView aboutAppVersionText;
    private LinearLayout versionLayout;
    private UILinearLayout infoLayout;

    //底部的五个标签：布局、图标、文字
    private LinearLayout badgeLayout0;
    private ImageView badgeImage0;
    private TextView badgeName0;
    private LinearLayout badgeLayout1;
    private ImageView badgeImage1;
    private TextView badgeName1;
    private LinearLayout badgeLayout2;
    private ImageView badgeImage2;
    private TextView badgeName2;
    private LinearLayout badgeLayout4;
    private ImageView badgeImage4;
    private TextView badgeName4;
    private LinearLayout badgeLayout3;
    private ImageView badgeImage3;
    private TextView badgeName3;

    private LayoutInflater inflater;

    //当前选中的标签
    int mulIndex;
    /**
     * Assigned twice in onCreate, by initLocation and initBaiduLocaiton, both times to the same
     * system location service. onStart, onResume and onPause read it.
     */
    private LocationManager locationManager;
    /**
     * Name of the provider whose last-known fix onStart looked up last. It stays null until
     * onStart finds at least one provider enabled.
     */
    private String currentProvider;
    public ImageView image_up1;
    public ImageView image_down2;
    public ImageView image_top3;
    public ImageView image_bottom2;
    public ImageView image_bottom1;
    public ImageView image_mid4;
    public ImageView image_cailiao;
    /**
     * Created at the end of onCreate so onStart and onStop can use it. It is shown and refreshed
     * on every start and stopped on every stop.
     */
    protected BanlanceViewHelper banlanceViewHelper;
    TextView gpslocation;
    TextView baidulocation;
    private TextView topTitle;
    ViewFlipper badgeViewFlipper;
    private Button backBtn1;
    private Button topLeftBtn;
    private Button topMidBtn;
    private Button topRightBtn1;
    private Button topRightBtn2;
    private Button topRightBtn3;
    private Button topRightBtn4;
    private Button topRightBtn5;
    /**
     * Loader for the nearby-hall tab. initBadgeLayout creates it and calls onCreate, and
     * showBusinessPage resets and restarts it each time tab 1 opens.
     */
    MainNearBusinessHall pageLoader = null;
    TextView phoneNumText = null;
    private RelativeLayout badge4 = null;
    private RelativeLayout badge2 = null;
    private RelativeLayout badge3 = null;
    private RelativeLayout badge5 = null;
    private Button firstButton = null;
    private Button secondButton = null;
    private Button thirdButton = null;
    private TextView balanceText = null;
    /**
     * Set true by the location listener on a fix and never cleared in this class.
     */
    private boolean isLocationOk = false;
    private boolean isAlert = false;
    PreferenceStore store = null;
    /**
     * Raised by LogoutHandler when a logout leaves the user logged out. The next onResume with a
     * logged-in user then opens the account tab, and both onResume and startLogin clear it.
     */
    boolean reLogin = false;
    LocationStatusManager locationStatusManager = null;
    /**
     * Each listener below keeps this activity and reads its view fields at click time. They are
     * created with the instance but only fire after initBadgeLayout has filled those fields.
     */
    private final View.OnClickListener badgeListener = new MainBadgeClickListener(this);
    private final View.OnClickListener tabListener = new MainTabClickListener(this);
    private final View.OnClickListener menuListener = new MainMenuClickListener(this);
    private final LocationListener locationListener = new MainLocationListener(this);
    boolean permitAsk = false;
    boolean isFirstLaunch = true;
    DialogInterface.OnClickListener exitListener = new MainExitDialogListener(this);

    /**
     * 根据当前选中的标签刷新标题和底部标签的图标、文字颜色
     */
    final void updateBadge()
    {
        // Each of the five cases sets the title, highlights exactly one tab with its selected
        // drawable and white text, and greys the other four. A value outside 0 to 4 leaves the bar
        // untouched, and only case 0 makes the back button visible.
        switch (mulIndex)
        {
            case 0:
                topTitle.setText(R.string.main_tab_home);
                backBtn1.setVisibility(View.VISIBLE);
                badgeImage0.setBackgroundResource(R.drawable.home_tab0_selected);
                badgeName0.setTextColor(Color.WHITE);
                badgeImage1.setBackgroundResource(R.drawable.home_tab1_normal);
                badgeName1.setTextColor(Color.GRAY);
                badgeImage2.setBackgroundResource(R.drawable.home_tab2_normal);
                badgeName2.setTextColor(Color.GRAY);
                badgeImage3.setBackgroundResource(R.drawable.home_tab3_normal);
                badgeName3.setTextColor(Color.GRAY);
                badgeImage4.setBackgroundResource(R.drawable.home_tab4_normal);
                badgeName4.setTextColor(Color.GRAY);
                break;
            case 1:
                topTitle.setText(R.string.main_tab_hall);
                backBtn1.setVisibility(View.GONE);
                badgeImage0.setBackgroundResource(R.drawable.home_tab0_normal);
                badgeName0.setTextColor(Color.GRAY);
                badgeImage1.setBackgroundResource(R.drawable.home_tab1_selected);
                badgeName1.setTextColor(Color.WHITE);
                badgeImage2.setBackgroundResource(R.drawable.home_tab2_normal);
                badgeName2.setTextColor(Color.GRAY);
                badgeImage3.setBackgroundResource(R.drawable.home_tab3_normal);
                badgeName3.setTextColor(Color.GRAY);
                badgeImage4.setBackgroundResource(R.drawable.home_tab4_normal);
                badgeName4.setTextColor(Color.GRAY);
                break;
            case 2:
                topTitle.setText(R.string.main_tab_account);
                backBtn1.setVisibility(View.GONE);
                badgeImage0.setBackgroundResource(R.drawable.home_tab0_normal);
                badgeName0.setTextColor(Color.GRAY);
                badgeImage1.setBackgroundResource(R.drawable.home_tab1_normal);
                badgeName1.setTextColor(Color.GRAY);
                badgeImage2.setBackgroundResource(R.drawable.home_tab2_selected);
                badgeName2.setTextColor(Color.WHITE);
                badgeImage3.setBackgroundResource(R.drawable.home_tab3_normal);
                badgeName3.setTextColor(Color.GRAY);
                badgeImage4.setBackgroundResource(R.drawable.home_tab4_normal);
                badgeName4.setTextColor(Color.GRAY);
                break;
            case 3:
                topTitle.setText(R.string.main_tab_tools);
                backBtn1.setVisibility(View.GONE);
                badgeImage0.setBackgroundResource(R.drawable.home_tab0_normal);
                badgeName0.setTextColor(Color.GRAY);
                badgeImage1.setBackgroundResource(R.drawable.home_tab1_normal);
                badgeName1.setTextColor(Color.GRAY);
                badgeImage2.setBackgroundResource(R.drawable.home_tab2_normal);
                badgeName2.setTextColor(Color.GRAY);
                badgeImage3.setBackgroundResource(R.drawable.home_tab3_selected);
                badgeName3.setTextColor(Color.WHITE);
                badgeImage4.setBackgroundResource(R.drawable.home_tab4_normal);
                badgeName4.setTextColor(Color.GRAY);
                break;
            case 4:
                topTitle.setText(R.string.main_tab_more);
                backBtn1.setVisibility(View.GONE);
                badgeImage0.setBackgroundResource(R.drawable.home_tab0_normal);
                badgeName0.setTextColor(Color.GRAY);
                badgeImage1.setBackgroundResource(R.drawable.home_tab1_normal);
                badgeName1.setTextColor(Color.GRAY);
                badgeImage2.setBackgroundResource(R.drawable.home_tab2_normal);
                badgeName2.setTextColor(Color.GRAY);
                badgeImage3.setBackgroundResource(R.drawable.home_tab3_normal);
                badgeName3.setTextColor(Color.GRAY);
                badgeImage4.setBackgroundResource(R.drawable.home_tab4_selected);
                badgeName4.setTextColor(Color.WHITE);
                break;
            default:
                break;
        }
    }

    /**
     * Opens the login screen with the given id as the "moduleId" extra; the header's top-left
     * button passes its own view id. Clearing reLogin means a login started by hand does not also
     * force the account tab when the user returns.
     */
    final void startLogin(int moduleId)
    {
        reLogin = false;
        Intent intent = new Intent(this, LogInActivity.class);
        intent.putExtra("moduleId", moduleId);
        startActivity(intent);
    }

    /**
     * 创建页面
     *
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        UIApplication app = (UIApplication)this.getApplication();
        // The content view must be set before initBadgeLayout, because every findViewById there
        // resolves against this layout.
        setContentView(R.layout.main_home);
        inflater = LayoutInflater.from(this);
        initBadgeLayout();

        // Created before its first reader: checkLocationSetting from onStart and showBusinessPage
        // both query its status.
        locationStatusManager = new LocationStatusManager(this);
        initLocation();
        initBaiduLocaiton();
        // Built last; onStart, which runs after onCreate, is its first user.
        banlanceViewHelper = new BanlanceViewHelper(this);
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        banlanceViewHelper.stop();
    }

    /**
     * 页面开始
     */
    @Override
    public void onStart()
    {
        super.onStart();
        ToastUtil.log("MainActivity", "onStart.");
        boolean gpsLocationEnable = MapUtils.isGPSProviderAvaliable(this);
        boolean networkLocationEnable = MapUtils.isWIFIProviderAvaliable(this);
        // With neither provider on, the user may be offered the location settings dialog.
        // Otherwise a last-known fix is looked up only to log whether one exists and to record
        // currentProvider.
        if (!gpsLocationEnable && !networkLocationEnable)
        {
            checkLocationSetting();
        }
        else
        {
            Location firstLocation = null;
            if (gpsLocationEnable && !networkLocationEnable)
            {
                firstLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                currentProvider = LocationManager.GPS_PROVIDER;
            }
            else if (!gpsLocationEnable && networkLocationEnable)
            {
                firstLocation = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                currentProvider = LocationManager.NETWORK_PROVIDER;
            }
            else if (gpsLocationEnable && networkLocationEnable)
            {
                // With both providers on, GPS is tried first and network only when GPS has no
                // cached fix. For example, GPS returning null while network holds a fix leaves
                // currentProvider at NETWORK_PROVIDER.
                firstLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                currentProvider = LocationManager.GPS_PROVIDER;
                if (firstLocation == null)
                {
                    firstLocation = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                    currentProvider = LocationManager.NETWORK_PROVIDER;
                }
            }
            if (firstLocation == null)
            {
                ToastUtil.log("MainActivity", "onStart. lastKnownLocation is NULL");
            }
            else
            {
                ToastUtil.log("MainActivity", "onStart. lastKnownLocation Not Null");
            }
        }

        // Runs on every start, whatever the location outcome. show binds the helper to the balance
        // text and strip before refresh loads a value, and onStop stops it again.
        banlanceViewHelper.show(true, balanceText, banFixedLayout);
        banlanceViewHelper.refresh();
    }

    /**
     * 页面恢复
     */
    @Override
    protected void onResume()
    {
        super.onResume();

        UIApplication app = (UIApplication)this.getApplication();
        if(app.isHasLogin())
        {
            // Switches to the account tab with the same three steps a tab click performs: set
            // mulIndex, redraw the bar, then flip to child 2.
            if(reLogin)
            {
                mulIndex = 2;
                updateBadge();
                badgeViewFlipper.setDisplayedChild(2);
            }

            // The value saved under "account" is appended after the label; when logged out, only
            // the label remains.
            phoneNumText.setText("手机号码:" + store.getString("account", new String[]{""}));
        }
        else
        {
            phoneNumText.setText("手机号码:");
        }
        // Cleared after the check, so a single logout forces the account tab at most once.
        reLogin = false;

        if (currentProvider != null)
        {
            currentProvider.equals("");
        }

        try
        {
               // Walks every provider the manager knows. Enabled ones are registered for updates
               // every 1000 ms with no minimum distance, and each provider gets a further
               // registration inside its own try, so a failure there skips only that provider.
               List<String> list= locationManager.getAllProviders();
               for (String provider : list)
               {
            	    System.out.println(provider);
            	    boolean enable = locationManager.isProviderEnabled(provider);
            	    if(enable){
            	    	ToastUtil.log("MainActivity", "...e...: " +provider);
            	    	locationManager.requestLocationUpdates(provider, 1000, 0, locationListener);
            	    }

            	    // 然后将定位条件传进去添加一个监听器
            	      try {
            	    	  locationManager.requestLocationUpdates(provider, 1000, 0,locationListener);
            	        } catch (Exception e) {
          	        	e.printStackTrace();
          	        }

               }
               // GPS and network are also registered by name after the loop. Any exception from
               // these calls, or from the unguarded call inside the loop, lands in the catch below
               // and ends the remaining registrations.
               locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 0, locationListener);
               locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 1000, 0, locationListener);
           }
           catch (Exception e)
           {
               e.printStackTrace();
           }
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        if (locationManager != null)
        {
            // removeUpdates drops every registration of this listener, however many onResume made,
            // so fixes only arrive while the activity is in the foreground.
            locationManager.removeUpdates(locationListener);
        }
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
    }

    /**
     * 初始化徽章
     *
     */
    private void initBadgeLayout()
    {
        // Finds and wires all home views. Header buttons and entry tiles share badgeListener and
        // the five tab layouts share tabListener; each listener tells sources apart by comparing
        // the clicked view with these fields.
        topTitle = (TextView)findViewById(R.id.main_top_title);
        backBtn1 = (Button)findViewById(R.id.main_back);
        badgeViewFlipper = (ViewFlipper)this.findViewById(R.id.main_flipper);

        topLeftBtn = ((Button)findViewById(R.id.main_top_left));
        topMidBtn = ((Button)findViewById(R.id.main_top_mid));
        topRightBtn1 = ((Button)findViewById(R.id.main_top_right1));
        topRightBtn2 = ((Button)findViewById(R.id.main_top_right2));
        topRightBtn3 = ((Button)findViewById(R.id.main_top_right3));
        topRightBtn4 = ((Button)findViewById(R.id.main_top_right4));
        topRightBtn5 = ((Button)findViewById(R.id.main_top_right5));

        badgeLayout0 = (LinearLayout)findViewById(R.id.main_badge0_layout);
        badgeImage0 = (ImageView)findViewById(R.id.main_badge0_image);
        badgeName0 = (TextView)findViewById(R.id.main_badge0_name);
        badgeLayout1 = (LinearLayout)findViewById(R.id.main_badge1_layout);
        badgeImage1 = (ImageView)findViewById(R.id.main_badge1_image);
        badgeName1 = (TextView)findViewById(R.id.main_badge1_name);
        badgeLayout2 = (LinearLayout)findViewById(R.id.main_badge2_layout);
        badgeImage2 = (ImageView)findViewById(R.id.main_badge2_image);
        badgeName2 = (TextView)findViewById(R.id.main_badge2_name);
        badgeLayout4 = (LinearLayout)findViewById(R.id.main_badge4_layout);
        badgeImage4 = (ImageView)findViewById(R.id.main_badge4_image);
        badgeName4 = (TextView)findViewById(R.id.main_badge4_name);
        badgeLayout3 = (LinearLayout)findViewById(R.id.main_badge3_layout);
        badgeImage3 = (ImageView)findViewById(R.id.main_badge3_image);
        badgeName3 = (TextView)findViewById(R.id.main_badge3_name);

        backBtn1.setOnClickListener(badgeListener);
        topLeftBtn.setOnClickListener(badgeListener);
        topMidBtn.setOnClickListener(badgeListener);
        topRightBtn1.setOnClickListener(badgeListener);
        topRightBtn2.setOnClickListener(badgeListener);
        topRightBtn3.setOnClickListener(badgeListener);
        topRightBtn4.setOnClickListener(badgeListener);
        topRightBtn5.setOnClickListener(badgeListener);

        //底部标签的点击
        badgeLayout0.setOnClickListener(tabListener);
        badgeLayout1.setOnClickListener(tabListener);
        badgeLayout2.setOnClickListener(tabListener);
        badgeLayout4.setOnClickListener(tabListener);
        badgeLayout3.setOnClickListener(tabListener);

        banFixedLayout = (UILinearLayout)findViewById(R.id.main_balance_layout);
        balanceText = (TextView)findViewById(R.id.main_balance_text);
        aboutAppVersionText = (TextView)findViewById(R.id.main_version_text);
        versionLayout = (LinearLayout)findViewById(R.id.main_version_layout);
        infoLayout = (UILinearLayout)findViewById(R.id.main_info_layout);
        phoneNumText = (TextView)findViewById(R.id.main_phone_text);
        badge4 = (RelativeLayout)findViewById(R.id.main_entry4);
        badge2 = (RelativeLayout)findViewById(R.id.main_entry2);
        badge3 = (RelativeLayout)findViewById(R.id.main_entry3);
        badge5 = (RelativeLayout)findViewById(R.id.main_entry5);
        badge6 = (RelativeLayout)findViewById(R.id.main_entry6);
        badge4.setOnClickListener(badgeListener);
        badge2.setOnClickListener(badgeListener);
        badge3.setOnClickListener(badgeListener);
        badge5.setOnClickListener(badgeListener);
        badge6.setOnClickListener(badgeListener);
        banFixedLayout.setOnClickListener(badgeListener);

        // Created here so onResume can read the saved account from it.
        store = new PreferenceStore(this);

        // Draws the bar for the initial mulIndex of 0, the home tab.
        updateBadge();
        pageLoader = new MainNearBusinessHall(this);
        pageLoader.onCreate();

        //按屏幕尺寸调整首页图片大小
        float imageWidth = (defineApp.getScreen_display().getScreenWidth(this) - 25* defineApp.getScreen_display().getScreenDensity(this)) ;
        float imageHeight = (defineApp.getScreen_display().getScreenHeight(this) - 130 * defineApp.getScreen_display().getScreenDensity(this)) ;
        image_up1  = ((ImageView)findViewById(R.id.main_image_up1));
        image_down2 = ((ImageView)findViewById(R.id.main_image_down2));
        image_top3 = ((ImageView)findViewById(R.id.main_image_top3));
        image_bottom2 = ((ImageView)findViewById(R.id.main_image_bottom2));
        image_bottom1 = ((ImageView)findViewById(R.id.main_image_bottom1));
        image_mid4 = ((ImageView)findViewById(R.id.main_image_mid4));
        image_cailiao = ((ImageView)findViewById(R.id.main_image_cailiao));

        Bitmap bp = MethodUtil.readBitMap(this, R.drawable.home_img_up1);
        // Each bitmap is decoded only for its natural width and height, which getLinearLay
        // receives along with the target box. The box heights are shares of 61, 30 or 29 out of
        // 151 of the free height.
        image_up1.setLayoutParams(MethodUtil.getLinearLay(imageWidth / 2, imageHeight * 61 / 151,bp.getWidth() ,bp.getHeight()));
         bp = MethodUtil.readBitMap(this, R.drawable.home_img_down2);
        image_down2.setLayoutParams(MethodUtil.getLinearLay(imageWidth / 2, imageHeight * 61 / 151,bp.getWidth() ,bp.getHeight()));
         bp = MethodUtil.readBitMap(this, R.drawable.home_img_top3);
        image_top3.setLayoutParams(MethodUtil.getLinearLay(imageWidth / 2, imageHeight * 61 / 151,bp.getWidth() ,bp.getHeight()));
        bp = MethodUtil.readBitMap(this, R.drawable.home_img_bottom2);
        image_bottom2.setLayoutParams(MethodUtil.getLinearLay(imageWidth / 2, imageHeight * 30 / 151,bp.getWidth() ,bp.getHeight()));
        bp = MethodUtil.readBitMap(this, R.drawable.home_img_bottom1);
        image_bottom1.setLayoutParams(MethodUtil.getLinearLay(imageWidth / 2, imageHeight * 30 / 151,bp.getWidth() ,bp.getHeight()));
        bp = MethodUtil.readBitMap(this, R.drawable.home_img_mid4);
        image_mid4.setLayoutParams(MethodUtil.getLinearLay(imageWidth / 2, imageHeight * 29 / 151,bp.getWidth() ,bp.getHeight()));
        bp = MethodUtil.readBitMap(this, R.drawable.home_img_cailiao);
        image_cailiao.setLayoutParams(MethodUtil.getLinearLay(imageWidth / 2, imageHeight * 29 / 151,bp.getWidth() ,bp.getHeight()));

        bp = MethodUtil.readBitMap(this, R.drawable.home_back_button);
        // The back button gets a fixed box of 60 by 33 density units, independent of screen size.
        backBtn1.setLayoutParams(MethodUtil.getLinearLay(60 * defineApp.getScreen_display().getScreenDensity(this), 33 * defineApp.getScreen_display().getScreenDensity(this), bp.getWidth(), bp.getHeight()));

        showAppVersion();
    }

    private void showAppVersion()
    {
        try
        {
           // Any failure here is only printed and leaves both the version text and the version
           // click listener unset.
           String versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            aboutAppVersionText.setText("当前版本：V" + versionName);
            versionLayout.setOnClickListener(new VersionClickListener(this));
        }
        catch (Exception e)
        {
           e.printStackTrace();
        }
    }

    /**
     * 注销登录
     */
    final void logout()
    {
        // The reply goes to LogoutHandler, which decides whether the account tab must be forced on
        // the next resume. The account sent is the one saved under "account".
        RequestDao requestDao = new RequestDao(this, new LogoutHandler(this));
        PreferenceStore preferenceStore = new PreferenceStore(this);
        requestDao.requestUrl(Constants.server("http://203.0.113.10") + "/agent/1/authention/logout.json",
                RequestData.logout(preferenceStore.getString("account", new String[]{""}), preferenceStore), false, false);
    }

    private void initLocation(){
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        gpslocation =(TextView)findViewById(R.id.main_gps_location);
    }

    //打开定位服务设置
    final void openLocationSettings(){
    // Opens the system location settings screen. Coming back restarts this activity's onStart and
    // onResume, which check the providers again.
    Intent intent = new Intent();
    intent.setAction(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        startActivity(intent);
    }

    /**
     * check location setting
     */
    private void checkLocationSetting()
    {
        // Offers the dialog only for status 0; any other status is left alone here.
        if (locationStatusManager.getStatus() == 0)
        {
            showLocationDialog();
        }
    }

    final void showBusinessPage(){

    	// Unlike checkLocationSetting, any status other than 1 brings up the dialog, and tab 1
    	// stays unselected.
    	if(locationStatusManager.getStatus() != 1)
    	{
            showLocationDialog();
    	}
    	else
    	{
            // A missing application location only produces a toast. The tab still opens, and
            // pageLoader is reset and restarted.
            if(UIApplication.getInstance().getLocation() == null){
                Toast.makeText(this, getString(R.string.main_no_location), Toast.LENGTH_LONG).show();
            }
            mulIndex = 1;
            updateBadge();
            badgeViewFlipper.setDisplayedChild(1);
            pageLoader.reSet();
            pageLoader.onStart(true);
    	}
    }

   private void showLocationDialog(){
           // Confirm leads to openLocationSettings and cancel only dismisses. Nothing is
           // remembered, so the dialog can return on the next check.
           AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
           builder.setIcon(R.drawable.app_default_icon);
           builder.setTitle("打开定位服务设置...");
           builder.setMessage("确认打开定位服务设置,请确认现在去定位服务设置以获得您的位置信息?");
           builder.setPositiveButton("确认", new LocationSettingsConfirmListener(this));
           builder.setNegativeButton("取消", new LocationSettingsCancelListener(this));
           builder.create().show();
   }

    private void initBaiduLocaiton() {
        // Looks up the same location service again and binds the text view where non-GPS fixes are
        // shown.
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        baidulocation=(TextView)findViewById(R.id.main_baidu_location);
        LogUtil.log("正在BD定位……");
    }

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back shows the exit confirmation instead of leaving; false is returned for every key,
		// back included.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// 确认退出
			showExitDialog();
			}
		return false;

	}

	public void showExitDialog() {
		// Created before its buttons are wired, so both button listeners can hold and dismiss this
		// instance.
		AlertDialog dlg = new AlertDialog.Builder(MainActivity.this).create();
		LayoutInflater inflater = LayoutInflater.from(this);
		View layout = inflater.inflate(R.layout.exit_dialog, null);
		TextView title = (TextView) layout.findViewById(R.id.exit_dialog_title);
		title.setText(getString(R.string.main_exit_title));
		TextView message = (TextView) layout.findViewById(R.id.exit_dialog_message);
		message.setText(getString(R.string.main_exit_message));
		Button confirmButton = (Button) layout.findViewById(R.id.exit_dialog_confirm);
		confirmButton.setText("确认");
		confirmButton.setOnClickListener(new ExitConfirmClickListener(this, dlg));
	Button cancelButton = (Button) layout.findViewById(R.id.exit_dialog_cancel);
	cancelButton.setText("取消");
	cancelButton.setOnClickListener(new ExitCancelClickListener(this, dlg));
		dlg.show();
		// The custom layout is installed after show, replacing the content the AlertDialog builds
		// when first shown.
		dlg.getWindow().setContentView(layout);
	}

    /**
     * 顶部按钮与功能入口: 返回键确认退出, 余额栏刷新余额, 登录、注销, 其余打开对应的页面
     */
    static class MainBadgeClickListener implements View.OnClickListener
    {
        private final MainActivity activity;

        MainBadgeClickListener(MainActivity activity)
        {
            this.activity = activity;
        }

        @Override
        public void onClick(View v)
        {
            // target stays null in the branches that act directly, so only entry tiles and
            // top-right buttons start an activity. Each tile is paired with a top-right button
            // that opens the same screen; for example, badge4 and topRightBtn3 both open
            // NearBusinessHall.
            Class<?> target = null;
            if (v == activity.backBtn1)
            {
                activity.showExitDialog();
            }
            else if (v == activity.banFixedLayout)
            {
                activity.banlanceViewHelper.refresh();
            }
            else if (v == activity.topLeftBtn)
            {
                activity.startLogin(v.getId());
            }
            else if (v == activity.topMidBtn)
            {
                activity.logout();
            }
            else if (v == activity.badge2 || v == activity.topRightBtn1)
            {
                target = SuggestionFeedBackActivity.class;
            }
            else if (v == activity.badge3 || v == activity.topRightBtn2)
            {
                target = DeclarationActivity.class;
            }
            else if (v == activity.badge4 || v == activity.topRightBtn3)
            {
                target = NearBusinessHall.class;
            }
            else if (v == activity.badge5 || v == activity.topRightBtn4)
            {
                target = SetActivity.class;
            }
            else if (v == activity.badge6 || v == activity.topRightBtn5)
            {
                target = AboutManagerActivity.class;
            }
            if (target != null)
            {
                activity.startActivity(new Intent(activity, target));
            }
        }
    }

    /**
     * 底部标签: 标签 1 为附近营业厅(需定位), 其余切换到对应页面
     */
    static class MainTabClickListener implements View.OnClickListener
    {
        private final MainActivity activity;

        MainTabClickListener(MainActivity activity)
        {
            this.activity = activity;
        }

        @Override
        public void onClick(View v)
        {
            // The index is chosen by identity: layouts 0 to 3 map to their own number, and any
            // other view falls to 4, the tab bound to badgeLayout4.
            int index = v == activity.badgeLayout0 ? 0 : v == activity.badgeLayout1 ? 1
                    : v == activity.badgeLayout2 ? 2 : v == activity.badgeLayout3 ? 3 : 4;
            if (index == 1)
            {
                // Tab 1 goes through showBusinessPage, which checks location status first and may
                // show a dialog instead, leaving mulIndex unchanged.
                activity.showBusinessPage();
                return;
            }
            activity.mulIndex = index;
            activity.updateBadge();
            // The index is used directly as the flipper child, so the flipper's child order must
            // match the tab order.
            activity.badgeViewFlipper.setDisplayedChild(index);
        }
    }

    /** 菜单: 打开设置 */
    static class MainMenuClickListener implements View.OnClickListener
    {
        private final MainActivity activity;

        MainMenuClickListener(MainActivity activity)
        {
            this.activity = activity;
        }

        @Override
        public void onClick(View v)
        {
            activity.startActivity(new Intent(activity, SetActivity.class));
        }
    }

    /** 定位结果: GPS 的显示在 GPS 一栏, 其它的显示在网络定位一栏 */
    static class MainLocationListener implements LocationListener
    {
        private final MainActivity activity;

        MainLocationListener(MainActivity activity)
        {
            this.activity = activity;
        }

        @Override
        public void onLocationChanged(Location location)
        {
            // The target view is chosen by provider name: only GPS fixes go to gpslocation, and
            // every other provider, network included, writes to baidulocation. A fix at 30.5,
            // 114.3 shows as "30.5,114.3".
            activity.isLocationOk = true;
            TextView text = LocationManager.GPS_PROVIDER.equals(location.getProvider()) ? activity.gpslocation
                    : activity.baidulocation;
            text.setText(location.getLatitude() + "," + location.getLongitude());
        }

        /**
         * Status and availability changes are ignored; providers are re-read on the next onStart
         * and onResume.
         */
        @Override
        public void onStatusChanged(String provider, int status, Bundle extras)
        {
        }

        @Override
        public void onProviderEnabled(String provider)
        {
        }

        @Override
        public void onProviderDisabled(String provider)
        {
        }
    }

    /** 退出对话框的确定 */
    static class MainExitDialogListener implements DialogInterface.OnClickListener
    {
        private final MainActivity activity;

        MainExitDialogListener(MainActivity activity)
        {
            this.activity = activity;
        }

        @Override
        public void onClick(DialogInterface dialog, int which)
        {
            activity.finish();
        }
    }

    /** 版本栏: 版本说明 */
    static class VersionClickListener implements View.OnClickListener
    {
        private final MainActivity activity;

        VersionClickListener(MainActivity activity)
        {
            this.activity = activity;
        }

        @Override
        public void onClick(View v)
        {
            activity.startActivity(new Intent(activity, VersionInfoActivity.class));
        }
    }

    /** 注销的回复: 成功后不再显示号码, 重新登录回来时显示账户页 */
    static class LogoutHandler extends SetActivity.LogoutCallback
    {
        LogoutHandler(MainActivity activity)
        {
            super(activity);
        }

        @Override
        public void onSuccess(int what, Object result)
        {
            // The base callback runs first, so isHasLogin reflects its outcome. reLogin is raised
            // and the number cleared only when the user is left logged out.
            super.onSuccess(what, result);
            // The inherited activity is the MainActivity passed to the constructor, so this cast
            // holds.
            MainActivity main = (MainActivity) activity;
            if (!((UIApplication) main.getApplication()).isHasLogin())
            {
                main.reLogin = true;
                main.phoneNumText.setText("手机号码:");
            }
        }
    }

    static class LocationSettingsConfirmListener implements DialogInterface.OnClickListener
    {
        private final MainActivity activity;

        LocationSettingsConfirmListener(MainActivity activity)
        {
            this.activity = activity;
        }

        @Override
        public void onClick(DialogInterface dialog, int which)
        {
            activity.openLocationSettings();
        }
    }

    static class LocationSettingsCancelListener implements DialogInterface.OnClickListener
    {
        LocationSettingsCancelListener(MainActivity activity)
        {
        }

        @Override
        public void onClick(DialogInterface dialog, int which)
        {
            // Only dismisses; no state changes, and the activity reference is not kept.
            dialog.dismiss();
        }
    }

    static class ExitConfirmClickListener implements View.OnClickListener
    {
        private final MainActivity activity;
        private final AlertDialog dialog;

        ExitConfirmClickListener(MainActivity activity, AlertDialog dialog)
        {
            this.activity = activity;
            this.dialog = dialog;
        }

        @Override
        public void onClick(View v)
        {
            // Dismissed before finishing, so the dialog does not outlive the activity's window.
            dialog.dismiss();
            activity.finish();
        }
    }

    static class ExitCancelClickListener implements View.OnClickListener
    {
        private final AlertDialog dialog;

        ExitCancelClickListener(MainActivity activity, AlertDialog dialog)
        {
            this.dialog = dialog;
        }

        @Override
        public void onClick(View v)
        {
            dialog.dismiss();
        }
    }
}
