/*
 * Lets the user choose which of their broadband accounts to bind, from a JSON list passed in the
 * arguments plus a trailing free-entry "other" row, and then sends a bind request. newInstance
 * parses the arguments, onCreateView turns userProductions into BrandItem rows, and BrandAdapter
 * shows them in a drag-sortable list. The bind button either sends the request straight away or
 * opens two dialogs in turn. The first takes an extra account. The second verifies it either with
 * a password, a city and a locally drawn image code, or with an SMS code. BindBrandCallback posts
 * its outcome to the Handler created in onCreateView, so that method must run before any bind
 * result arrives.
 */
package com.v2.fragment;

import android.app.Activity;
import com.zalvilio.mobilemanager.util.Constants;
import android.app.AlertDialog;
import android.os.Bundle;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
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
import com.zalvilio.mobilemanager.business.ResponseData;
import com.zalvilio.mobilemanager.business.UICallBackDao;
import com.zalvilio.mobilemanager.business.UserInfoLoader;
import com.zalvilio.mobilemanager.business.BandAccountBussiness;
import com.zalvilio.mobilemanager.model.BrandAccountItem;
import com.zalvilio.mobilemanager.util.MethodUtil;
import com.google.gson.reflect.TypeToken;
import com.v2.activity.V2_HomeActivity;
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
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;
import com.zalvilio.mobilemanager.business.RequestData;

public class LinkBrand2 extends BaseFragment implements View.OnClickListener {
	V2_LinkBrandActivity activity;
	/**
	 * userProductions holds the accounts from the arguments. brandItems holds one row per
	 * production plus the "other" row. Dragging reorders brandItems but not userProductions, so
	 * rows are matched to productions by account string, never by index.
	 */
	ArrayList<UserProduction> userProductions = new ArrayList<UserProduction>();
	ArrayList<BrandItem> brandItems = new ArrayList<BrandItem>();

	/**
	 * Created at field initialisation and attached to the list in onCreateView; it edits
	 * brandItems and refreshes the adapter.
	 */
	private DragSortListView.DropListener dropListener = new LinkBrandDropListener(this);
	public LinkBrand2()
	{
		pageName ="关联我的宽带--第二步";
	}
	/**
	 * arguments must be non-null. When "kdss_list" is missing or empty, userProductions stays
	 * empty and the list shows only the "other" row. Bundle.getInt returns 0 for an absent
	 * "hasSearched", which rules out the direct bind in onClick.
	 */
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
		// The check state that matters is kept in BrandItem.checked by BrandCheckListener, not in
		// the list view's own checked positions.
		listView.setChoiceMode(DragSortListView.CHOICE_MODE_MULTIPLE);

		buildBrandItems();

		adapter = new BrandAdapter();
		listView.setAdapter(adapter);

		prefs = new PreferenceStore(getActivity());

		// BindBrandCallback sends its results through this handler, so the handler runs them on
		// the thread that created it here.
		handler = new Handler(new BindHandlerCallback(this));

		return view;
	}

	/**
	 * 构造选择宽带列表
	 */
	private void buildBrandItems() {
		// Two productions A and B give [A, B, other("")]. The "other" row is always added, so
		// brandItems is never empty, and buildSelectedAccountsJson relies on that when it reads
		// get(0).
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
			// Type 1 with empty credentials is used only after a search and with a listed account
			// first. Every other case, including any pick when hasSearched is not 1, goes through
			// the dialogs.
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

	/**
	 * Its next button writes the typed account into the "other" row, checks that row and opens
	 * showBrandInfoDialog. The btn_forgetPassword button in this layout only dismisses the dialog.
	 */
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
		// An EditText is set as the view before show() so that the dialog window can take the soft
		// keyboard. setContentView comes after show() so the inflated layout replaces the content
		// AlertDialog installs when it is first shown.
		EditText editText = new EditText(getActivity());
		builder.setView(editText);
		builder.show();
		builder.setContentView(layout);
		builder.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
	}

	/**
	 * Collects the verification for the "other" account. The radio group shows either the
	 * city/password section or the SMS section. BrandInfoNextListener reads which one is visible
	 * to choose bind type 2 or 3.
	 */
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

		// Waits for the first layout so the ImageView has its real size before the first image
		// code is drawn.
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
						inputAcount, inputBrandPwd, inputCity, inputSysCode, brandDialog));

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
	/**
	 * Set by BindBrandCallback on success and written out by saveLoginInfo. It stays null until a
	 * bind succeeds.
	 */
	String brandAccountsJson;

	/**
	 * Reads brandItems directly, so a position is always an index into brandItems.
	 */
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
			// The icon follows the position, not the item, so it marks whichever row is currently
			// on top after a drag.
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
				// The watcher copies typed text into item.account, which is where
				// findCheckedOtherAccount and bindBrand read it. setText below also fires the
				// watcher with the same value.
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
			// The checkbox is restored from the item because rows are recycled. The listener below
			// captures this position and holder and writes the box state back on each click.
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

	/**
	 * Callers pass brandType 1 from the list, 2 for password and city, and 3 for SMS. The token
	 * and passport code come from the "bindAccountUser" JSON that LoginAccountFragment's
	 * LoginCallback stores; when it is absent, both are sent empty.
	 */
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
		// up is null when no checked row matches a production, for example when only the "other"
		// row is checked. The request then uses the typed account with an empty account array and
		// empty area, access and query values.
		if (up == null) {
			String account = findCheckedOtherAccount();
			if (account == null) {
				ToastUtil.show(activity, "请选择要关联的宽带账号");
				return;
			}

			List authHeader = RequestParams.buildAuthHeaders(token, passportCode);
			JSONArray jsonArray = emptyJsonArray();
			dao.requestUrlWithDefaultTimeout(
					Constants.server("http://203.0.113.54") + "/agent/3/ucAuth/bindBrandList.json"
							+ "?req_param="
							+ RequestParams.buildBindBrandParams(account, loginPassword, jsonArray,
									brandType, cityCode, cityName,
									sysCode, randCode, randomAndPwd, "", "", "")
							+ "&oldNeed=1", authHeader, true, false, 30000);
		} else {

			List authHeader = RequestParams.buildAuthHeaders(token, passportCode);

			// Uses the first checked listed account for the main fields and sends every checked
			// listed account in the array built by buildSelectedAccountsJson.
			dao.requestUrlWithDefaultTimeout(
					Constants.server("http://203.0.113.54") + "/agent/3/ucAuth/bindBrandList.json"
							+ "?req_param="
							+ RequestParams.buildBindBrandParams(up.getAccount(), loginPassword,
									buildSelectedAccountsJson(), brandType, cityCode,
									cityName, sysCode, randCode,
									randomAndPwd, up.getAreaCode(),
									up.getAccessNumber(), queryAccount)
							+ "&oldNeed=1", authHeader, true, false, 30000);
		}
	}

	/**
	 * Keys carry the total as a suffix, so a total of 3 writes "LoginName3", "LoginPWD3" and so
	 * on. "brandAccounts" is written from brandAccountsJson as it stands.
	 */
	public void saveLoginInfo(String loginName, String loginPwd,
			String cityCode, String cityName, int total) {

		prefs.putString("LoginName" + total, loginName);
		prefs.putString("LoginPWD" + total, loginPwd);
		prefs.putString("LoginCityCode" + total, cityCode);
		prefs.putString("LoginCityName" + total, cityName);
		prefs.putString("brandAccounts", brandAccountsJson);

	}

	/**
	 * ISO-8859-1 maps each byte to one char, so the serialized bytes survive as a string before
	 * URL encoding. The method returns null when an IOException is thrown.
	 */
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

	/**
	 * setVisibility(8) is View.GONE, so only the message and the confirm button show. Touching
	 * outside does not close the dialog; the button does.
	 */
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

	/**
	 * For each checked row in display order, productions are searched from the end, and the last
	 * one with the same account adds {account, areaCode}. Example: rows [B checked, A checked]
	 * give [{B}, {A}]. When nothing matches, row 0's account is used instead, and the result can
	 * still be empty.
	 */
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

	/**
	 * Returns the production for the first checked row, in display order, that has a match.
	 * Searching backward means a duplicate account resolves to its last occurrence.
	 */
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

	/**
	 * Returns the "other" row's text even when it is empty. Only null, meaning that row is
	 * unchecked, makes bindBrand show the prompt.
	 */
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

	/**
	 * Checks for an empty number first and then for a valid mobile number. Only a number that
	 * passes both requests an SMS code from get_random2.
	 */
	public void requestRandomCode(String account) {
		Log.i("haha", account);
		if (TextUtils.isEmpty(account)) {
			ToastUtil.show(getActivity(), "请输入手机号码");
		} else if (!DeviceInfo.isMobileNumber(account)) {
			ToastUtil.show(getActivity(), "请输入有效手机号码");
		} else {
			RequestDao mRequestDao = new RequestDao(
					getActivity(), new RandomCodeCallback(this));

			mRequestDao.requestUrl(Constants.server("http://203.0.113.54") + "/agent/1/authention/get_random2.json",
					RequestData.getRandom(account), true,
					false);
		}
	}


	/** 图片验证码(显示在 imageview_random 上) */
	String imageCode = "";

	/** 画一个新的 4 位图片验证码 */
	final void drawImageCode(ImageView view) {
		// Before layout the view reports 0, so the bitmap falls back to 120x48.
		int width = Math.max(view.getWidth(), 120);
		int height = Math.max(view.getHeight(), 48);
		Random random = new Random();
		// A zero-padded four-digit string, for example 37 gives "0037". BrandInfoNextListener
		// compares the trimmed input against it exactly. At a height of 48, the text is 28.8px and
		// its baseline sits at y=33.6.
		imageCode = String.format("%04d", random.nextInt(10000));
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		canvas.drawColor(Color.rgb(230, 230, 230));
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setTextSize(height * 0.6f);
		paint.setColor(Color.rgb(40, 60, 140));
		canvas.drawText(imageCode, width * 0.15f, height * 0.7f, paint);
		view.setImageBitmap(bitmap);
	}

	/** 宽带列表 */
	static class UserProductionListType extends TypeToken<ArrayList<UserProduction>> {
	}

	/** 拖动排序: 把宽带移到放下的位置 */
	static class LinkBrandDropListener implements DragSortListView.DropListener {
		final LinkBrand2 fragment;

		LinkBrandDropListener(LinkBrand2 fragment) {
			this.fragment = fragment;
		}

		@Override
		public void drop(int from, int to) {
			// Dropping from 2 to 0 turns [A, B, other] into [other, A, B]. The "other" row can
			// move anywhere, so it is not always last.
			if (from != to) {
				BrandItem item = fragment.brandItems.remove(from);
				fragment.brandItems.add(to, item);
				fragment.adapter.notifyDataSetChanged();
			}
		}
	}

	/** 100 提示, 101 关联失败的说明, 200 关联成功 */
	static class BindHandlerCallback implements Handler.Callback {
		final LinkBrand2 fragment;

		BindHandlerCallback(LinkBrand2 fragment) {
			this.fragment = fragment;
		}

		@Override
		public boolean handleMessage(Message msg) {
			// Messages that arrive after the activity is gone or finishing are dropped. Returning
			// true marks them handled either way.
			if (fragment.activity == null || fragment.activity.isFinishing()) {
				return true;
			}
			switch (msg.what) {
			case 100:
				ToastUtil.show(fragment.activity, String.valueOf(msg.obj));
				break;
			case 101:
				fragment.showErrorDialog(String.valueOf(msg.obj));
				break;
			case 200:
				ToastUtil.show(fragment.activity, "关联成功");
				fragment.activity.finish();
				break;
			default:
				break;
			}
			return true;
		}
	}

	/** 输入其他宽带账号后, 填写该账号的信息 */
	static class AddAccountNextListener implements View.OnClickListener {
		final LinkBrand2 fragment;
		final EditText input;
		final AlertDialog dialog;

		AddAccountNextListener(LinkBrand2 fragment, EditText input, AlertDialog dialog) {
			this.fragment = fragment;
			this.input = input;
			this.dialog = dialog;
		}

		@Override
		public void onClick(View v) {
			// Empty input leaves the "other" row unchanged, but the info dialog still opens.
			String account = input.getText().toString().trim();
			if (account.length() > 0) {
				for (BrandItem item : fragment.brandItems) {
					if (item.other) {
						item.account = account;
						item.checked = true;
					}
				}
			}
			dialog.dismiss();
			fragment.showBrandInfoDialog();
		}
	}

	static class AddAccountCancelListener implements View.OnClickListener {
		final LinkBrand2 fragment;
		final AlertDialog dialog;

		AddAccountCancelListener(LinkBrand2 fragment, AlertDialog dialog) {
			this.fragment = fragment;
			this.dialog = dialog;
		}

		@Override
		public void onClick(View v) {
			dialog.dismiss();
		}
	}

	/** 验证码图片有了大小后画第一个验证码 */
	static class RandomImageLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
		final LinkBrand2 fragment;
		final ImageView image;

		RandomImageLayoutListener(LinkBrand2 fragment, ImageView image) {
			this.fragment = fragment;
			this.image = image;
		}

		@SuppressWarnings("deprecation")
		@Override
		public void onGlobalLayout() {
			// Removes itself so the code is drawn only once on layout. Later redraws happen only
			// through RandomImageClickListener.
			image.getViewTreeObserver().removeGlobalOnLayoutListener(this);
			fragment.drawImageCode(image);
		}
	}

	/** 点图片换一个验证码 */
	static class RandomImageClickListener implements View.OnClickListener {
		final LinkBrand2 fragment;
		final ImageView image;

		RandomImageClickListener(LinkBrand2 fragment, ImageView image) {
			this.fragment = fragment;
			this.image = image;
		}

		@Override
		public void onClick(View v) {
			fragment.drawImageCode(image);
		}
	}

	/** 宽带账号验证(地市) 或 手机验证码验证(sysCode) */
	static class BrandTypeCheckedListener implements RadioGroup.OnCheckedChangeListener {
		final LinkBrand2 fragment;
		final View cityLayout;
		final View sysCodeLayout;

		BrandTypeCheckedListener(LinkBrand2 fragment, View cityLayout, View sysCodeLayout) {
			this.fragment = fragment;
			this.cityLayout = cityLayout;
			this.sysCodeLayout = sysCodeLayout;
		}

		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			// The first radio child shows the city section and any other child shows the SMS
			// section. No redraw or state change happens here.
			boolean first = group.indexOfChild(group.findViewById(checkedId)) == 0;
			cityLayout.setVisibility(first ? View.VISIBLE : View.GONE);
			sysCodeLayout.setVisibility(first ? View.GONE : View.VISIBLE);
		}
	}

	/** 获取短信验证码 */
	static class SysCodeClickListener implements View.OnClickListener {
		final LinkBrand2 fragment;
		final EditText phoneInput;

		SysCodeClickListener(LinkBrand2 fragment, EditText phoneInput) {
			this.fragment = fragment;
			this.phoneInput = phoneInput;
		}

		@Override
		public void onClick(View v) {
			fragment.requestRandomCode(phoneInput.getText().toString().trim());
		}
	}

	/** 按填写的信息关联其他宽带账号 */
	static class BrandInfoNextListener implements View.OnClickListener {
		final LinkBrand2 fragment;
		final View sysCodeLayout;
		final EditText phoneInput, randCodeInput, accountInput, brandPwdInput, cityInput, sysCodeInput;
		final AlertDialog dialog;

		BrandInfoNextListener(LinkBrand2 fragment, View sysCodeLayout, EditText phoneInput, EditText randCodeInput,
				EditText accountInput, EditText brandPwdInput, EditText cityInput, EditText sysCodeInput, AlertDialog dialog) {
			this.fragment = fragment;
			this.sysCodeLayout = sysCodeLayout;
			this.phoneInput = phoneInput;
			this.randCodeInput = randCodeInput;
			this.accountInput = accountInput;
			this.brandPwdInput = brandPwdInput;
			this.cityInput = cityInput;
			this.sysCodeInput = sysCodeInput;
			this.dialog = dialog;
		}

		@Override
		public void onClick(View v) {
			String account = accountInput.getText().toString().trim();
			if (account.length() > 0) {
				for (BrandItem item : fragment.brandItems) {
					if (item.other) {
						item.account = account;
						item.checked = true;
					}
				}
			}
			// The mode follows the visible section. Type 3 sends the SMS code and passes the phone
			// number in the randomAndPwd slot. Type 2 sends the untrimmed password, the city as
			// both code and name, and the image code. A failed check keeps the dialog open and
			// leaves the image as drawn.
			if (sysCodeLayout.getVisibility() == View.VISIBLE) {
				String sysCode = sysCodeInput.getText().toString().trim();
				if (!MethodUtil.judgeStringIsNotNull(sysCode)) {
					ToastUtil.show(fragment.activity, "请输入短信验证码");
					return;
				}
				dialog.dismiss();
				fragment.bindBrand(3, "", "", "", sysCode, "", phoneInput.getText().toString().trim());
			} else {
				String randCode = randCodeInput.getText().toString().trim();
				if (!randCode.equals(fragment.imageCode)) {
					ToastUtil.show(fragment.activity, "验证码错误");
					return;
				}
				String city = cityInput.getText().toString().trim();
				dialog.dismiss();
				fragment.bindBrand(2, brandPwdInput.getText().toString(), city, city, "", randCode, "");
			}
		}
	}

	static class ErrorDialogConfirmListener implements View.OnClickListener {
		final LinkBrand2 fragment;
		final AlertDialog dialog;

		ErrorDialogConfirmListener(LinkBrand2 fragment, AlertDialog dialog) {
			this.fragment = fragment;
			this.dialog = dialog;
		}

		@Override
		public void onClick(View v) {
			dialog.dismiss();
		}
	}

	/** 其他宽带账号的输入 */
	static class OtherAccountWatcher implements TextWatcher {
		final BrandItem item;

		OtherAccountWatcher(BaseAdapter adapter, BrandItem item) {
			this.item = item;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			item.account = s.toString().trim();
		}
	}

	/** 勾选宽带 */
	class BrandCheckListener implements View.OnClickListener {
		final int position;
		final ViewHolder holder;

		BrandCheckListener(BaseAdapter adapter, int position, ViewHolder holder) {
			this.position = position;
			this.holder = holder;
		}

		@Override
		public void onClick(View v) {
			brandItems.get(position).checked = holder.checkBox.isChecked();
		}
	}

	/** 关联结果: 成功时保存新的宽带列表并以第一个宽带为当前宽带 */
	static class BindBrandCallback implements UICallBackDao {
		final LinkBrand2 fragment;

		BindBrandCallback(LinkBrand2 fragment) {
			this.fragment = fragment;
		}

		@Override
		public void callBack(Object data) {
			// Anything other than a JSONObject becomes message 100 with a generic text. A failed
			// status becomes message 101 with the server's description or a default.
			if (!(data instanceof JSONObject)) {
				fragment.handler.obtainMessage(100, "网络请求失败，请稍后再试").sendToTarget();
				return;
			}
			JSONObject json = (JSONObject) data;
			if (!ResponseData.responseStatus(json)) {
				fragment.handler.obtainMessage(101, json.optString("description", "关联失败")).sendToTarget();
				return;
			}
			JSONArray brands = json.optJSONArray("brandAccounts");
			// A missing array is stored as "[]". The first stored account whose prodSpecId is "9"
			// becomes the current item, and when none matches the current item is left untouched.
			fragment.brandAccountsJson = brands == null ? "[]" : brands.toString();
			UserInfoLoader.saveBrandAccounts(fragment.prefs, fragment.brandAccountsJson);
			for (BrandAccount brand : UserInfoLoader.getBrandAccounts(fragment.prefs)) {
				if (brand != null && "9".equals(brand.getProdSpecId())) {
					BrandAccountItem item = BandAccountBussiness.toItem(brand);
					BandAccountBussiness.SaveCurrentBrandAccountItem(item, fragment.prefs);
					break;
				}
			}
			// Set before message 200 so it is already in place when the handler finishes the
			// activity.
			V2_HomeActivity.sActive = true;
			fragment.handler.sendEmptyMessage(200);
		}
	}

	/** 短信验证码 */
	static class RandomCodeCallback implements UICallBackDao {
		final LinkBrand2 fragment;

		RandomCodeCallback(LinkBrand2 fragment) {
			this.fragment = fragment;
		}

		@Override
		public void callBack(Object data) {
			// The result is shown only while the fragment is still attached.
			if (fragment.getActivity() != null) {
				ResponseData.showResult(data, fragment.getActivity(), "验证码已发送");
			}
		}
	}
}
