/*
 * Shows the feedback form and the list of earlier feedback with its replies. On create, the list
 * is requested and filled by SuggestionLoadCallback, which posts the parsed list through a Handler
 * as message 1. The handler stores the list and refreshes FeedbackAdapter. Tapping submit calls
 * presenter.confirm(); submitSuggestion is reached only through onSubmit, the FlowBalanceCallback
 * method, when the helper calls back. After a successful submit, SubmitCallback clears the text
 * and requests the list again.
 */
package com.zalvilio.mobilemanager.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.zalvilio.mobilemanager.R;
import com.zalvilio.mobilemanager.SuperActivity;
import com.zalvilio.mobilemanager.business.ConfirmHelper;
import com.zalvilio.mobilemanager.business.FlowBalanceCallback;
import com.zalvilio.mobilemanager.business.RequestDao;
import com.zalvilio.mobilemanager.business.RequestParams;
import com.zalvilio.mobilemanager.business.ResponseData;
import com.zalvilio.mobilemanager.business.ResponseListener;
import com.zalvilio.mobilemanager.business.UserInfoLoader;
import com.zalvilio.mobilemanager.model.Suggestion;
import com.zalvilio.mobilemanager.model.SuggestionDetail;
import com.zalvilio.mobilemanager.model.UserInfo;
import com.zalvilio.mobilemanager.util.Constants;
import com.zalvilio.mobilemanager.util.MethodUtil;
import com.zalvilio.mobilemanager.util.PreferenceStore;
import com.v2.util.DeviceInfo;

import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONObject;

/**
 * 意见反馈activity
 * 
 */
public class SuggestionFeedBackActivity extends SuperActivity implements
		FlowBalanceCallback {

	/**
	 * Built with this activity as both its context and its callback; refreshData goes through it
	 * to reach onSubmit.
	 */
	private ConfirmHelper presenter;
	
	PreferenceStore prefs = null;

	/**
	 * 意见反馈的内容文本框
	 */
	EditText suggestionInput = null;
	/**
	 * 电子邮箱地址
	 */
	EditText emailInput = null;
	/**
	 * 手机号码
	 */
	EditText phoneInput = null;
	/**
	 * 反馈信息的提交按钮
	 */
	private Button submitButton = null;
	/**
	 * 标题栏
	 */
	private TextView historyView = null;
	// adapter
	FeedbackAdapter adapter;
	// 意见反馈回复列表
	List<Suggestion> suggestions;
	// 三个意见类型buttton
	private RadioButton typeOption1, typeOption2, typeOption3;
	/**
	 * Shared by the submit button and the title view; SubmitClickListener treats every view that
	 * is not the submit button as back.
	 */
	private final View.OnClickListener clickListener = new SubmitClickListener(this);

	// 列表
	private ListView suggestionList;

	/**
	 * Created during construction of the activity, so it is bound to that thread's looper.
	 * handleMessage therefore runs there, even when a reply comes from the thread pool.
	 */
	@SuppressLint("HandlerLeak")
	Handler handler = new SuggestionHandler(this);

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The title is set before super.onCreate runs.
		setTitle("意见反馈");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedback);
		presenter = new ConfirmHelper(this, this);

		initViews();
		loadSuggestions();
		// Called after initViews and loadSuggestions, so the request is already on its way when
		// this runs.
		addMoni(18, 1803);
	}

	/**
	 * 布局初始化。 涉及到的控件都在这里初始化。
	 * **/
	private void initViews() {
		prefs = new PreferenceStore(SuggestionFeedBackActivity.this);
		suggestionInput = (EditText) findViewById(R.id.feedback_content);
		emailInput = (EditText) findViewById(R.id.feedback_email);
		phoneInput = (EditText) findViewById(R.id.feedback_phone_num);
		submitButton = (Button) findViewById(R.id.common_btn);
		historyView = (TextView) findViewById(R.id.title_name_tv);

		submitButton.setOnClickListener(clickListener);
		historyView.setOnClickListener(clickListener);
		Log.i("initWedgets:", "initWedgets:");
		typeOption1 = (RadioButton) findViewById(R.id.feedback_radio_tousu);
		typeOption2 = (RadioButton) findViewById(R.id.feedback_radio_jianyi);
		typeOption3 = (RadioButton) findViewById(R.id.feedback_radio_qita);

		// 显示意见反馈回复列表
		adapter = new FeedbackAdapter();
		suggestionList = (ListView) findViewById(R.id.feadback_list);
		suggestionList.setAdapter(adapter);
	}

	/***
	 * 意见反馈请求，获取意见反馈回复列表
	 */
	final void loadSuggestions() {
		// Loads the feedback history. The request runs on a thread pool, with 30000 passed as its
		// last argument.
		RequestDao reqDao = new RequestDao(this, new SuggestionLoadCallback(
				this));
		PreferenceStore util = new PreferenceStore(this);
		String url = Constants.URL_SUGGTION_GET;
		// The account and user come from the prefs field set in initViews, so initViews must run
		// first.
		String account = prefs.getString("account", new String[] { "" });
		UserInfo user = UserInfoLoader.load(prefs);
		List<NameValuePair> postParams = RequestParams
				.buildSuggestionListParams(account, util, user);
		Log.i("ddd", "RequestData.postSuggest");
		reqDao.requestUrlOnThreadPool(url, postParams, false, false, 30000);
		Log.i("ddd", "reqDao.requestData");
	}

	/**
	 * 提交建议。
	 * **/
	final void submitSuggestion() {
		String content = suggestionInput.getText().toString();
		Log.i("editText_suggestion:", "editText_suggestion");
		String email = emailInput.getText().toString();
		String phone = phoneInput.getText().toString();
		Log.i("editText_email:", "editText_email");
		String account = prefs.getString("account", new String[] { "" });
		Log.i("mUtil:", "mUtil");
		// Checks run in order: content, then phone, then account. The first failure shows its
		// toast and nothing is sent.
		if (!MethodUtil.judgeStringIsNotNull(content)) {
			MethodUtil.showToast(this, "反馈意见不能为空");
			return;
		}
		// The phone number must pass DeviceInfo.isMobileNumber; the email is sent as typed, with no
		// check.
		if (!DeviceInfo.isMobileNumber(phone)) {
			MethodUtil.showToast(this, "请填写有效手机号码");
			return;
		}
		if (!MethodUtil.judgeStringIsNotNull(account)) {
			MethodUtil.showToast(this, "请登录后再操作");
			return;
		}
		Log.i("mUtil:", account);
		// Runs only when every check has passed, just before the request is built.
		startMoni(1901);
		RequestDao reqDao = new RequestDao(this, new SubmitCallback(this));
		
		PreferenceStore util = new PreferenceStore(this);
		UserInfo user = UserInfoLoader.load(prefs);
		// The type defaults to "1". Option 3 gives "3" and option 2 gives "2"; option 1 or nothing
		// checked leaves "1". For example, if only option 2 is checked, "2" is sent.
		String kind = "1";
		if (typeOption3.isChecked()) {
			kind = "3";
		} else if (typeOption2.isChecked()) {
			kind = "2";
		}
		// The OS value is "V" followed by the system_name string resource.
		String os = "V" + this.getString(R.string.system_name);
		List<NameValuePair> postParams = RequestParams
				.buildSuggestionParams(content, email, account, kind, os, util,
						user, phone);
		Log.i("ddd", "RequestData.postSuggest");
		reqDao.requestUrl(Constants.URL_SUGGTION_POST, postParams, true, false);
		Log.i("ddd", "reqDao.requestData");
	}

	/**
	 * 意见反馈回复列表
	 */
	public class FeedbackAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// A null or empty list gives 0 rows, so getView is never asked for a position before a
			// list has arrived.
			if (suggestions == null || suggestions.size() <= 0) {
				return 0;
			} else {
				return suggestions.size();
			}
		}

		@Override
		public Object getItem(int position) {
			// Returns the position itself, not the Suggestion. Callers must index into suggestions
			// to get the item.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressLint("NewApi")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// Standard holder reuse: new rows are inflated and tagged with a ViewHolder, and
			// recycled rows return it from getTag.
			if (convertView == null) {
				LayoutInflater inflater = LayoutInflater
						.from(SuggestionFeedBackActivity.this);
				convertView = inflater.inflate(R.layout.feedback_list_item,
						parent, false);
				holder = new ViewHolder();
				holder.dateView = (TextView) convertView
						.findViewById(R.id.feedback_list_date);
				holder.contentView = (TextView) convertView
						.findViewById(R.id.feedback_list_item_content);
				holder.detailContainer = (LinearLayout) convertView
						.findViewById(R.id.feedback_replay);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			Suggestion selectedSuggestion = suggestions.get(position);
			holder.dateView.setText(selectedSuggestion.getRegisterDate());
			holder.contentView.setText(selectedSuggestion.getSuggestion());
			List<SuggestionDetail> suggestionDetails = selectedSuggestion
					.getDetails();
			SuggestionFeedBackActivity activity = SuggestionFeedBackActivity.this;
			// Rows are recycled, so the reply container is emptied before filling. Without that, a
			// row would keep replies from the suggestion it showed before.
			if (suggestionDetails != null && suggestionDetails.size() > 0) {
				holder.detailContainer.removeAllViews();
				for (SuggestionDetail detail : suggestionDetails) {
					TextView detailView = new TextView(activity);
					detailView.setBackgroundResource(R.drawable.bg_mobile_balance);
					detailView.setText(detail.getSuggest());
					detailView.setPadding(20, 10, 10, 10);
					detailView.setGravity(Gravity.CENTER);
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.WRAP_CONTENT,
							LinearLayout.LayoutParams.WRAP_CONTENT);
					// Each reply sits 20 below the view above it inside the container.
					params.setMargins(0, 20, 0, 0);
					detailView.setLayoutParams(params);
					holder.detailContainer.addView(detailView);
				}
			} else {
				holder.detailContainer.removeAllViews();
			}

			return convertView;
		}

	}

	/**
	 * Holds the three views of one list row so they are found once per inflated row.
	 */
	public final class ViewHolder {
		public TextView dateView;
		public TextView contentView;
		public LinearLayout detailContainer;
	}

	/**
	 * The only caller of submitSuggestion in this class.
	 */
	@Override
	public void onSubmit() {
		submitSuggestion();
	}

	/**
	 * Named refreshData, but it starts the submit flow by asking the helper to confirm.
	 */
	public void refreshData() {
		presenter.confirm();
	}

	/**
	 * 提交按钮: 确认后提交; 标题栏: 返回
	 */
	static class SubmitClickListener implements View.OnClickListener {
		private final SuggestionFeedBackActivity activity;

		SubmitClickListener(SuggestionFeedBackActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			if (v == activity.submitButton) {
				activity.refreshData();
			} else {
				activity.finish();
			}
		}
	}

	/**
	 * what 1: 显示意见反馈及回复列表
	 */
	static class SuggestionHandler extends Handler {
		private final SuggestionFeedBackActivity activity;

		SuggestionHandler(SuggestionFeedBackActivity activity) {
			this.activity = activity;
		}

		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				// Replaces the whole list reference; notifyDataSetChanged must follow so the
				// adapter redraws with the new count.
				activity.suggestions = (List<Suggestion>) msg.obj;
				activity.adapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * 意见反馈列表的回复, 交给 handler 显示
	 */
	static class SuggestionLoadCallback extends ResponseListener {
		private final SuggestionFeedBackActivity activity;

		SuggestionLoadCallback(SuggestionFeedBackActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onSuccess(int what, Object result) {
			// Non-JSON replies, or replies whose status check fails, are dropped without any
			// message to the user.
			if (result instanceof JSONObject && ResponseData.responseStatus((JSONObject) result)) {
				activity.handler.obtainMessage(1, activity.parseObjectMe(result.toString(), Suggestion.class)).sendToTarget();
			}
		}
	}

	/**
	 * 提交的回复: 成功时清空输入并重新载入列表
	 */
	static class SubmitCallback extends ResponseListener {
		private final SuggestionFeedBackActivity activity;

		SubmitCallback(SuggestionFeedBackActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onSuccess(int what, Object result) {
			if (activity.replySucceeded(result)) {
				MethodUtil.showToast(activity, "提交成功，感谢您的反馈");
				// Only the content field is cleared; email and phone keep their values for the
				// next submit.
				activity.suggestionInput.setText("");
				activity.loadSuggestions();
			}
		}
	}
}
