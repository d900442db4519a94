/*
 * Shows parental-control status for the selected bound account and lets the parent switch, add,
 * edit or review control modes. In onCreate, the selected account's status decides whether
 * loadFamilyControl runs. Its ControlRequestCallback parses the reply into a FamilyControlInfo and
 * posts it to handler as message 1, and applyFamilyControl then fills the header views, replaces
 * modelList and refreshes ModelAdapter. Tapping an unchecked mode row opens a confirmation dialog
 * whose confirm button calls loadSelectData, and a successful switch reply reloads through
 * loadFamilyControl. The add, edit and history pages all start with request code 100, and
 * onActivityResult reloads when they report success.
 */
package com.zalvilio.mobilemanager.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.zalvilio.mobilemanager.R;
import com.zalvilio.mobilemanager.SuperActivity;
import com.zalvilio.mobilemanager.business.RequestDao;
import com.zalvilio.mobilemanager.business.RequestParams;
import com.zalvilio.mobilemanager.business.ResponseListener;
import com.zalvilio.mobilemanager.business.UserInfoLoader;
import com.zalvilio.mobilemanager.model.BrandAccountItem;
import com.zalvilio.mobilemanager.model.ControlModeItem;
import com.zalvilio.mobilemanager.model.FamilyControlInfo;
import com.zalvilio.mobilemanager.model.UserInfo;
import com.zalvilio.mobilemanager.util.Constants;
import com.zalvilio.mobilemanager.util.PreferenceStore;
import com.zalvilio.mobilemanager.util.StringUtil;
import com.zalvilio.mobilemanager.view.NoScrollListView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import com.zalvilio.mobilemanager.util.Utils;
import com.zalvilio.mobilemanager.business.RequestData;

public class ParentsControlActivity extends SuperActivity {

    private static String title = "家长控制";
    ImageView onlineStatusImage;
    UserInfo userInfo;

    TextView loginTimeText;
    private TextView currentModeText;
    private NoScrollListView modelListView;
    ModelAdapter modelAdapter;
    List<ControlModeItem> modelList;
    TextView funcDestText;
    TextView brandAccountText;
    TextView onlineStatusText;
    TextView onlineTimeText;
    int pendingCount;
    private PreferenceStore localStore;
    boolean loaded;
    View switchModeView;
    /**
     * Bound account of the selected child, refreshed by loadFamilyControl and loadSelectData
     * before each request; loadSelectData treats an empty value as no child selected.
     */
    private String bandAccount;
    private View historyButton;
    private View addButton;
    /**
     * Distinct mode names from the last loaded list, sent to the add page as arrModelname. It
     * stays null until a non-empty list arrives and keeps its old contents if a later list is
     * empty.
     */
    private ArrayList<String> modelNames;
    String textB = "";
    String textC = "";
    String textD = "";
    String textE = "";
    String textF = "";
    /**
     * Position of the checked radio button within its group, written by ModeCheckedChangeListener.
     */
    private int currentModeIndex = 0;
    /**
     * The two account status values that let onCreate load data; they are compared by exact string
     * equality.
     */
    final String statusInUse = "在用";
    final String statusReserved = "预先";
    /**
     * Text from the last FamilyControlInfo; when non-empty it replaces the default question in the
     * switch dialog.
     */
    private String tips = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTitle(title);
        super.onCreate(savedInstanceState);
        localStore = new PreferenceStore(ParentsControlActivity.this);
        userInfo = UserInfoLoader.load(localStore);
        setContentView(R.layout.parentscontrol_activity);
        // Data is only loaded when the current account is in use or reserved
        final boolean loadData;
        // A null result means no child is selected, so nothing is requested and the screen keeps
        // its layout defaults.
        BrandAccountItem currentBrandAccount = userInfo
                .getCurrentBrandAccountItem(localStore, userInfo);
        if (currentBrandAccount != null) {
            String mystaus = currentBrandAccount.getStatus();
            if (Utils.isEmpty(mystaus)) {
                loadData = false;
            } else if ((mystaus.equals(statusInUse) || mystaus
                    .equals(statusReserved))) {
                loadData = true;
            } else {
                // Any other non-empty status prompts the parent through sureToPips with the
                // please_relate_main text.
                sureToPips(getString(R.string.please_relate_main), true);
                loadData = false;
            }
        } else {
            loadData = false;
        }
        // The list and adapter must exist before initViews binds the adapter to the list view;
        // getCount treats a null list as empty.
        modelList = new ArrayList<ControlModeItem>();
        modelAdapter = new ModelAdapter();
        initViews();

        // The request is sent only after the views are bound, because the reply writes into them.
        if (loadData) {
            loadFamilyControl();
        }
    }

    private void initViews() {

        switchModeView = findViewById(R.id.ll_switch_mode);
        funcDestText = (TextView) findViewById(R.id.func_dest);
        brandAccountText = (TextView) findViewById(R.id.user_individual);
        onlineStatusText = (TextView) findViewById(R.id.family_is_online);
        loginTimeText = (TextView) findViewById(R.id.tv_login_time);
        onlineTimeText = (TextView) findViewById(R.id.tv_online_time);
        currentModeText = (TextView) findViewById(R.id.currentControlMode);

        onlineStatusImage = (ImageView) findViewById(R.id.img1);
        modelListView = (NoScrollListView) findViewById(R.id.mlv_model_list);
        modelListView.setAdapter(modelAdapter);

        funcDestText.setFocusable(true);
        funcDestText.setFocusableInTouchMode(true);
        funcDestText.requestFocus();

        // All three clickable views share clickListener, which tells them apart by comparing the
        // view it receives against these fields.
        switchModeView.setOnClickListener(clickListener);
        historyButton = findViewById(R.id.ll_history);
        historyButton.setOnClickListener(clickListener);
        addButton = findViewById(R.id.func_add);
        addButton.setOnClickListener(clickListener);
    }

    /**
     * Caches a row's subviews on the row's tag, so getView looks them up once per inflated row
     * instead of on every bind.
     */
    static class ModelViewHolder {
        public View modelRow;
        public View divider;
        public View deleteView;
        public TextView nameText;
        public TextView weekText;
        public TextView timeText;
        public ImageView selectImage;
    }

    /**
     * Draws one row per entry of modelList, reading the field directly so a replaced list shows
     * after notifyDataSetChanged; getItem and getItemId both return the position itself.
     */
    class ModelAdapter extends BaseAdapter {

        private ModelAdapter() {
        }

        @Override
        public int getCount() {
            return modelList != null ? modelList.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final LayoutInflater inflater = LayoutInflater
                    .from(ParentsControlActivity.this);
            final ControlModeItem item = modelList.get(position);
            // A new holder is created on each call but is swapped for the tagged one when the row
            // is recycled.
            ModelViewHolder holder = new ModelViewHolder();
            if (convertView == null) {
                convertView = inflater.inflate(
                        R.layout.parentscontrol_model_item, parent, false);
                holder.modelRow = convertView.findViewById(R.id.rl_model);
                holder.nameText = (TextView) convertView
                        .findViewById(R.id.model_item_model);
                holder.weekText = (TextView) convertView
                        .findViewById(R.id.model_item_week);
                holder.timeText = (TextView) convertView
                        .findViewById(R.id.model_item_time);
                holder.divider = convertView.findViewById(R.id.view_model_viidel);
                holder.selectImage = (ImageView) convertView
                        .findViewById(R.id.model_img_model);
                holder.deleteView = convertView
                        .findViewById(R.id.model_model_delete_view);
                convertView.setTag(holder);
            } else {
                holder = (ModelViewHolder) convertView.getTag();
            }

            // Only the row named as the unrestricted default mode hides its divider; every other
            // row, including one with an empty name, shows it.
            if (!Utils.isEmpty(item.getModelName())
                    && item.getModelName().equals("默认模式（不限制）")) {
                holder.divider.setVisibility(View.GONE);
            } else {
                holder.divider.setVisibility(View.VISIBLE);
            }
            // isChecked equal to 1 marks the active mode; binding that row also rewrites the
            // current-mode header, which keeps its previous text if no row is checked.
            if (item.getIsChecked() == 1) {
                holder.selectImage
                        .setBackgroundResource(R.drawable.parentscontrol_model_selected);
                currentModeText.setText("当前模式：" + item.getModelName());
            } else {
                holder.selectImage
                        .setBackgroundResource(R.drawable.parentscontrol_model_unselected);
            }
            if (item != null && !Utils.isEmpty(item.getModelName())) {
                holder.nameText.setText("  " + item.getModelName());
            } else {
                holder.nameText.setText("");
            }
            // Example: weekParam "1;3;0" becomes "一,三,日", so the row reads 重复：周一,三,日.
            holder.weekText.setText("重复：周" + convertWeekDays(item.getWeekParam()));
            holder.timeText.setText(item.getTimeParam());
            // Listeners are rebuilt on every bind so a recycled row acts on the item it now shows,
            // not the one it was inflated for.
            holder.deleteView.setOnClickListener(new ModelDeleteClickListener(this, item));
            holder.modelRow.setOnClickListener(new ModelEditClickListener(this, item));
            return convertView;
        }
    }

    /**
     * History, add and edit pages share request code 100, so onActivityResult treats them alike.
     */
    final void openHistory() {
        Intent intent = new Intent();
        intent.setClass(ParentsControlActivity.this,
                ParentsControlHistory.class);
        startActivityForResult(intent, 100);
    }

    final void openAddPage() {
        Intent intent = new Intent();
        intent.setClass(ParentsControlActivity.this, ParentsControlAdd.class);
        // modelNames is still null here if no non-empty mode list has been loaded yet.
        intent.putExtra("arrModelname", modelNames);
        startActivityForResult(intent, 100);
    }

    /**
     * Sends the select-mode request for modelName on the thread pool; SelectRequestCallback
     * reloads the screen when the reply succeeds. With no selected child or an empty bound account
     * it shows the choose-child toast and closes the activity, whether or not the user has bound
     * accounts.
     */
    final void loadSelectData(String modelName) {
        RequestDao requestDao = new RequestDao(ParentsControlActivity.this,
                new SelectRequestCallback(ParentsControlActivity.this));
        // The stored user is read again here, so the request uses the selection as saved now
        // rather than as it was in onCreate.
        localStore = new PreferenceStore(ParentsControlActivity.this);
        UserInfo user = UserInfoLoader.load(localStore);
        BrandAccountItem currentBrandAccount = user.getCurrentBrandAccountItem(
                localStore, user);
        if (currentBrandAccount == null) {
            if (user != null && user.getBrandList().size() > 0) {
                Toast.makeText(ParentsControlActivity.this,
                        R.string.please_choose_you_child, Toast.LENGTH_SHORT)
                        .show();
                finish();
            } else {
                Toast.makeText(ParentsControlActivity.this,
                        R.string.please_choose_you_child, Toast.LENGTH_SHORT)
                        .show();
                finish();
            }
        } else {
            bandAccount = currentBrandAccount.getBandAccount();
            if (!"".equals(bandAccount)) {
                List<NameValuePair> params = RequestParams.buildFamilySelectParams(
                        user, bandAccount, modelName);
                requestDao.requestUrlOnThreadPool(Constants.URL_FAMILYSELECT,
                        params, true, false, 0);
            } else {
                Toast.makeText(ParentsControlActivity.this,
                        R.string.please_choose_you_child, Toast.LENGTH_SHORT)
                        .show();
                finish();
            }
        }
    }

    /**
     * Fetches the family-control info for the selected bound account with a 30-second timeout
     * (1000 * 30 ms). With no selection, a user who has bound accounts gets a toast and the screen
     * closes; otherwise hasBrandAccount shows its toast and no request is sent.
     */
    final void loadFamilyControl() {
        RequestDao requestDao = new RequestDao(ParentsControlActivity.this,
                new ControlRequestCallback(this));
        localStore = new PreferenceStore(ParentsControlActivity.this);
        UserInfo user = UserInfoLoader.load(localStore);
        BrandAccountItem currentBrandAccount = user
                .getCurrentBrandAccountItem(localStore, user);
        if (currentBrandAccount == null) {
            if (user != null && user.getBrandList().size() > 0) {
                Toast.makeText(ParentsControlActivity.this,
                        R.string.please_choose_you_child, Toast.LENGTH_SHORT)
                        .show();
                finish();
                return;
            }
        }

        // Left unchanged when nothing is selected; hasBrandAccount then stops the method before
        // the value is used.
        if (currentBrandAccount != null) {
            bandAccount = currentBrandAccount.getBandAccount();
        }

        if (!hasBrandAccount(user)) {
            return;
        }
        List<NameValuePair> params = RequestData.getParentsControlParam(user, bandAccount);
        requestDao.requestUrlWithDefaultTimeout(Constants.URL_FAMILYCTRL,
                params, true, false, 1000 * 30);
    }

    /**
     * Repeats the selection lookup: false without a message for a null user, false with the
     * choose-child toast when no account is selected, true otherwise.
     */
    private boolean hasBrandAccount(UserInfo user) {
        if (user != null) {
            BrandAccountItem currBrandAccount = user
                    .getCurrentBrandAccountItem(localStore, user);
            if (currBrandAccount == null) {
                myToastShort(getString(R.string.please_choose_you_child));
                return false;
            } else {
                return true;
            }
        }
        return false;
    }

    /**
     * Runs from ParentsControlHandler. A null info is ignored, and a brand status of "2" shows the
     * no-authorisation dialog and leaves every view untouched.
     */
    private void applyFamilyControl(FamilyControlInfo info) {
        if (info != null) {
            String brandStatus = info.getBrandStus();
            if (!Utils.isEmpty(brandStatus) && brandStatus.equals("2")) {
                sureToPips(getString(R.string.dialog_no_auth_text), true);
                return;
            }
            funcDestText.setText(info.getFuncDest());
            // The account is shown through StringUtil.hiddenNumber rather than as received.
            String brandAccount = StringUtil.hiddenNumber(info.getBrandAccount());
            brandAccountText.setText(brandAccount);

            // Only 1 (online) and -1 (offline) change the status views; any other value leaves
            // them as they were.
            int onlineStatusMode = info.getOnlineStatus();// -1:离线，1:在线
            if (onlineStatusMode == 1) {
                onlineStatusText.setText("在线");
                onlineStatusImage.setImageResource(R.drawable.g_control_onlin_status);

            } else if (onlineStatusMode == -1) {
                onlineStatusText.setText("离线");
                onlineStatusImage.setImageResource(R.drawable.g_control_outline_status);

            }
            loginTimeText.setText(info.getLoginTime());
            onlineTimeText.setText(info.getOnlineTime() + "小时");
            // The adapter reads this field directly, so swapping the reference and calling
            // notifyDataSetChanged is enough to redraw; a null list shows no rows.
            modelList = info.getSetModels();
            tips = info.getTips();
            collectModelNames(modelList);
            modelAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Builds a fresh de-duplicated name list in list order, for example names A, B, A give [A, B].
     * A null or empty list leaves the previous modelNames in place.
     */
    void collectModelNames(List<ControlModeItem> modelList) {

        if (modelList != null && modelList.size() > 0) {
            modelNames = new ArrayList<String>();
            for (ControlModeItem item : modelList) {
                if (!modelNames.contains(item.getModelName())) {
                    modelNames.add(item.getModelName());
                }
            }
        }
    }

    /**
     * Field initialisers run when the activity is constructed, before onCreate, so these listeners
     * and the handler exist by the time initViews registers them.
     */
    private final View.OnClickListener clickListener = new ModeSwitchClickListener(this);

    private RadioGroup.OnCheckedChangeListener modeCheckedListener = new ModeCheckedChangeListener(this);

    /**
     * A Handler built with no looper argument binds to the constructing thread's looper, so
     * applyFamilyControl runs there whichever thread delivers the reply.
     */
    Handler handler = new ParentsControlHandler(this);

    /**
     * Asks before switching to private_model: confirm dismisses the dialog and calls
     * loadSelectData, cancel only dismisses, and touches outside the dialog do not close it.
     */
    public void showSwitchDialog(String private_model) {
        final AlertDialog dialog = new AlertDialog.Builder(ParentsControlActivity.this).create();

        View dialogView = LayoutInflater.from(ParentsControlActivity.this)
                .inflate(R.layout.dialog_confirmation, null);
        TextView title = (TextView) dialogView.findViewById(R.id.dialog_title);
        title.setText("提示");
        TextView tv = (TextView) dialogView.findViewById(R.id.dialog_content);
        if (!Utils.isEmpty(tips)) {
            tv.setText(tips);
        } else {
            tv.setText("您确认切换使用该模式？");
        }
        TextView btfinish = (TextView) dialogView.findViewById(R.id.wtf_btnfinish);
        btfinish.setText(R.string.dialog_finish);
        TextView btcancel = (TextView) dialogView.findViewById(R.id.wtf_btncancel);
        btcancel.setText(R.string.cancel);
        btfinish.setOnClickListener(new SwitchDialogConfirmListener(this, dialog, private_model));
        btcancel.setOnClickListener(new SwitchDialogCancelListener(this, dialog));
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        Window window = dialog.getWindow();
        // The layout is set after show() because AlertDialog installs its own content when first
        // shown, which would replace a view set earlier.
        window.setContentView(dialogView);
    }

    // Turns week codes such as "1;3" into Chinese weekday names ("一,三")
    private String convertWeekDays(String weekParam) {
        // Digits are replaced one at a time and only 0 to 6 are mapped, so any other character
        // passes through unchanged.
        if (weekParam != null) {
            weekParam = weekParam.replace(";", ",");
            weekParam = weekParam.replace("0", "日");
            weekParam = weekParam.replace("1", "一");
            weekParam = weekParam.replace("2", "二");
            weekParam = weekParam.replace("3", "三");
            weekParam = weekParam.replace("4", "四");
            weekParam = weekParam.replace("5", "五");
            weekParam = weekParam.replace("6", "六");
        }
        return weekParam;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The result code is ignored. A reload happens only when the returned intent carries
        // success (the add page saved or deleted a mode); a missing intent leaves the screen as it is.
        if (requestCode == 100) {
            Log.i("reload", "requestCode==100");
            if (data != null) {
                // getBooleanExtra defaults to false, so a result without the success extra maps to
                // 0 and falls through the switch with no reload.
                int action = data.getBooleanExtra("success", false) ? 1 : 0;
                Log.i("reload", "action = " + action);
                switch (action) {

                    case 1:
                        loadFamilyControl();
                        Log.i("reload", "loaddata");
                        break;
                }
            }

        }

    }

    /** 模式行的编辑按钮: 打开该模式的编辑页面(可修改或删除) */
    class ModelDeleteClickListener implements View.OnClickListener {
        private final ControlModeItem item;

        ModelDeleteClickListener(ModelAdapter adapter, ControlModeItem item) {
            this.item = item;
        }

        @Override
        public void onClick(View v) {
            // Pre-fills the add page with this mode's code, type, name, week and time values; its
            // result returns under request code 100 like the add and history pages.
            Intent intent = new Intent(ParentsControlActivity.this, ParentsControlAdd.class);
            intent.putExtra("code", item.getCode());
            intent.putExtra("modelType", item.getModelType());
            intent.putExtra("modelName", item.getModelName());
            intent.putExtra("weekParam", item.getWeekParam());
            intent.putExtra("timeParam", item.getTimeParam());
            startActivityForResult(intent, 100);
        }
    }

    /** 点击未选中的模式行: 确认后切换到该模式 */
    class ModelEditClickListener implements View.OnClickListener {
        private final ControlModeItem item;

        ModelEditClickListener(ModelAdapter adapter, ControlModeItem item) {
            this.item = item;
        }

        @Override
        public void onClick(View v) {
            // Tapping the row that is already active does nothing.
            if (item.getIsChecked() != 1) {
                showSwitchDialog(item.getModelName());
            }
        }
    }

    /** 切换模式的回复: 成功后重新载入 */
    static class SelectRequestCallback extends ResponseListener {
        private final ParentsControlActivity activity;

        SelectRequestCallback(ParentsControlActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onSuccess(int what, Object result) {
            // Only a reply that replySucceeded accepts shows the toast and triggers the reload.
            if (activity.replySucceeded(result)) {
                activity.myToastShort("模式切换成功");
                activity.loadFamilyControl();
            }
        }
    }

    /** 家长控制信息的回复, 交给 handler 显示 */
    static class ControlRequestCallback extends ResponseListener {
        private final ParentsControlActivity activity;

        ControlRequestCallback(ParentsControlActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onSuccess(int what, Object result) {
            if (activity.replySucceeded(result)) {
                // parseObject turns the reply text into a FamilyControlInfo; sending it as message
                // 1 moves the view updates onto the handler's thread.
                activity.handler.obtainMessage(1, activity.parseObject(result.toString(), FamilyControlInfo.class)).sendToTarget();
            }
        }
    }

    /** 模式栏展开或收起模式列表; 历史记录与新增模式 */
    static class ModeSwitchClickListener implements View.OnClickListener {
        private final ParentsControlActivity activity;

        ModeSwitchClickListener(ParentsControlActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            if (v == activity.switchModeView) {
                // Toggles the mode list between visible and gone on each tap of the mode bar.
                boolean shown = activity.modelListView.getVisibility() == View.VISIBLE;
                activity.modelListView.setVisibility(shown ? View.GONE : View.VISIBLE);
            } else if (v == activity.historyButton) {
                activity.openHistory();
            } else if (v == activity.addButton) {
                activity.openAddPage();
            }
        }
    }

    /** 记下选中的模式序号 */
    static class ModeCheckedChangeListener implements RadioGroup.OnCheckedChangeListener {
        private final ParentsControlActivity activity;

        ModeCheckedChangeListener(ParentsControlActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            // indexOfChild gives the checked button's position among the group's children, not its
            // view id.
            activity.currentModeIndex = group.indexOfChild(group.findViewById(checkedId));
        }
    }

    /** what 1: 显示家长控制信息 */
    static class ParentsControlHandler extends Handler {
        private final ParentsControlActivity activity;

        ParentsControlHandler(ParentsControlActivity activity) {
            this.activity = activity;
        }

        @Override
        public void handleMessage(Message msg) {
            // Any other message code is ignored.
            if (msg.what == 1) {
                activity.applyFamilyControl((FamilyControlInfo) msg.obj);
            }
        }
    }

    static class SwitchDialogConfirmListener implements View.OnClickListener {
        private final ParentsControlActivity activity;
        private final AlertDialog dialog;
        private final String modelName;

        SwitchDialogConfirmListener(ParentsControlActivity activity, AlertDialog dialog, String modelName) {
            this.activity = activity;
            this.dialog = dialog;
            this.modelName = modelName;
        }

        @Override
        public void onClick(View v) {
            // The dialog is dismissed first, so if loadSelectData closes the activity no dialog is
            // left showing.
            dialog.dismiss();
            activity.loadSelectData(modelName);
        }
    }

    static class SwitchDialogCancelListener implements View.OnClickListener {
        private final AlertDialog dialog;

        SwitchDialogCancelListener(ParentsControlActivity activity, AlertDialog dialog) {
            this.dialog = dialog;
        }

        @Override
        public void onClick(View v) {
            dialog.dismiss();
        }
    }
}
