package com.v2.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.zalvilio.mobilemanager.R;
import com.zalvilio.mobilemanager.business.RequestDao;
import com.zalvilio.mobilemanager.business.RequestParams;
import com.zalvilio.mobilemanager.model.BrandAccount;
import com.zalvilio.mobilemanager.util.PreferenceStore;
import com.google.gson.Gson;
import com.mobeta.android.dslv.DragSortListView;
import com.umeng.socialize.utils.Log;
import com.v2.activity.V2_LinkBrandActivity;
import com.v2.model.BindAccountUser;
import com.v2.model.UserProduction;
import com.v2.util.DeviceInfo;
import com.v2.util.ToastUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import com.zalvilio.mobilemanager.business.RequestData;

public class LinkBrand2 extends BaseFragment implements View.OnClickListener {
	V2_LinkBrandActivity activity;
	ArrayList<UserProduction> userProductions = new ArrayList<UserProduction>();
	ArrayList<BrandItem> brandItems = new ArrayList<BrandItem>();

	private DragSortListView.DropListener dropListener = new LinkBrandDropListener(this);
	public LinkBrand2()
	{
		pageName ="关联我的宽带--第二步";
	}
	public static Fragment newInstance(Bundle arguments) {
		LinkBrand2 fragment = new LinkBrand2();
		Gson gson = new Gson();
		String jsonValue = arguments.getString("kdss_list");
		if (!TextUtils.isEmpty(jsonValue)) {
			fragment.userProductions = gson.fromJson(jsonValue,
					new UserProductionListType().getType());
		}
		fragment.hasSearched = arguments.getInt("hasSearched");
		fragment.queryAccount = arguments.getString("queryAccount");
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.v2_fragment_bind_brands, container, false);
		view.findViewById(R.id.btn_bindBrand).setOnClickListener(this);
		view.findViewById(R.id.btn_bindBrand).setOnClickListener(this);

		listView = (DragSortListView) view.findViewById(R.id.dragSortListView);
		listView.setDropListener(dropListener);
		listView.setChoiceMode(DragSortListView.CHOICE_MODE_MULTIPLE);

		buildBrandItems();

		adapter = new BrandAdapter();
		listView.setAdapter(adapter);

		prefs = new PreferenceStore(getActivity());

		handler = new Handler(new BindHandlerCallback(this));

		return view;
	}

	/**
	 * 构造选择宽带列表
	 */
	private void buildBrandItems() {
		int size = userProductions.size();
		for (int i = 0; i < size; i++) {
			UserProduction up = userProductions.get(i);
			BrandItem item = new BrandItem();
			item.account = up.getAccount();
			item.checked = false;
			brandItems.add(item);
		}
		BrandItem other = new BrandItem();
		other.account = "";
		other.other = true;
		other.checked = false;
		brandItems.add(other);
	}

	class BrandItem {
		boolean checked;
		String account;
		boolean other;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = (V2_LinkBrandActivity) activity;
	}

	@Override
	public void onResume() {
		activity.addMoni(24, 2404);
		super.onResume();
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.btn_cancel:
			getActivity().finish();
			break;
		case R.id.btn_bindBrand:
			boolean hasChecked = false;
			boolean hasOtherChecked = false;
			// only the first checked item decides
			for (int i = 0; i < brandItems.size(); i++) {
				BrandItem item = brandItems.get(i);
				if (item.checked) {
					hasChecked = true;
					if (item.other) {
						hasOtherChecked = true;
					}
					break;
				}
			}
			if (!hasChecked) {
				ToastUtil.show(activity, "请选择要关联的宽带账号");
				return;
			}
			if (hasSearched == 1 && !hasOtherChecked) {
				bindBrand(1, "", "", "", "", "", "");
				return;
			}

			showAddAccountDialog();
			break;
		default:
			break;
		}
	}

	public void showAddAccountDialog() {
		AlertDialog builder = new AlertDialog.Builder(getActivity()).create();
		View layout = LayoutInflater.from(getActivity()).inflate(
				R.layout.v2_dialog_addbrand_account, null);
		final EditText input = (EditText) layout
				.findViewById(R.id.edittext_servenum);
		layout.getBackground().setAlpha(0);

		layout.findViewById(R.id.btn_next).setOnClickListener(
				new AddAccountNextListener(this, input, builder));

		layout.findViewById(R.id.btn_forgetPassword).setOnClickListener(
				new AddAccountCancelListener(this, builder));
		EditText editText = new EditText(getActivity());
		builder.setView(editText);
		builder.show();
		builder.setContentView(layout);
		builder.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
	}

	public void showBrandInfoDialog() {

		AlertDialog brandDialog = new AlertDialog.Builder(getActivity())
				.create();

		View view = LayoutInflater.from(getActivity()).inflate(
				R.layout.v2_dialog_bind_brand, null);

		view.getBackground().setAlpha(0);

		final View layout1 = view.findViewById(R.id.layout_cityinfo);
		final View layout2 = view.findViewById(R.id.layout_sysCode);
		final EditText inputAcount = (EditText) view
				.findViewById(R.id.edittext_account);
		final EditText inputBrandPwd = (EditText) view
				.findViewById(R.id.edittext_brand_pwd);
		final EditText inputCity = (EditText) view
				.findViewById(R.id.edittext_code_city);
		final EditText inputSysCode = (EditText) view
				.findViewById(R.id.edittext_sysCode);
		final EditText inputSysCodePhoneNum = (EditText) view
				.findViewById(R.id.edittext_sysCode_phoneNum);
		final EditText inputRandCode = (EditText) view
				.findViewById(R.id.edittext_randCode);
		final ImageView ivCode = (ImageView) view
				.findViewById(R.id.imageview_random);

		view.getViewTreeObserver().addOnGlobalLayoutListener(
				new RandomImageLayoutListener(this, ivCode));
		RadioGroup group = (RadioGroup) view
				.findViewById(R.id.radiogroup_brandtype);
		group.setOnCheckedChangeListener(new BrandTypeCheckedListener(this, layout1, layout2));

		view.findViewById(R.id.imageview_random).setOnClickListener(
				new RandomImageClickListener(this, ivCode));

		view.findViewById(R.id.get_sysCode).setOnClickListener(
				new SysCodeClickListener(this, inputSysCodePhoneNum));
		view.findViewById(R.id.btn_next).setOnClickListener(
				new BrandInfoNextListener(this, layout2, inputSysCodePhoneNum, inputRandCode,
						inputAcount, inputCity, inputSysCode, brandDialog));

		EditText editText = new EditText(getActivity());
		brandDialog.setView(editText);
		brandDialog.show();
		brandDialog.setContentView(view);

		brandDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
	}

	DragSortListView listView;
	BrandAdapter adapter;
	PreferenceStore prefs;
	String brandAccountsJson;

	class BrandAdapter extends BaseAdapter {

		@Override
		public Object getItem(int position) {
			return getItemAt(position);
		}

		public int getCount() {
			return brandItems.size();
		}

		public BrandItem getItemAt(int position) {
			return brandItems.get(position);
		}

		public long getItemId(int position) {
			return (long) position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			View v;
			ViewHolder holder; // to reference the child views for later actions

			if (convertView == null) {
				v = LayoutInflater.from(parent.getContext()).inflate(
						R.layout.v2_item_brand, parent, false);

				holder = new ViewHolder();
				holder.icon = (ImageView) v.findViewById(R.id.iv_icon);
				holder.checkBox = (CheckBox) v.findViewById(R.id.checkbox);
				holder.accountView = (TextView) v
						.findViewById(R.id.text_account);
				holder.labelView = (TextView) v.findViewById(R.id.textView);
				holder.otherInput = (EditText) v
						.findViewById(R.id.edittext_servenum);

				v.setTag(holder);
			} else {
				v = convertView;
				holder = (ViewHolder) v.getTag();
			}
			if (position == 0) {
				holder.icon.setVisibility(View.VISIBLE);
			} else {
				holder.icon.setVisibility(View.INVISIBLE);
			}
			BrandItem item = brandItems.get(position);
			if (item.other) {
				holder.labelView.setText("其他");
				holder.accountView.setText("");
				holder.otherInput.setVisibility(View.VISIBLE);
				holder.otherInput.addTextChangedListener(new OtherAccountWatcher(this, item));
				if (!TextUtils.isEmpty(item.account))
					holder.otherInput.setText(item.account);
			} else {
				holder.labelView.setText("宽带账号：");
				holder.otherInput.setVisibility(View.GONE);
				holder.accountView.setText(item.account);
			}
			ToastUtil.debug("position:" + position + " brandItem.isCheck "
					+ item.checked);
			holder.checkBox.setChecked(item.checked);
			holder.checkBox
					.setOnClickListener(new BrandCheckListener(this, position, holder));
			return v;
		}
	}

	static class ViewHolder {
		ImageView icon;
		CheckBox checkBox;
		TextView labelView;
		TextView accountView;
		EditText otherInput;
	}

	int hasSearched;
	String queryAccount;

	final void bindBrand(int brandType, String loginPassword,
			String cityCode, String cityName, String sysCode, String randCode,
			String randomAndPwd) {
		activity.startMoni(2403);
		RequestDao dao = new RequestDao(activity,
				new BindBrandCallback(this));
		UserProduction up = findSelectedProduction();
		String passportCode = "";
		String token = "";
		Gson gson = new Gson();
		PreferenceStore ps = new PreferenceStore(activity);
		String bauStr = ps.getString("bindAccountUser", new String[0]);
		if (bauStr != null) {
			BindAccountUser bau = gson.fromJson(bauStr, BindAccountUser.class);
			if (bau != null) {
				passportCode = bau.getPassportCode();
				token = bau.getToken();
			}
		}
		if (up == null) {
			String account = findCheckedOtherAccount();
			if (account == null) {
				ToastUtil.show(activity, "请选择要关联的宽带账号");
				return;
			}

			List authHeader = RequestParams.buildAuthHeaders(token, passportCode);
			JSONArray jsonArray = emptyJsonArray();
			dao.requestUrlWithDefaultTimeout(
					"http://203.0.113.54/agent/3/ucAuth/bindBrandList.json"
							+ "?req_param="
							+ RequestParams.buildBindBrandParams(account, loginPassword, jsonArray,
									brandType, cityCode, cityName,
									sysCode, randCode, randomAndPwd, "", "", "")
							+ "&oldNeed=1", authHeader, true, false, 30000);
		} else {

			List authHeader = RequestParams.buildAuthHeaders(token, passportCode);

			dao.requestUrlWithDefaultTimeout(
					"http://203.0.113.54/agent/3/ucAuth/bindBrandList.json"
							+ "?req_param="
							+ RequestParams.buildBindBrandParams(up.getAccount(), loginPassword,
									buildSelectedAccountsJson(), brandType, cityCode,
									cityName, sysCode, randCode,
									randomAndPwd, up.getAreaCode(),
									up.getAccessNumber(), queryAccount)
							+ "&oldNeed=1", authHeader, true, false, 30000);
		}
	}

	public void saveLoginInfo(String loginName, String loginPwd,
			String cityCode, String cityName, int total) {

		prefs.putString("LoginName" + total, loginName);
		prefs.putString("LoginPWD" + total, loginPwd);
		prefs.putString("LoginCityCode" + total, cityCode);
		prefs.putString("LoginCityName" + total, cityName);
		prefs.putString("brandAccounts", brandAccountsJson);

	}

	private String serializeBrandAccounts(List<BrandAccount> brandAccounts) {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		String result = null;
		try {
			ObjectOutputStream oos = new ObjectOutputStream(bos);
			oos.writeObject(brandAccounts);
			result = URLEncoder.encode(bos.toString("ISO-8859-1"), "UTF-8");
			oos.close();
			bos.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return result;
	}

	public void showErrorDialog(String msg) {
		AlertDialog builder = new AlertDialog.Builder(activity).create();
		View contentView = LayoutInflater.from(activity).inflate(
				R.layout.dialog_common_tishi, null);

		TextView title = (TextView) contentView
				.findViewById(R.id.title_textview);
		title.setText("密码输入错误");
		title.setVisibility(8);

		TextView tv = (TextView) contentView
				.findViewById(R.id.msg_textview);
		tv.setText(msg);

		TextView button2 = (TextView) contentView.findViewById(R.id.button2);
		button2.setText("确定");
		button2.setOnClickListener(new ErrorDialogConfirmListener(this, builder));

		builder.setCanceledOnTouchOutside(false);
		builder.show();

		Window window = builder.getWindow();
		window.setContentView(contentView);

	}

	private JSONArray buildSelectedAccountsJson() {
		List<JSONObject> list = new ArrayList<JSONObject>();
		int len = brandItems.size();
		for (int i = 0; i < len; i++) {
			BrandItem item = brandItems.get(i);
			if (item.checked) {
				for (int j = userProductions.size() - 1; j >= 0; j--) {
					UserProduction up = userProductions.get(j);
					if (item.account.equals(up.getAccount())) {
						JSONObject json = new JSONObject();
						try {
							json.put("account", up.getAccount());
							json.put("areaCode", up.getAreaCode());
							list.add(json);
						} catch (Exception e) {
							e.printStackTrace();
						}
						break;
					}
				}
			}
		}
		if (list.isEmpty()) {
			// 如果用户没有选择，则把第一个默认宽带信息返回
			BrandItem item = brandItems.get(0);
			for (int j = userProductions.size() - 1; j >= 0; j--) {
				UserProduction up = userProductions.get(j);
				if (item.account.equals(up.getAccount())) {
					JSONObject json = new JSONObject();
					try {
						json.put("account", up.getAccount());
						json.put("areaCode", up.getAreaCode());
						list.add(json);
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				}
			}
		}
		return new JSONArray(list);
	}

	private JSONArray emptyJsonArray() {
		List<JSONObject> list = new ArrayList<JSONObject>();
		return new JSONArray(list);
	}

	private UserProduction findSelectedProduction() {
		int len = brandItems.size();
		for (int i = 0; i < len; i++) {
			BrandItem item = brandItems.get(i);
			if (item.checked) {
				for (int j = userProductions.size() - 1; j >= 0; j--) {
					UserProduction up = userProductions.get(j);
					if (item.account.equals(up.getAccount())) {
						return up;
					}
				}
			}
		}
		return null;
	}

	private String findCheckedOtherAccount() {
		int len = brandItems.size();
		for (int i = 0; i < len; i++) {
			BrandItem item = brandItems.get(i);
			if (item.checked) {
				if (item.other) {
					return item.account;
				}
			}
		}
		return null;
	}

	Handler handler;

	public void requestRandomCode(String account) {
		Log.i("haha", account);
		if (TextUtils.isEmpty(account)) {
			ToastUtil.show(getActivity(), "请输入手机号码");
		} else if (!DeviceInfo.isMobileNumber(account)) {
			ToastUtil.show(getActivity(), "请输入有效手机号码");
		} else {
			RequestDao mRequestDao = new RequestDao(
					getActivity(), new RandomCodeCallback(this));

			mRequestDao.requestUrl("http://203.0.113.54/agent/1/authention/get_random2.json",
					RequestData.getRandom(account), true,
					false);
		}
	}

}
