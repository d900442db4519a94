/*
 * Runs a broadband check made of server-side items, one item after another, and scores the result.
 * onCreate loads userInfoT, builds the views and adapter, then GetOnekeyItem fetches the item list
 * into onekeyCheckItemsForm and adds a pending row to listdata for each item. oneKeyCheck resets
 * the counters, rebuilds the rows through CheckHandler messages, and calls OnekeyCheckClick for
 * item 0. Each reply with a name is posted as a SetDataChange message; the handler updates that
 * row, then requests the next item, so only one item request is in flight at a time.
 * BindListItem(OnekeyCheckItemsForm) counts finished and failed items in total, finishCount and
 * errorCount and sets the final score, image and buttons.
 */
package com.zalvilio.mobilemanager.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.zalvilio.mobilemanager.R;
import com.zalvilio.mobilemanager.SuperActivity;
import com.zalvilio.mobilemanager.business.IRequestCallback;
import com.zalvilio.mobilemanager.business.RequestDao;
import com.zalvilio.mobilemanager.business.UserInfoLoader;
import com.zalvilio.mobilemanager.model.BrandAccountItem;
import com.zalvilio.mobilemanager.model.OnekeyCheckItem;
import com.zalvilio.mobilemanager.model.OnekeyCheckItemsForm;
import com.zalvilio.mobilemanager.model.UserInfo;
import com.zalvilio.mobilemanager.util.Constants;
import com.zalvilio.mobilemanager.util.HandlerUtils;
import com.zalvilio.mobilemanager.util.PreferenceStore;
import com.zalvilio.mobilemanager.util.StringUtil;
import com.zalvilio.peace.mobilemanager.ui.AutoDebugActivity;
import com.v2.fragment.help.MenuViewFactory;

import java.lang.ref.WeakReference;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;

import pl.droidsonroids.gif.GifImageView;
import com.zalvilio.mobilemanager.business.RequestData;

public class OneKeyDetectorActivity extends SuperActivity {
    private static String title = "宽带体检";

    View headerBack;
    Button btnAutocheck;
    TextView score;
    ListView listView;
    TextView welcome;
    View btnAutoTroubleshooting;
    String item1 = "name";
    String item2 = "checkinfo";
    private final View.OnClickListener mOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.header_back:
                    OneKeyDetectorActivity.this.finish();
                    break;
                case R.id.item_autocheck:
                    oneKeyCheck();
                    break;
                case R.id.item_autocheck_troubleshooting:
                    // btnAutocheck is hidden only after a run scores below 100. In that case this
                    // click restores it and starts a fresh run; otherwise it opens
                    // AutoDebugActivity.
                    if (btnAutocheck.getVisibility() == View.GONE) {
                        btnAutoTroubleshooting.setVisibility(View.GONE);
                        btnAutocheck.setVisibility(View.VISIBLE);
                        btnAutocheck.setText(R.string.btn_autocheck_rerun);
                        OnekeyCheckClick(onekeyCheckItemsForm.get(0).getCode(), 0);
                        listdata.clear();
                        init();
                        Integer i = 0;
                        HandlerUtils.sendMessage(handler, OnekeyCHECK_Bind_SetDataReady, onekeyCheckItemsForm);
                        HandlerUtils.sendMessage(handler, OnekeyCHECK_Bind_Set_Not_Check, null);
                    } else {
                        Intent it = new Intent(OneKeyDetectorActivity.this, AutoDebugActivity.class);
                        startActivity(it);
                    }
                    break;
                default:
                    break;
            }
        }
    };


    /**
     * Holds the activity through a WeakReference and drops messages once the activity is gone or
     * finishing.
     */
    static class CheckHandler extends Handler {
        WeakReference<OneKeyDetectorActivity> activityRef;

        CheckHandler(OneKeyDetectorActivity activity) {
            activityRef = new WeakReference<OneKeyDetectorActivity>(activity);
        }

        @SuppressLint("NewApi")
        @Override
        public void handleMessage(android.os.Message msg) {
            final OneKeyDetectorActivity activity = activityRef.get();
            if (activity != null) {
                if (!activity.isFinishing()) {
                    switch (msg.what) {
                        case OnekeyCHECK_Bind_SetDataReady:
                            List<OnekeyCheckItemsForm> obj = (List<OnekeyCheckItemsForm>) msg.obj;
                            // Appends a pending row for every item in the list.
                            if (obj != null && obj.size() > 0) {
                                activity.BindListItem(obj);
                            }
                            break;
                        case OnekeyCHECK_Bind_SetDataChange:
                            // Show this result, then start the next check item
                            OnekeyCheckItemsForm objForm = (OnekeyCheckItemsForm) msg.obj;
                            activity.BindListItem(objForm);
                            int nindex = objForm.getNum();
                            // Example with 3 items: a result for index 1 starts index 2. A result
                            // for index 2 fails the test (2 < 2), so the chain ends with
                            // addMoni(10, 1001).
                            if (nindex < activity.onekeyCheckItemsForm.size() - 1) {
                                String code = activity.onekeyCheckItemsForm.get(nindex + 1).getCode();
                                activity.OnekeyCheckClick(code, nindex + 1);
                            } else {
                            	activity.addMoni(10,1001);
                            }
                            break;
                        case OnekeyCHECK_Bind_Set_Not_Check:
                            // Every row's status text becomes "in progress" before the first
                            // result arrives.
                            for (int i = 0; i < activity.listdata.size(); i++) {
                                activity.listdata.get(i).setName("检测中");
                            }
                            activity.myadapter.notifyDataSetChanged();
                            break;
                        case OnekeyCHECKRebangding:
                            if (msg.obj != null) {
                                // msg.obj carries a drawable resource id, which is read back
                                // through its string form.
                                int drawableResource = Integer.valueOf(msg.obj.toString());
                                Drawable drawable = activity.getResources().getDrawable(drawableResource);
                                activity.gif1.setBackground(drawable);
                            }
                            break;
                    }
                }
            }
        }
    }

    CheckHandler handler = new CheckHandler(this);

    private void initUIElements() {
        headerBack = findViewById(R.id.header_back);
        headerBack.setOnClickListener(mOnClickListener);
        btnAutocheck = (Button) findViewById(R.id.item_autocheck);
        btnAutocheck.setOnClickListener(mOnClickListener);
        score = (TextView) findViewById(R.id.check_score);
        listView = (ListView) findViewById(R.id.check_list);
        welcome = (TextView) findViewById(R.id.autocheck_welcome);

        String brandAccount = null;

        // userInfoT must already be loaded, which onCreate does before calling this method.
        if (userInfoT != null) {
            BrandAccountItem brandAccountItem = userInfoT.getCurrentBrandAccountItem(mUtil, userInfoT);
            if (brandAccountItem != null) {
                brandAccount = brandAccountItem.getBandAccount();
            }

        }

        if (brandAccount != null && !brandAccount.equals("")) {
            // The account number is masked before it is shown in the greeting.
            brandAccount = StringUtil.hiddenNumber(brandAccount);
        }

        String areaName = MenuViewFactory.getAreaName(this,
                userInfoT.getAreaCode());
        welcome.setText(String.format("%s%s用户您好，欢迎使用！", areaName, brandAccount));

        btnAutoTroubleshooting = findViewById(R.id.item_autocheck_troubleshooting);

        btnAutoTroubleshooting.setOnClickListener(mOnClickListener);
        // The adapter must exist before GetOnekeyItem binds rows, because BindListItem calls
        // notifyDataSetChanged on it.
        myadapter = new ItemAdapter();

        listView.setAdapter(myadapter);
    }

    GifImageView gif1;

    public void addDetectingView(int id) {
        gif1 = (GifImageView) findViewById(R.id.item_autocheck_detecting);
        gif1.setBackgroundResource(id);
        gif1.setVisibility(View.VISIBLE);
    }

    /**
     * 0 and 8 are the values of View.VISIBLE and View.GONE, so the score shows while loading and
     * is hidden afterwards.
     */
    void isShowLoading(boolean isShow) {
        if (isShow) {
            addDetectingView(R.drawable.detecting);
            displayScore(0);
        } else {
            displayScore(8);
        }
    }

    void displayScore(int visibility) {
        score.setVisibility(visibility);
    }


    final void oneKeyCheck() {
        // Does nothing until GetOnekeyItem has stored a non-empty item list.
        if (onekeyCheckItemsForm == null || onekeyCheckItemsForm.isEmpty()) {
            return;
        }
        btnAutocheck.setText("体检中...");
        btnAutocheck.setEnabled(false);
        listdata.clear();
        isShowLoading(true);
        init();
        Integer i = 0;
        HandlerUtils.sendMessage(handler, OnekeyCHECK_Bind_SetDataReady, onekeyCheckItemsForm);
        HandlerUtils.sendMessage(handler, OnekeyCHECK_Bind_Set_Not_Check, null);
        OnekeyCheckClick(onekeyCheckItemsForm.get(0).getCode(), 0);

    }

    /**
     * total starts as the item count and both counters start at zero, so the percentages begin
     * from 0.
     */
    private void init() {
        total = 0;
        finishCount = 0;
        errorCount = 0;
        if (onekeyCheckItemsForm != null && onekeyCheckItemsForm.size() > 0) {
            total = onekeyCheckItemsForm.size();
        }
        score.setText("0%");

    }

    private void GetOnekeyItem() {
        IRequestCallback callback = new IRequestCallback() {

            @Override
            public void onEnd() {

            }

            @Override
            public void onSuccess(int statusCode, String message, String data) {
                if (statusCode == Constants.Status.SUCCESS) {
                    // A null list on success changes nothing and leaves the screen open. A
                    // non-success status toasts and closes the screen.
                    List<OnekeyCheckItemsForm> list = parseObjectMe(message, OnekeyCheckItemsForm.class);

                    if (list != null) {
                        onekeyCheckItems = (OnekeyCheckItem) parseObject(message, OnekeyCheckItem.class);
                        onekeyCheckItemsForm = list;
                        BindListItem(list);

                        return;
                    }
                } else {
                    myToastShort(message);
                    finish();
                }

            }

            @Override
            public void onError(int statusCode, Throwable error) {
                defaultExceptionHandle();
                finish();
            }

            @Override
            public void onBegin() {

            }
        };

        RequestDao dao = new RequestDao(this, callback);
        if (mUtil == null) {
            mUtil = new PreferenceStore(this);
        }
        userInfoT = UserInfoLoader.load(mUtil);
        List<NameValuePair> params = RequestData.getGateWayParam(userInfoT, mUtil);
        // With no current account and an empty brand list, the screen closes with a toast.
        // Otherwise isLogin decides, and the screen closes when it returns false. The request is
        // only sent when both checks pass.
        if (userInfoT.getCurrentBrandAccountItem(mUtil, userInfoT) == null && userInfoT != null && userInfoT.getBrandList() != null && userInfoT.getBrandList().size() < 1) {
            myToastShort(getString(R.string.unopen_brand_account));
            finish();
        } else if (!isLogin(userInfoT)) {
            finish();
        } else {

            dao.requestUrlWithDefaultTimeout(Constants.URL_ONE_KEY_CHECK_ITEM, params, true, false, 30000);
        }
    }

    /**
     * Requires a non-null userInfo whose current account has a non-null band account, and toasts
     * when that account is missing.
     */
    private boolean isLogin(UserInfo userInfo) {
        boolean result = false;
        if (userInfo != null) {
            BrandAccountItem brandAccountItem = userInfo.getCurrentBrandAccountItem(mUtil, userInfo);

            if (brandAccountItem != null && brandAccountItem.getBandAccount() != null) {
                result = true;
            } else {
                myToastShort(getString(R.string.unopen_brand_account));
            }
        }
        return result;
    }


    /**
     * stop is the item code, and nIndex is the row that receives the result. Only a parsed result
     * with a name posts a message and so continues the chain; an error reply ends the run.
     */
    private void OnekeyCheckClick(final String stop, final Integer nIndex) {
        if (nIndex == 0) {
            // startMoni runs only for the first item of a run.
            startMoni(1001);
        }
        IRequestCallback callback = new IRequestCallback() {

            @Override
            public void onEnd() {
            }

            @Override
            public void onSuccess(int statusCode, String message, String data) {

                if (statusCode == Constants.Status.SUCCESS) {
                    OnekeyCheckItemsForm onekeyCheckItemsForm3 = (OnekeyCheckItemsForm) parseObject(message,
                            OnekeyCheckItemsForm.class);

                    // A success without a parsed name, or a status other than SUCCESS or ERROR,
                    // posts nothing. In that case the chain stops and the check button stays
                    // disabled.
                    if (onekeyCheckItemsForm3 != null && onekeyCheckItemsForm3.getName() != null) {
                        onekeyCheckItemsForm3.setNum(nIndex);
                        HandlerUtils.sendMessage(OneKeyDetectorActivity.this.handler, OnekeyCHECK_Bind_SetDataChange, onekeyCheckItemsForm3);
                        return;
                    }
                } else if (statusCode == Constants.Status.ERROR) {
                    myToastShort(message);
                    isShowLoading(false);
                    btnAutocheck.setText("重新体检");
                    btnAutocheck.setEnabled(true);
                    return;
                }
            }

            @Override
            public void onError(int statusCode, Throwable error) {
                defaultExceptionHandle();
                isShowLoading(false);
                btnAutocheck.setText("重新体检");
                btnAutocheck.setEnabled(true);
            }

            @Override
            public void onBegin() {

            }
        };

        RequestDao dao = new RequestDao(this, callback);
        if (mUtil == null) {
            mUtil = new PreferenceStore(this);
        }
        if (userInfoT == null) {
            userInfoT = UserInfoLoader.load(mUtil);
        }

        List<NameValuePair> params = RequestData.getOnekeyCheckParam(userInfoT, onekeyCheckItems, stop,
                mUtil);

        dao.requestUrlWithDefaultTimeout(Constants.URL_ONE_KEY_CHECK, params, false, false, 90000);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTitle(title);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_one_key_detector);

        mUtil = new PreferenceStore(this);
        userInfoT = UserInfoLoader.load(mUtil);

        initUIElements();

        GetOnekeyItem();

        addMoni(6, 603);
    }

    @Override
    public void finish() {
        addMoni(6, 608);
        super.finish();
    }


    List<OnekeyCheckItemsForm> onekeyCheckItemsForm;
    ItemAdapter myadapter;

    PreferenceStore mUtil;
    UserInfo userInfoT;
    int total;
    int finishCount;
    int errorCount;
    OnekeyCheckItem onekeyCheckItems;


    /**
     * Message codes handled by CheckHandler.
     */
    static final int OnekeyCHECK_Bind_SetDataChange = 201;
    static final int OnekeyCHECK_Bind_SetDataReady = 200;
    static final int OnekeyCHECK_Bind_Set_Not_Check = 202;
    static final int OnekeyCHECKRebangding = 300;

    List<OnekeyCheckItemsForm> listdatafrom = null;
    /**
     * Rows shown by ItemAdapter. The code field holds the item's name and the name field holds the
     * status or result text.
     */
    List<OnekeyCheckItemsForm> listdata = new ArrayList();


    /**
     * Appends rows without clearing the list, which is why oneKeyCheck clears listdata before
     * posting SetDataReady.
     */
    private void BindListItem(List<OnekeyCheckItemsForm> onekeyCheckItemsForm2) {
        for (OnekeyCheckItemsForm onekeyCheckItem1 : onekeyCheckItemsForm2) {
            OnekeyCheckItemsForm onekeyCheckItem = new OnekeyCheckItemsForm();
            onekeyCheckItem.setCode(onekeyCheckItem1.getName());
            onekeyCheckItem.setName("待检测");
            listdata.add(onekeyCheckItem);
        }
        listdatafrom = listdata;
        if (listdata.size() > 0) {
            total = listdata.size();
        }

        myadapter.notifyDataSetChanged();

    }

    @SuppressLint("NewApi")
    private void BindListItem(OnekeyCheckItemsForm onekeyCheckItem1) {

        if (onekeyCheckItem1 != null) {


            int ntstNindex = onekeyCheckItem1.getNum();
            // getNum() is the row index that OnekeyCheckClick stored on the result.
            OnekeyCheckItemsForm onekeyCheckItem = listdata.get(ntstNindex);
            onekeyCheckItem.setName(onekeyCheckItem1.getName());
            if (listdata != null && listdata.size() > 0) {
                listdata.set(ntstNindex, onekeyCheckItem);
            }
            myadapter.notifyDataSetChanged();

            if (total > 0) {
                String code = onekeyCheckItem1.getCode();

                // These result codes count as failed checks
                if (code.equals("-1") || code.equals("-100")
                        || code.equals("-301")) {
                    errorCount++;
                }

                finishCount++;
                int percent = 0;
                // Integer percent of the items that did not fail. Example: total 4 and finishCount
                // 4 with errorCount 1 gives 3 * 100 / 4 = 75.
                percent = ((finishCount - errorCount) * 100 / total);


                if (finishCount == total) {

                    isShowLoading(false);

                    if (percent == 100) {

                        HandlerUtils.sendMessage(handler, OnekeyCHECKRebangding, R.drawable.say_you_rock);

                    } else {
                        // 60 to 99 shows seek_help and 59 or below shows need_recover. Both hide
                        // the check button and show troubleshooting, while 100 leaves the buttons
                        // unchanged.
                        if (percent > 59) {
                            btnAutoTroubleshooting.setVisibility(View.VISIBLE);
                            btnAutocheck.setVisibility(View.GONE);
                            HandlerUtils.sendMessage(handler, OnekeyCHECKRebangding, R.drawable.seek_help);

                        } else {

                            HandlerUtils.sendMessage(handler, OnekeyCHECKRebangding, R.drawable.need_recover);
                            btnAutoTroubleshooting.setVisibility(View.VISIBLE);
                            btnAutocheck.setVisibility(View.GONE);
                        }
                    }
                    score.setText(new StringBuilder(String.valueOf(percent)).append("分").toString());
                    displayScore(0);
                    btnAutocheck.setText("重新体检");
                    btnAutocheck.setEnabled(true);
                } else {
                    // Progress during a run counts every finished item, including failures, and
                    // uses the default DecimalFormat rounding. Example: 2 of 3 is 66.67, shown as
                    // "67%".
                    double dd = (double) finishCount / (double) total * 100;
                    DecimalFormat formater = new DecimalFormat("###");
                    score.setText(new StringBuilder(String.valueOf(formater.format(dd))).append("%").toString());
                }

            }
        }
    }


    public class ItemAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return listdata.size();
        }

        @Override
        public Object getItem(int arg0) {
            // Returns the position rather than the row object.
            return arg0;
        }

        @Override
        public long getItemId(int arg0) {
            return arg0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup arg2) {
            LayoutInflater inflater = LayoutInflater.from(OneKeyDetectorActivity.this);
            View view = convertView;

            // Reuses convertView when one is given, so every field is set again below.
            if (view == null) {
                view = inflater.inflate(R.layout.autocheck_result_item, arg2, false);
            }

            OnekeyCheckItemsForm checkItem = listdata.get(position);
            TextView tv = (TextView) view.findViewById(R.id.item_code);
            tv.setTextColor(Color.DKGRAY);
            TextView resultTv = (TextView) view.findViewById(R.id.item_result);
            tv.setText(checkItem.getCode());
            String name = checkItem.getName();
            resultTv.setText(name);

            // "Normal" is shown in green and "abnormal" or "error" in red. A null or empty name
            // leaves the text color as it was.
            if (name != null && !name.equals("")) {
                if (name.equals("正常")) {
                    resultTv.setTextColor(Color.GREEN);
                } else if (name.equals("异常") || name.equals("出错")) {
                    resultTv.setTextColor(Color.RED);
                } else {
                    resultTv.setTextColor(Color.BLACK);
                }
            }

            return view;
        }

    }
}
