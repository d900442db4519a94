/*
 * Drives the home gateway status screen, which shows a picture of the device with LEDs for its LAN
 * and VoIP ports, status, Wi-Fi and signal icons, and buttons for diagnosis, reboot and refresh.
 * onCreate wires the views and then starts four independent requests through RequestDao: gateway
 * info, LAN states, VoIP states and online status. Each callback stores its result in a shared
 * field (gateWayInfo, lanStates, voipStates, onlineStatus) and posts a code to ActivityHandler,
 * which does the view work in handleMessage. Because the LED layout depends on the port counts in
 * gateWayInfo, every gateway, LAN or VoIP reply redraws all three parts, so the replies may arrive
 * in any order.
 */
package com.zalvilio.mobilemanager.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.zalvilio.mobilemanager.R;
import com.zalvilio.mobilemanager.SuperActivity;
import com.zalvilio.mobilemanager.business.IRequestParseAdapter;
import com.zalvilio.mobilemanager.business.RequestDao;
import com.zalvilio.mobilemanager.business.RequestParams;
import com.zalvilio.mobilemanager.business.UserInfoLoader;
import com.zalvilio.mobilemanager.model.BrandAccountItem;
import com.zalvilio.mobilemanager.model.GateWayInfo;
import com.zalvilio.mobilemanager.model.LanState;
import com.zalvilio.mobilemanager.model.OnlineStatus;
import com.zalvilio.mobilemanager.model.ResponseResult;
import com.zalvilio.mobilemanager.model.UserInfo;
import com.zalvilio.mobilemanager.util.Constants;
import com.zalvilio.mobilemanager.util.DateUtil;
import com.zalvilio.mobilemanager.util.PreferenceStore;
import com.zalvilio.mobilemanager.util.StringUtil;
import com.google.gson.Gson;
import com.v2.util.ToastUtil;

import java.lang.ref.WeakReference;
import java.util.List;

import org.apache.http.NameValuePair;

import pl.droidsonroids.gif.GifImageView;
import com.zalvilio.mobilemanager.util.Utils;
import com.zalvilio.mobilemanager.business.RequestData;

/**
 * 家庭网关
 * 
 */
@SuppressLint("NewApi")
public class HomeRouterActivity extends SuperActivity {

    /**
     * Passed to setTitle in onCreate before the superclass onCreate runs.
     */
    private static String TITLE = "家庭网关";
    /**
     * Created when the activity is constructed, so it binds to the main thread's looper; every
     * request callback funnels its view updates through it.
     */
    ActivityHandler handler = new ActivityHandler(this);

    /**
     * Static, and holds the activity only through a WeakReference, so pending messages do not keep
     * a closed screen alive; each message code selects one UI update.
     */
    static class ActivityHandler extends Handler {
        WeakReference<HomeRouterActivity> activityRef;

        ActivityHandler(HomeRouterActivity activity) {
            this.activityRef = new WeakReference<HomeRouterActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            // Drops the message once the activity has been collected or is finishing, so no view
            // is touched on a screen that is going away.
            HomeRouterActivity activity = activityRef.get();
            if (activity == null || activity.isFinishing()) {
                return;
            }
            ToastUtil.log("msg " + msg.toString());

            // 网关信息返回
            if (200 == msg.what) {
                // Code 200 carries a fresh GateWayInfo: the spinner from requestGateway is closed,
                // the device view and both LED groups are drawn from it, and the loading gifs are
                // hidden.
                activity.addMoni(4, 402);
                // The progress dialog exists only after showCheckingDialog has run; dismissing it
                // only while showing avoids acting on a dialog that has already closed.
                if (activity.progressDialog != null && activity.progressDialog.isShowing()) {
                    if (activity != null && !activity.isFinishing())
                        activity.progressDialog.dismiss();
                }
                // msg.obj is the same object the callback already stored in gateWayInfo, so the
                // two LED calls below read matching data.
                activity.setGatewayView((GateWayInfo) msg.obj);// 设置 网关视图
                // LED drawing needs the port counts from gateWayInfo, so it is repeated here in
                // case the LAN or VoIP lists arrived before the gateway reply.
                activity.setLanStates(activity.lanStates, activity.gateWayInfo); // 设置 lan灯
                activity.setVoipStates(activity.voipStates, activity.gateWayInfo); // 设置 voip灯

                // Only the gateway reply clears the loading gifs; LAN, VoIP and online-status
                // replies leave them running.
                activity.refreshDelayed();

            } else if (201 == msg.what) {
                // Code 201 means lanStates was just replaced (it may be null). gateWayInfo may
                // still be the empty placeholder from onCreate, in which case setGatewayView and
                // setLanStates return without drawing.
                activity.addMoni(4, 402);
                activity.setLanStates(activity.lanStates, activity.gateWayInfo); // 设置 lan灯
                activity.setGatewayView(activity.gateWayInfo);// 设置 网关视图
                activity.setVoipStates(activity.voipStates, activity.gateWayInfo); // 设置 voip灯
            }
            else if (202 == msg.what) {
                // Code 202 is the VoIP counterpart of 201 and redraws the same three parts from
                // the stored fields.
                activity.addMoni(4, 402);
                activity.setVoipStates(activity.voipStates, activity.gateWayInfo); // 设置 voip灯
                activity.setLanStates(activity.lanStates, activity.gateWayInfo); // 设置 lan灯
                activity.setGatewayView(activity.gateWayInfo);// 设置 网关视图

            }

            // 在线状态返回
            else if (300 == msg.what) {
                // Code 300 may carry null when the online-status reply could not be parsed; that
                // case draws the no-signal icon.
                OnlineStatus o = (OnlineStatus) msg.obj;
                if (o != null) {
                    activity.setLanSignal(o.getOnlineStatus());
                } else {
                    activity.setLanSignal(0);
                }
            }

            else if (500 == msg.what) {
                // Code 500 shows its string in a dialog whose OK button leads to the login screen.
                String s = (String) msg.obj;
                activity.showMessageDialog(s);
            } else if (600 == msg.what) {
                // Code 600 goes straight to login and finishes this screen.
                activity.toLoginActivity();
            }
        }
    }

    ScrollView contentScroll;
    View headerView;

    View titleBackView;

    // 诊断
    Button diagnoseButton;
    // 更多
    Button moreButton;

    // 按钮组
    final static int one = 1;
    /**
     * Values accepted by setButtonGroup: one shows the reboot row, two shows the refresh row.
     */
    final static int two = 2;

    Button rebootButton; // 重启
    Button reconnectButton; // 重连
    /**
     * This field and the two below are rebuilt only when the previous dialog is not showing, so
     * repeated taps do not stack copies.
     */
    AlertDialog checkResultDialog;// 检测结果页面
    AlertDialog deviceInfoDialog;
    AlertDialog noticeDialog;
    /**
     * Read only in showCheckResult: the value "1" reports the network as reachable, and any other
     * value, null included, reports it as not reachable.
     */
    String netFlag = null;
    ProgressDialog progressDialog;

    ImageView statusIcon; // 宽带灯
    ImageView wifiIcon; // wifi灯
    ImageView signalIcon; // 信号灯
    TextView underlinedLink; // 下划线文本
    TextView tipText; // 提示文本
    TextView brandAccountText;
    ImageView deviceImage;
    /**
     * Reassigned by most request methods just before they call hasBrandAccount, which reads this
     * field.
     */
    PreferenceStore session;// 存储用户信息
    View wifiPanel; // wifi视图
    /**
     * Starts as an empty object and is replaced only by a non-null reply, so showLoginInfo can
     * always read it.
     */
    OnlineStatus onlineStatus;
    /**
     * Starts as an empty placeholder and is replaced only by a non-null gateway reply, so the
     * click handler, the dialogs and the LED methods can dereference it without a null check.
     */
    GateWayInfo gateWayInfo;

    static final int VOIP_PORT_2 = 2;
    static final int VOIP_PORT_1 = 1;
    // lan口状态列表
    List<LanState> lanStates;
    // voip口状态列表
    List<LanState> voipStates;
    Button detailButton;
    private final String offlineCode = "0";
    final String yesText = "是";
    final String noText = "否";
    private final String offlineNotice = "当前设备不在线！";
    /**
     * Chooses the text in showRestartResult: 0 selects restart_result_1, and any other value
     * selects restart_result_2.
     */
    int statusCode;

    View lanLed1;
    View lanLed3;
    View lanLed2;
    View lanLed4;
    View voipPort2Led2;
    View voipPort2Led1;
    View voipPort1Led1;
    View netPort2Led2;
    View netPort2Led1;
    View netPort1Led1;

    // 4个载入小gif
    GifImageView loadingGif1;
    GifImageView loadingGif2;
    GifImageView loadingGif3;
    GifImageView loadingGif4;

    Button refreshButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // The title is set before the superclass onCreate runs, which may read it.
        setTitle(TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_homerouter);
        contentScroll = (ScrollView) findViewById(R.id.content_scroll);
        headerView = findViewById(R.id.homerouter_head);

        // The placeholders must exist before any request is sent or any view listener is attached,
        // because the callbacks and click handlers read these fields.
        gateWayInfo = new GateWayInfo();
        onlineStatus = new OnlineStatus();

        // Views must be bound before the requests go out, since a reply can reach the handler as
        // soon as the main thread is free.
        initViews();
        startMoni(402);

        // requestGateway opens the checking spinner; the other three requests run alongside it
        // without one.
        requestGateway();
        requestLanStates();
        requestVoipStates();
        requestOnlineStatus();
        addMoni(2, 202);
        addMoni(4, 401);
    }

    /**
     * Closes any earlier spinner first, so overlapping gateway requests leave at most one spinner
     * on screen.
     */
    private void showCheckingDialog() {
        ToastUtil.log("showProgressDialog");
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        progressDialog = new ProgressDialog(HomeRouterActivity.this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage("检测中，请稍后");
        progressDialog.setIndeterminate(false);
        progressDialog.setCancelable(true);
        // The dialog is not shown on a finishing activity, since its window would belong to a
        // screen that is closing.
        if (!this.isFinishing())
            progressDialog.show();
    }

    /**
     * 设置网关宽带视图 重启 重连
     */
    private void setGatewayView(GateWayInfo gateInfo) {
        ToastUtil.log("return SetView", DateUtil.currentTime());
        // Without a brand account there is nothing to draw, so the button rows, icons and picture
        // keep their earlier state.
        if (gateInfo == null || Utils.isEmpty(gateInfo.getBrandAccount())) {
            return;
        }

        // A successful gateway reply switches to the reboot row (reboot, diagnose, detail);
        // requestGateway shows the refresh row when the reply is null.
        setButtonGroup(one);// 重启 重连

        // 品牌宽带帐号
        String brandAccount = gateInfo.getBrandAccount();
        brandAccountText.setText(getString(R.string.notice_brand) + StringUtil.hiddenNumber(brandAccount));

        // 按网口数和语音口数选择网关图片
        String resName = "homerouter_" + gateInfo.getNetPortNum() + gateInfo.getVoicePortNum();
        // The drawable is looked up by name, from the network-port and voice-port counts; a
        // gateway reporting "4" and "2" resolves "homerouter_42".
        int id = this.getResources().getIdentifier(resName, "drawable", this.getPackageName());
        deviceImage.setImageResource(id);

        ToastUtil.log("return SetView1", DateUtil.currentTime());
        // The broadband icon and the Wi-Fi icon read the same device status, where "0" means
        // online.
        setStatusIcon(gateInfo);

        setWifiView(gateInfo);
        signalIcon.setVisibility(View.VISIBLE);
        ToastUtil.log("return SetView2", DateUtil.currentTime());
        ToastUtil.log("return SetView3", DateUtil.currentTime());
        return;
    }

    /**
     * 设置网关工作指示灯
     */
    private void setStatusIcon(GateWayInfo gateInfo) {
        // Only the exact string "0" counts as online; null, empty or any other code shows the
        // error icon.
        String onlineStatus = gateInfo.getDevOnlineStus();
        // 宽带灯 0-在线
        if (!Utils.isEmpty(onlineStatus) && "0".equals(onlineStatus)) {
            statusIcon.setImageResource(R.drawable.home_icon_info);
        } else {
            statusIcon.setImageResource(R.drawable.home_icon_wrong);
        }
        statusIcon.setVisibility(View.VISIBLE);
    }

    /**
     * 设置wifi开关指示灯
     */
    private void setWifiView(GateWayInfo gateInfo) {
        String onlineStatus = gateInfo.getDevOnlineStus();
        // Only a hasWifi value of "1" shows the Wi-Fi icon; otherwise the icon is removed from the
        // layout with GONE, not just made invisible.
        if (gateInfo != null && !Utils.isEmpty(gateInfo.getHasWifi()) && gateInfo.getHasWifi().equals("1")) {

            ToastUtil.log("gateInfo.getHasWifi()", gateInfo.getHasWifi());
            wifiPanel.setOnClickListener(clickListener);
            // 0-在线
            if (!Utils.isEmpty(onlineStatus) && "0".equals(onlineStatus)) {
                wifiIcon.setVisibility(View.VISIBLE);
                wifiIcon.setImageResource(R.drawable.home_icon_wifi);
            } else {
                wifiIcon.setImageResource(R.drawable.home_icon_wifiwrong);
                wifiIcon.setVisibility(View.VISIBLE);
            }

        } else {// 没有 wifi
            wifiIcon.setVisibility(View.GONE);
        }
    }

    /**
     * 设置lan信号灯
     */
    private void setLanSignal(int value) {
        // Any positive online-status value shows the signal drawable; zero or a negative value
        // shows no-signal, and handleMessage passes 0 when the reply was null.
        if (value > 0) {
            signalIcon.setBackgroundResource(R.drawable.signal);
        } else {
            signalIcon.setBackgroundResource(R.drawable.no_signal);
        }
    }

    /**
     * Routes each reported port to the LED group for the gateway's network-port count; an empty
     * list or an unknown count draws nothing.
     */
    private void setLanStates(List<LanState> states, GateWayInfo o) {
        ToastUtil.log("setLanstateView ");
        // o is never null here, because gateWayInfo is created in onCreate and only ever replaced
        // by a non-null reply.
        String netPortNum = o.getNetPortNum();
        // 给 lan口视图设状态
        if (states == null || states.size() <= 0 || Utils.isEmpty(netPortNum)) {
            return;
        }

        // Port count "4" uses the four lan LEDs, "2" the netport2 pair, and "1" the single
        // netport1 LED; any other count skips every entry.
        for (LanState lanState : states) {
            // 四网口
            if (netPortNum.equals("4")) {
                showNetPort4Lan(lanState);
                continue;
            }
            // 双网口
            if (netPortNum.equals("2")) {
                showNetPort2Lan(lanState);
                continue;
            }
            // 单网口
            if (netPortNum.equals("1")) {
                showNetPort1Lan(lanState);
            }

        }

    }

    /**
     * 四口网关
     */
    private void showNetPort4Lan(LanState lanState) {
        // Only a state of 1 makes an LED visible; any other state leaves the view as it was. A
        // port number outside 1 to 4, for example 5, matches no case.
        switch (lanState.getNum()) {
            case 1:
                if (lanState.getState() == 1) {
                    lanLed1.setVisibility(View.VISIBLE);
                }
                break;

            case 2:
                if (lanState.getState() == 1) {
                    lanLed2.setVisibility(View.VISIBLE);
                }
                break;
            case 3:
                if (lanState.getState() == 1) {
                    lanLed3.setVisibility(View.VISIBLE);
                }
                break;
            case 4:
                if (lanState.getState() == 1) {
                    lanLed4.setVisibility(View.VISIBLE);
                }
                break;
            default:
                break;
        }

    }

    /**
     * @param lanState 2口网关
     */
    private void showNetPort2Lan(LanState lanState) {
        // On a two-port gateway, a LanState with num 3 falls to default, so only ports 1 and 2 can
        // light.
        switch (lanState.getNum()) {
            case 1:
                if (lanState.getState() == 1) {
                    netPort2Led1.setVisibility(View.VISIBLE);
                }
                break;

            case 2:
                if (lanState.getState() == 1) {
                    netPort2Led2.setVisibility(View.VISIBLE);
                }
                break;

            default:
                break;
        }
    }

    /**
     * @param lanState 单口网关
     */
    private void showNetPort1Lan(LanState lanState) {
        // The single-port layout has one LED, so only port 1 with state 1 changes anything.
        switch (lanState.getNum()) {
            case 1:
                if (lanState.getState() == 1) {
                    netPort1Led1.setVisibility(View.VISIBLE);
                }
                break;

            default:
                break;
        }
    }

    /**
     * Same scheme as setLanStates for voice ports. The "2".equals form means a null voice-port
     * count simply draws nothing.
     */
    private void setVoipStates(List<LanState> states, GateWayInfo o) {
        // 给 Voip视图设状态
        String voicePortNum = o.getVoicePortNum();
        // Unlike setLanStates, the port count is not checked before the loop; a missing count just
        // makes every iteration match neither branch.
        if (states == null || states.size() <= 0) {
            return;
        }
        for (LanState lanState : states) {
            if ("2".equals(voicePortNum)) {
                showVoipPort2(lanState);
                continue;
            }
            if ("1".equals(voicePortNum)) {
                showVoipPort1(lanState);
            }

        }
    }

    /**
     * 双口voip 点亮灯
     * 
     * @param lanState
     */
    private void showVoipPort2(LanState lanState) {
        // VOIP_PORT_1 and VOIP_PORT_2 are the only port numbers drawn on a two-port VoIP gateway,
        // and again only state 1 lights them.
        switch (lanState.getNum()) {
            case VOIP_PORT_1:
                if (lanState.getState() == 1) {
                    voipPort2Led1.setVisibility(View.VISIBLE);
                }
                break;

            case VOIP_PORT_2:
                if (lanState.getState() == 1) {
                    voipPort2Led2.setVisibility(View.VISIBLE);
                }
                break;

            default:
                break;
        }

    }

    /**
     * 单口voip 点亮灯
     * 
     * @param lanState
     */
    private void showVoipPort1(LanState lanState) {
        switch (lanState.getNum()) {
            case VOIP_PORT_1:
                if (lanState.getState() == 1) {
                    voipPort1Led1.setVisibility(View.VISIBLE);
                }
                break;

            default:
                break;
        }

    }

    /**
     * One shared listener dispatches on view id; the views registered in initViews whose ids have
     * no case here fall to default and do nothing.
     */
    private final View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.title_back:// 返回
                    finish();
                    break;
                case R.id.diagnose:// 诊断
                    startDiagnosis(true);
                    break;
                case R.id.titlebar_right_btn:// 更多
                    showHelpDialog();
                    break;
                case R.id.status_icon:// 宽带灯点击
                    // The broadband icon opens device details when the device status is "0"
                    // (online) and starts a diagnosis otherwise.
                    if ("0".equals(gateWayInfo.getDevOnlineStus())) {
                        showDeviceInfo();
                    } else {
                        startDiagnosis(true);
                    }
                    break;
                case R.id.signal_icon:// 信号灯点击
                    showLoginInfo();
                    break;
                case R.id.refresh_btn:// 刷新按钮
                    // Refresh re-sends all four requests; each reply redraws its part through the
                    // handler as on first load.
                    requestGateway();
                    requestLanStates();
                    requestVoipStates();
                    requestOnlineStatus();
                    break;
                case R.id.reboot_gatew:// 重启按钮
                    restartGateway();
                    break;
                case R.id.reconnect_gatew:// 重连
                    startDiagnosis(true);
                    break;
                default:
                    break;
            }

        }

    };

    /**
     * 设置按钮组的显隐
     * 
     * @param i 1 为 重启行
     *            2 为 刷新行
     */
    private void setButtonGroup(int i) {
        // The two rows are mutually exclusive: each case shows three buttons and hides the other
        // three, and any other value changes nothing.
        switch (i) {

            case one:
                rebootButton.setVisibility(View.VISIBLE);
                diagnoseButton.setVisibility(View.VISIBLE);
                detailButton.setVisibility(View.VISIBLE);
                reconnectButton.setVisibility(View.GONE);
                moreButton.setVisibility(View.GONE);
                refreshButton.setVisibility(View.GONE);
                break;
            case two:
                refreshButton.setVisibility(View.VISIBLE);
                reconnectButton.setVisibility(View.VISIBLE);
                moreButton.setVisibility(View.VISIBLE);
                rebootButton.setVisibility(View.GONE);
                diagnoseButton.setVisibility(View.GONE);
                detailButton.setVisibility(View.GONE);
                break;
            default:
                break;
        }

    }

    /**
     * Looks up every view and attaches clickListener to the ones that react to taps; it must run
     * before setGatewayView or any LED method, since those dereference these fields.
     */
    private void initViews() {

        titleBackView = findViewById(R.id.title_back);
        titleBackView.setOnClickListener(clickListener);

        // 诊断
        diagnoseButton = (Button) findViewById(R.id.diagnose);
        statusIcon = (ImageView) findViewById(R.id.status_icon);
        // 更多
        moreButton = (Button) findViewById(R.id.titlebar_right_btn);

        diagnoseButton.setOnClickListener(clickListener);
        statusIcon.setOnClickListener(clickListener);
        moreButton.setOnClickListener(clickListener);

        // 详情
        detailButton = (Button) findViewById(R.id.detail);
        detailButton.setOnClickListener(clickListener);

        // 初始化下划线Link
        initLinkText();

        // 品牌宽带帐号
        brandAccountText = (TextView) findViewById(R.id.brandaccout_info);
        // Fills the account line straight from stored user data, so it shows before the gateway
        // reply arrives; setGatewayView later overwrites it with the account from the reply.
        PreferenceStore session = new PreferenceStore(this);
        UserInfo userInfo = UserInfoLoader.load(session);
        BrandAccountItem brandAccount = userInfo.getCurrentBrandAccountItem(session,
                userInfo);
        // A user without a current brand account keeps the layout's default text.
        if (brandAccount != null) {
            String brandAccountStr = StringUtil.hiddenNumber(brandAccount.getBandAccount());
            brandAccountText.setText(getString(R.string.notice_brand) + StringUtil.hiddenNumber(brandAccountStr));
        }
        deviceImage = (ImageView) findViewById(R.id.pic_gatew);

        // wifi指示灯
        wifiIcon = (ImageView) findViewById(R.id.wifi_icon);
        wifiIcon.setOnClickListener(clickListener);

        // 重启 重连

        rebootButton = (Button) findViewById(R.id.reboot_gatew);
        reconnectButton = (Button) findViewById(R.id.reconnect_gatew);

        wifiPanel = findViewById(R.id.wifi_panel);
        rebootButton.setOnClickListener(clickListener);
        reconnectButton.setOnClickListener(clickListener);

        // lan口灯组
        lanLed1 = findViewById(R.id.lan_led1);
        lanLed2 = findViewById(R.id.lan_led2);
        lanLed3 = findViewById(R.id.lan_led3);
        lanLed4 = findViewById(R.id.lan_led4);

        // Voip口灯组

        voipPort2Led1 = findViewById(R.id.voip_port2_led1);
        voipPort2Led2 = findViewById(R.id.voip_port2_led2);

        voipPort1Led1 = findViewById(R.id.voip_port1_led1);

        // 两个网口灯组
        netPort2Led1 = findViewById(R.id.netport2_led1);
        netPort2Led2 = findViewById(R.id.netport2_led2);

        netPort1Led1 = findViewById(R.id.netport1_led1);

        // 信号灯
        signalIcon = (ImageView) findViewById(R.id.signal_icon);
        signalIcon.setOnClickListener(clickListener);

        // 4个载入小gif
        loadingGif1 = (GifImageView) findViewById(R.id.loading_gifview1);
        loadingGif2 = (GifImageView) findViewById(R.id.loading_gifview2);
        loadingGif3 = (GifImageView) findViewById(R.id.loading_gifview3);
        loadingGif4 = (GifImageView) findViewById(R.id.loading_gifview4);

        tipText = (TextView) findViewById(R.id.hit_text);
        refreshButton = (Button) findViewById(R.id.refresh_btn);
        refreshButton.setOnClickListener(clickListener);
    }

    private void initLinkText() {
        // 初始化 下划线Link
        underlinedLink = (TextView) findViewById(R.id.under_lined_link);
        underlinedLink.setOnClickListener(clickListener);

        // setFlags replaces every existing paint flag, so anti-aliasing is turned back on
        // afterwards.
        underlinedLink.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); // 下划线
        underlinedLink.getPaint().setAntiAlias(true);// 抗锯齿

    }

    /**
     * 网关信息刷新后去掉载入动画
     */
    private void refreshDelayed() {

        // post queues the runnable behind the message now being handled, so the gifs disappear
        // after the 200 handling has finished drawing.
        handler.post(
                new Runnable() {

                    @Override
                    public void run() {
                        loadingGif1.setVisibility(View.GONE);
                        loadingGif2.setVisibility(View.GONE);
                        loadingGif3.setVisibility(View.GONE);
                        loadingGif4.setVisibility(View.GONE);
                    }
                });
    }

    /**
     * 显示消息对话框
     * 
     * @param s
     */
    private void showMessageDialog(String s) {
        // Tapping OK goes to the login screen and finishes this activity.
        AlertDialog.Builder builder = new AlertDialog.Builder(this, 3);
        builder.setMessage(s);
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int arg1) {
                toLoginActivity();
            }
        });
        builder.create().show();
    }

    @Override
    public void toLoginActivity() {
        // The superclass opens login; finishing here removes this screen as well, so it does not
        // stay underneath.
        super.toLoginActivity();
        finish();
    }

    /**
     * 请求网关
     */
    private void requestGateway() {
        // The spinner opens even when no request goes out for lack of a brand account; in that
        // case nothing closes it except the user, since it is cancelable.
        showCheckingDialog();

        RequestDao requestDao = new RequestDao(this,
                new IRequestParseAdapter() {

                    @Override
                    public void callback(Message msg) {
                        // A non-null reply is stored before the message is sent, so the handler
                        // and later clicks read the same object.
                        GateWayInfo gateInfo = (GateWayInfo) getModelData(msg);
                        if (gateInfo != null) {
                            gateWayInfo = gateInfo;
                            handler.obtainMessage(200, gateInfo).sendToTarget();
                        } else {
                            // A null reply is handled in the callback itself: the spinner is
                            // closed and the refresh row is shown so the user can try again.
                            if (progressDialog != null && progressDialog.isShowing()) {
                                progressDialog.dismiss();
                            }
                            setButtonGroup(two);
                        }

                    }
                });
        // session must be set before hasBrandAccount, which reads the field rather than taking it
        // as a parameter.
        session = new PreferenceStore(HomeRouterActivity.this);
        UserInfo info = UserInfoLoader.load(session);

        boolean hasBandAccount = hasBrandAccount(info);
        // With no user data the request is skipped silently; with user data but no brand account,
        // hasBrandAccount shows a toast first.
        if (hasBandAccount) {
            List<NameValuePair> list = RequestData.getGateWayParam(info, session);
            requestDao.requestUrlWithDefaultTimeout(
                    Constants.URL_HOMEROUNTER2, list, true, false, 200000);
        }

    }

    /**
     * 请求lan口状态
     */
    private void requestLanStates() {

        RequestDao requestDao = new RequestDao(this,
                new IRequestParseAdapter() {

                    @Override
                    public void callback(Message msg) {
                        // The list is stored even when it is null; setLanStates treats null as
                        // empty.
                        lanStates = (List<LanState>) getModelData(msg);
                        handler.sendEmptyMessage(201);
                    }
                });
        // Rebuilds the session for the same reason as requestGateway: hasBrandAccount reads the
        // field.
        session = new PreferenceStore(this);
        UserInfo info = UserInfoLoader.load(session);
        boolean hasBranAccount = hasBrandAccount(info);
        if (hasBranAccount) {
            List<NameValuePair> list = RequestData.getGateWayParam(info, session);
            requestDao.requestUrlWithDefaultTimeout(
                    Constants.URL_HOMEROUNTER_lan, list, true, false, 200000);
        }
    }

    /**
     * Mirrors requestLanStates for voice ports, storing voipStates and sending code 202.
     */
    private void requestVoipStates() {

        RequestDao requestDao = new RequestDao(this,
                new IRequestParseAdapter() {

                    @Override
                    public void callback(Message msg) {
                        voipStates = (List<LanState>) getModelData(msg);
                        handler.sendEmptyMessage(202);

                    }
                });
        session = new PreferenceStore(this);
        UserInfo info = UserInfoLoader.load(session);
        boolean hasBranAccount = hasBrandAccount(info);
        if (hasBranAccount) {
            List<NameValuePair> list = RequestData.getGateWayParam(info, session);
            requestDao.requestUrlWithDefaultTimeout(
                    Constants.URL_HOMEROUNTER_voip, list, true, false, 200000);
        }
    }

    /**
     * Returns true only when the user data has a current brand account; a null user returns false
     * without a toast.
     */
    private boolean hasBrandAccount(UserInfo info) {
        if (info != null) {
            // Relies on the session field having been assigned by the caller before this runs.
            if (info.getCurrentBrandAccountItem(session, info) != null) {
                return true;
            } else {
                Toast.makeText(this, R.string.has_no_brand_account, Toast.LENGTH_SHORT).show();
            }
        }
        return false;
    }

    /**
     * 显示检测结果
     * 
     * @param result 诊断结果
     */
    public void showCheckResult(ResponseResult result) {
        // Builds the diagnosis result dialog from two yes/no checks: the network flag and the
        // gateway's result code.
        ToastUtil.log("sureToCheck " + result);
        // If the previous result dialog is still showing, this call returns and changes nothing,
        // so a second result is not stacked on top.
        if (checkResultDialog == null || !checkResultDialog.isShowing()) {
            checkResultDialog = null;
            checkResultDialog = new AlertDialog.Builder(this).create();
            View layout = LayoutInflater.from(this).inflate(R.layout.check_result_dialog, null);
            TextView netState = (TextView) layout.findViewById(R.id.net_detect_netstat);
            TextView onlineStatus = (TextView) layout.findViewById(R.id.net_detect_onlinestat);
            TextView resutText = (TextView) layout.findViewById(R.id.net_detect_result);

            final String result1 = "是";
            final String result2 = "是";
            final String result3 = getString(R.string.checkresult_1);
            final String result4 = getString(R.string.checkresult_2);
            final String result5 = getString(R.string.checkresult_3);
            final String result6 = getString(R.string.checkresult_4);

            String netStateStr = "是";
            String onlineStatusStr = "是";
            String resultStr = "";
            // netFlag "1" gives "是" (yes) for the network line; null or any other value gives "否"
            // (no).
            if (netFlag != null && netFlag.equals("1")) {

                netStateStr = result1;
            } else {
                netStateStr = "否";
            }

            // 从网关返回结果
            if (result != null && result.getResult() == 0) {
                // A result code of 0 counts as online. If the stored device status said offline,
                // it is switched to "0" and the device view is redrawn, so the icons match the
                // diagnosis.
                onlineStatusStr = result2;
                String devOnlineStus = gateWayInfo.getDevOnlineStus();
                ToastUtil.info("sureToCheck devOnlineStus " + devOnlineStus);
                // An empty status is left alone; only a non-empty code other than "0" is flipped.
                if (!Utils.isEmpty(devOnlineStus) && !"0".equals(devOnlineStus)) {

                    gateWayInfo.setDevOnlineStus("0");
                    setGatewayView(gateWayInfo);
                }
            } else {
                onlineStatusStr = "否";
            }

            // Both yes gives checkresult_1; network no with online yes gives checkresult_2;
            // network yes with online no gives checkresult_3; both no gives checkresult_4. For
            // example, netFlag "1" with result code 5 gives checkresult_3.
            if (netStateStr.equals(result1) && onlineStatusStr.equals(result2)) {
                resultStr = result3;
            } else if (!netStateStr.equals(result1) && onlineStatusStr.equals(result2)) {
                resultStr = result4;
            } else if (netStateStr.equals(result1) && !onlineStatusStr.equals(result2)) {
                resultStr = result5;
            } else {
                resultStr = result6;
            }
            netState.setText(netStateStr);
            onlineStatus.setText(onlineStatusStr);
            resutText.setText(resultStr);

            TextView okBtn = (TextView) layout.findViewById(R.id.net_detect_ok);
            okBtn.setText(R.string.OK);
            okBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    checkResultDialog.dismiss();
                }
            });

            // The custom layout is set after show(), so it replaces the content AlertDialog
            // installs when first shown; reversing the order would let the default layout win.
            checkResultDialog.show();
            checkResultDialog.getWindow().setContentView(layout);
        } else {
            return;
        }
    }

    /**
     * 设备信息弹框
     */

    public void showDeviceInfo() {
        // Follows the same single-instance rule as showCheckResult, using deviceInfoDialog.
        if (deviceInfoDialog == null || !deviceInfoDialog.isShowing()) {
            deviceInfoDialog = null;
            deviceInfoDialog = new AlertDialog.Builder(this).create();
            View view = LayoutInflater.from(this).inflate(R.layout.alert_device_info, null);

            // 设备SN
            TextView deviceSN = (TextView) view.findViewById(R.id.net_detect_netstat);
            // 厂商型号
            TextView devVendor = (TextView) view.findViewById(R.id.net_detect_onlinestat);
            // 软件版本
            TextView devSoftWareVersion = (TextView) view.findViewById(R.id.net_detect_result);
            // 路由类型
            TextView devRouteType = (TextView) view.findViewById(R.id.alert_device_info_router);

            View view1 = view.findViewById(R.id.alert_device_info_sip);
            View view2 = view.findViewById(R.id.alert_device_info_smac);
            View view3 = view.findViewById(R.id.alert_device_info_slastuptime);

            // The shared alert_device_info layout also holds the login rows (IP, MAC, last time);
            // they are hidden here and the device rows are shown instead.
            view1.setVisibility(View.GONE);
            view2.setVisibility(View.GONE);
            view3.setVisibility(View.GONE);

            deviceSN.setText(gateWayInfo.getDevSN());
            devVendor.setText(gateWayInfo.getDevVendor() + " " + gateWayInfo.getDevModel());
            devSoftWareVersion.setText(gateWayInfo.getDevSoftwareversion());
            devRouteType.setText(gateWayInfo.getIsRouteDesc());

            TextView okBtn = (TextView) view.findViewById(R.id.net_detect_ok);
            okBtn.setText(R.string.OK);
            okBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    deviceInfoDialog.dismiss();

                }

            });

            deviceInfoDialog.show();
            deviceInfoDialog.getWindow().setContentView(view);
            // The counter call runs only when the dialog was actually built and shown.
            addMoni(4, 403);
        } else {
            return;
        }
    }

    // 开始网络诊断。
    private void startDiagnosis(boolean firsttime) {

        // Sends the diagnosis request; the parsed ResponseResult, which may be null, goes to
        // showCheckResult, which treats null as offline.
        startMoni(404);
        startMoni(413);
        RequestDao dao = new RequestDao(HomeRouterActivity.this,
                new IRequestParseAdapter() {

                    @Override
                    public void callback(Message msg) {
                        ToastUtil.log("result网关重连 " + getResponData(msg));
                        ResponseResult response = (ResponseResult) getModelData(msg);
                        showCheckResult(response);
                    }
                });

        session = new PreferenceStore(HomeRouterActivity.this);
        // Unlike the status requests, this one does not check for a brand account first.
        List<NameValuePair> list = RequestParams.buildWithType(UserInfoLoader.load(session), session, "Device");

        dao.requestUrlWithDefaultTimeout(Constants.URL_GATEWAYDIAGNOSIS, list, true, false, 80000);

    }

    /**
     * 重启家庭网关提示框
     */

    public void showRebootDialog() {
        // Asks for confirmation before a reboot: OK closes the dialog and then calls
        // restartGateway, while cancel only closes it.
        final AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        View layout = LayoutInflater.from(this).inflate(R.layout.alert_dialog, null);
        ((TextView) layout.findViewById(R.id.alert_dialog_title)).setText("网关重启");
        ((TextView) layout.findViewById(R.id.alert_dialog_message)).setText(R.string.reboot_alter_dialog_message);
        TextView posBtn = (TextView) layout.findViewById(R.id.net_detect_ok);
        posBtn.setText(R.string.OK);
        TextView negBtn = (TextView) layout.findViewById(R.id.alert_dialog_cancel);
        // The dialog is closed before the request starts, so the restart result dialog does not
        // open on top of it.
        posBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                restartGateway();

            }

        });
        negBtn.setText(R.string.cancel);
        negBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });

        // Same show-then-setContentView order as the other custom dialogs.
        alertDialog.show();
        alertDialog.getWindow().setContentView(layout);
    }

    /**
     * 重启网关 请求
     */
    final void restartGateway() {
        // Sends the restart request and passes the raw response text to showRestartResult, which
        // parses it itself.
        startMoni(406);
        RequestDao dao = new RequestDao(HomeRouterActivity.this,
                new IRequestParseAdapter() {

                    @Override
                    public void callback(Message msg) {
                        String result = getResponData(msg);
                        ToastUtil.log("result网关重启 " + result);
                        showRestartResult(result);

                    }
                });

        // Like startDiagnosis, builds parameters with the "Device" type and no brand-account
        // check.
        session = new PreferenceStore(HomeRouterActivity.this);
        List<NameValuePair> list = RequestParams.buildWithType(UserInfoLoader.load(session), session, "Device");
        dao.requestUrlWithDefaultTimeout(Constants.URL_GATEWAYRESTART, list, true, false, 80000);
    }

    // 网关重启结果弹框

    public void showRestartResult(String responseStr) {
        // The message depends only on statusCode: 0 shows restart_result_1, any other value shows
        // restart_result_2. The parsed response does not change the text.
        final AlertDialog mAlertDialog = new AlertDialog.Builder(this).create();

        View layout = LayoutInflater.from(this).inflate(R.layout.restart_gatway_dialog, null);
        TextView alert_dialog_message = (TextView) layout.findViewById(R.id.net_detect_result);

        final String onlyFirst = getString(R.string.restart_result_1);
        String text = getString(R.string.restart_result_2);
        Gson g = new Gson();

        final String result1 = "是";

        String resultStr = result1;
        // Gson parses the raw response into a ResponseResult; the result is only tested, and
        // nothing else reads it.
        ResponseResult response = g.fromJson(responseStr, ResponseResult.class);

        if (response != null && response.getResult() != 0) {
            // 重启返回结果不影响显示的文案
        }
        // statusCode 为 0 时显示文案1，否则显示文案2
        if (resultStr.equals(result1) && statusCode == 0) {
            // resultStr always equals result1 here, so the choice rests on statusCode alone.
            text = onlyFirst;
        }
        alert_dialog_message.setText(text);
        TextView posBtn = (TextView) layout.findViewById(R.id.net_detect_ok);
        posBtn.setText(R.string.OK);
        posBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mAlertDialog.dismiss();
            }
        });
        mAlertDialog.show();
        mAlertDialog.getWindow().setContentView(layout);
    }

    /**
     * 请求家庭网关在线状态
     */
    private void requestOnlineStatus() {

        // The online-status callback always sends code 300, with a null payload when parsing
        // failed, so the signal icon always gets a value.
        RequestDao requestDao = new RequestDao(this,
                new IRequestParseAdapter() {

                    @Override
                    public void callback(Message msg) {
                        OnlineStatus status = (OnlineStatus) getModelData(msg);
                        if (status != null) {
                            onlineStatus = status;
                        }
                        // onlineStatus keeps its previous value when the reply is null, but the
                        // message still carries null, so the icon shows no-signal.
                        handler.obtainMessage(300, status).sendToTarget();

                    }
                });

        // Reuses a session built by an earlier request if there is one, and skips the
        // brand-account check that the other status requests make.
        if (session == null) {
            session = new PreferenceStore(this);
        }
        UserInfo info = UserInfoLoader.load(session);
        // The parameters come from whatever user data is stored, even when the user has no brand
        // account.
        List<NameValuePair> list = RequestData.getGateWayParam(info, session);
        requestDao.requestUrlWithDefaultTimeout(
                Constants.URL_ONLINESTATUS, list, false, false, 0);
    }

    /**
     * 显示提示
     */
    public void showNotice(String info) {
        // Shows a one-button notice built from the shared alert_dialog layout; a call made while a
        // notice is still showing returns without replacing its text.
        if (noticeDialog == null || !noticeDialog.isShowing()) {
            noticeDialog = null;
            noticeDialog = new AlertDialog.Builder(this).create();

            View view = LayoutInflater.from(this).inflate(R.layout.alert_dialog, null);
            View layout = view.findViewById(R.id.alert_dialog_dualreboot_detect);
            TextView title = (TextView) view.findViewById(R.id.alert_dialog_title);
            title.setText("提示：");
            // 详细信息内容
            TextView message = (TextView) view.findViewById(R.id.alert_dialog_message);
            message.setText(info);
            TextView okBtn = (TextView) view.findViewById(R.id.net_detect_ok);
            okBtn.setText(R.string.OK);
            TextView netretest = (TextView) view.findViewById(R.id.alert_dialog_cancel);
            // Hiding the dual-reboot block and the cancel button leaves OK as the only control.
            layout.setVisibility(View.GONE);
            netretest.setVisibility(View.GONE);

            okBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    noticeDialog.dismiss();
                }

            });
            noticeDialog.show();
            noticeDialog.getWindow().setContentView(view);
        } else {
            return;
        }
    }

    /**
     * 登陆信息 弹框
     */
    public void showLoginInfo() {
        // Built fresh on every tap, so repeated taps can stack dialogs, unlike the guarded dialogs
        // above.
        final AlertDialog loginInfoDialog = new AlertDialog.Builder(this).create();
        View view = LayoutInflater.from(this).inflate(R.layout.alert_device_info, null);

        View view1 = view.findViewById(R.id.alert_device_info_ssn);
        View view2 = view.findViewById(R.id.alert_device_info_suappliers);
        View view3 = view.findViewById(R.id.alert_device_info_sversion);
        View view4 = view.findViewById(R.id.alert_device_info_srouter);

        // Reuses the device-info layout but hides the SN, vendor, version and router rows, leaving
        // IP, MAC and last login.
        view1.setVisibility(View.GONE);
        view2.setVisibility(View.GONE);
        view3.setVisibility(View.GONE);
        view4.setVisibility(View.GONE);

        // ip
        TextView ip = (TextView) view.findViewById(R.id.alert_device_info_dwidth);
        // Mac
        TextView wMac = (TextView) view.findViewById(R.id.alert_device_info_dmac);

        // 上次登录时间
        TextView toTime = (TextView) view.findViewById(R.id.alert_device_info_dlastuptime);

        // Empty or missing values show "未知" (unknown) instead of a blank field.
        String getframeip = gateWayInfo.getFrameip();
        ip.setText(Utils.isEmpty(getframeip) ? "未知" : getframeip);

        String getmac = gateWayInfo.getDevMac();
        wMac.setText(Utils.isEmpty(getmac) ? "未知" : getmac);

        // onlineStatus is never null, but its login time comes from the last non-null reply, or
        // the empty placeholder before any reply.
        toTime.setText(DateUtil.formatTime(onlineStatus.getLoginTime()));


        TextView okBtn = (TextView) view.findViewById(R.id.net_detect_ok);
        okBtn.setText(R.string.OK);
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                loginInfoDialog.dismiss();
            }

        });

        loginInfoDialog.show();
        loginInfoDialog.getWindow().setContentView(view);
    }

    // 帮助信息内嵌框
    public void showHelpDialog() {

        // A plain Dialog with a custom theme instead of AlertDialog, so setContentView can be
        // called before show(); the left button only closes it.
        final Dialog dialog = new Dialog(this, R.style.Theme_Dialog_Custom);
        View view = View.inflate(this, R.layout.alert_dialog_wifi_detect_result, null);
        dialog.setContentView(view);
        View leftBtn = view.findViewById(R.id.btn_left);
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        };

        leftBtn.setOnClickListener(listener);
        dialog.show();
    }

    /**
     * Clears animations on every animated view before closing, then records the exit and hands
     * over to the normal finish.
     */
    @Override
    public void finish() {

        // 去除所有动画
        runOnUiThread(new Runnable() {
            public void run() {
                titleBackView.clearAnimation();
                statusIcon.clearAnimation();
                wifiIcon.clearAnimation();
                signalIcon.clearAnimation();
                deviceImage.clearAnimation();

                loadingGif1.clearAnimation();
                loadingGif2.clearAnimation();
                loadingGif3.clearAnimation();
                loadingGif4.clearAnimation();
            }
        });
        // Runs after the runnable is queued, but that runnable may run only after super.finish has
        // been called.
        addMoni(4, 411);
        super.finish();
    }
}
