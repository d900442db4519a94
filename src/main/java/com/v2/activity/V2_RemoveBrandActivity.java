/*
 * Lists the broadband accounts with prodSpecId "9" that are stored in preferences, with the
 * current account first, in a drag-sortable list. The list is reloaded on every resume. Tapping
 * remove opens a confirm dialog, then an unbind request; UnbindCallback posts 101 to
 * ActivityHandler, and removeBrandAccount then updates the list, the stored accounts and the
 * current account. Dragging an item to or from the top sends a set-default request;
 * SetDefaultCallback either saves that item as current or reloads the list to undo the drag. Index
 * 0 of accounts always means the current or default account.
 */
package com.v2.activity;

import android.app.AlertDialog;
import com.zalvilio.mobilemanager.R;
import com.zalvilio.mobilemanager.util.Constants;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvilio.mobilemanager.SuperActivity;
import com.zalvilio.mobilemanager.business.RequestDao;
import com.zalvilio.mobilemanager.business.RequestParams;
import com.zalvilio.mobilemanager.business.ResponseData;
import com.zalvilio.mobilemanager.business.UICallBackDao;
import com.zalvilio.mobilemanager.business.UserInfoLoader;
import com.zalvilio.mobilemanager.model.BrandAccount;
import com.zalvilio.mobilemanager.model.BrandAccountItem;
import com.zalvilio.mobilemanager.model.UserInfo;
import com.zalvilio.mobilemanager.util.MethodUtil;
import com.zalvilio.mobilemanager.util.PreferenceStore;
import com.google.gson.Gson;
import com.mobeta.android.dslv.DragSortListView;
import com.v2.json.JsonUtil;
import com.v2.model.BindAccountUser;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import com.zalvilio.mobilemanager.business.BandAccountBussiness;

/**
 * 移除品牌界面
 * 
 */
public class V2_RemoveBrandActivity extends SuperActivity implements
		View.OnClickListener {
	TextView titleView;
	DragSortListView listView;
	AccountAdapter adapter;
	/**
	 * Backs the adapter. Position 0 gets the icon, is promoted to current after a removal, and
	 * becomes default when a drag touches it.
	 */
	ArrayList<BrandAccount> accounts = new ArrayList<BrandAccount>();
	/**
	 * Callbacks report through this handler; onDestroy clears its pending messages.
	 */
	ActivityHandler handler;
	private DragSortListView.DropListener dropListener = new DropHandler(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.v2_remove_brand);
		findViewById(R.id.v2_add_brand).setOnClickListener(this);
		findViewById(R.id.v2_title_back).setOnClickListener(this);
		titleView = (TextView) findViewById(R.id.v2_remove_title);
		// The title shows the stored "account" value, or an empty name when none is stored.
		String account = this.getSPU().getString("account", "");
		titleView.setText("与" + account + "关联的产品：");
		listView = (DragSortListView) findViewById(R.id.v2_brand_list);
		listView.setDropListener(dropListener);
		adapter = new AccountAdapter();
		listView.setAdapter(adapter);
		handler = new ActivityHandler(this);
		addMoni(16, 1607);
	}

	@Override
	protected void onResume() {
		// Reloaded on every resume, so accounts added in V2_LinkBrandActivity appear when the user
		// returns.
		loadBrandAccounts();
		super.onResume();
	}

	private void loadBrandAccounts() {
		// Cleared first so repeated reloads do not duplicate entries.
		this.accounts.clear();

		PreferenceStore store = getSPU();
		List<BrandAccount> array = UserInfoLoader.getBrandAccounts(store);
		for (BrandAccount acc : array) {
			// Entries with a null object or an empty net account are skipped, and only prodSpecId
			// "9" is kept.
			if (acc == null || TextUtils.isEmpty(acc.getNetAccount()))
				continue;
			if (acc.getProdSpecId().equals("9"))
				accounts.add(acc);
		}
		
		// Reordering matters only with two or more accounts.
		if(accounts.size() > 1){
			UserInfo info = UserInfoLoader.load(store);
			BrandAccountItem current = info.getCurrentBrandAccountItem(store, info);
			if(current != null){
				// Scans from the end and moves the first full match (net account, access number,
				// spec "9") to the front: [A,B,C] with C current becomes [C,A,B].
				for(int i = accounts.size() - 1; i >= 0; i--){
					BrandAccount temp = accounts.get(i);
					if(temp!=null&&TextUtils.equals(temp.getNetAccount(), current.getBandAccount())
							&&TextUtils.equals(temp.getAccessNumber(), current.getAccessNumber())
							&&TextUtils.equals(temp.getProdSpecId(), "9")){
						accounts.remove(temp);
						accounts.add(0, temp);
						break;
					}
				}
			}
		}
		
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.v2_add_brand:
			startMoni(1608);
			Intent it = new Intent(this, V2_LinkBrandActivity.class);
			startActivity(it);
			break;
		case R.id.v2_title_back:
			this.finish();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		// Dropping pending messages stops toasts or removals from running after destruction.
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	/**
	 * Confirm dismisses the dialog and sends the unbind request; cancel only dismisses.
	 */
	private void showUnbindDialog(final BrandAccount account) {
		startMoni(1609);
		final AlertDialog dlg = new AlertDialog.Builder(this).create();
		View view = LayoutInflater.from(this).inflate(
				R.layout.v2_dialog_unbind, null);
		view.getBackground().setAlpha(100); // 0~255透明度值
		TextView desView = (TextView) view.findViewById(R.id.v2_dialog_text);
		desView.setText("是否解除与" + account.getNetAccount() + "的关联？");
		View cancelView = view.findViewById(R.id.v2_dialog_cancel);
		cancelView.setOnClickListener(new CancelClickListener(this, dlg));
		View bindView = view.findViewById(R.id.v2_dialog_confirm);
		bindView.setOnClickListener(new ConfirmUnbindListener(this, account, dlg));
		dlg.show();
		dlg.getWindow().setContentView(view);
		dlg.getWindow().setLayout(-1, -1);
	}

	/**
	 * 从列表和已保存的宽带账号中移除该账号，并重新设置当前宽带
	 */
	private void removeBrandAccount(BrandAccount account) {
		// Removes the displayed entry, then the first stored entry matching net account, access
		// number and spec "9", and rewrites the stored JSON.
		accounts.remove(account);
		PreferenceStore spu = getSPU();
		List<BrandAccount> array = UserInfoLoader.getBrandAccounts(spu);
		for (BrandAccount acc : array) {
			if (acc == null)
				continue;
			if (TextUtils.equals(acc.getNetAccount(), account.getNetAccount())
					&& TextUtils.equals(acc.getAccessNumber(), account.getAccessNumber())
					&& TextUtils.equals(acc.getProdSpecId(), "9")) {
				array.remove(acc);
				break;
			}
		}
		UserInfoLoader.saveBrandAccounts(spu, JsonUtil.toJson(array));
		// The first remaining displayed account becomes current, with its net account used as both
		// band and ITV account; with none left, current is saved as null.
		if (accounts.size() > 0) {
			BrandAccount bindingBrandAccount = accounts.get(0);
			BrandAccountItem brandAccountItem = new BrandAccountItem();
			brandAccountItem.setAddress(bindingBrandAccount.getAddress());
			brandAccountItem.setAccessNumber(bindingBrandAccount
					.getAccessNumber());
			brandAccountItem.setProdSpecId(bindingBrandAccount.getProdSpecId());
			brandAccountItem.setBandAccount(bindingBrandAccount.getNetAccount());
			brandAccountItem.setItvAccount(bindingBrandAccount.getNetAccount());
			brandAccountItem.setStatus(bindingBrandAccount.getStatus());
			brandAccountItem.setTitle(false);
			brandAccountItem.setAreaCode(bindingBrandAccount.getAreaCode());
			BandAccountBussiness.SaveCurrentBrandAccountItem(brandAccountItem, getSPU());
		} else {// 没有绑定宽带
			BandAccountBussiness.SaveCurrentBrandAccountItem((BrandAccountItem) null,
					getSPU());
		}
		// Raises V2_HomeActivity.sActive, as SetDefaultCallback also does after changing the
		// current account.
		V2_HomeActivity.sActive = true;
		adapter.notifyDataSetChanged();
	}

	final void unbindBrand(final BrandAccount account) {
		RequestDao dao = new RequestDao(this, new UnbindCallback(this, account));
		String passportCode = "";
		String token = "";
		Gson temp = new Gson();
		PreferenceStore spu = new PreferenceStore(this);
		// If nothing is stored here, passportCode and token stay empty strings in the request.
		String json = spu.getString("bindAccountUser", new String[] {});
		if (json != null) {
			BindAccountUser bindAccountUser = temp.fromJson(json,
					BindAccountUser.class);
			if (bindAccountUser != null) {
				passportCode = bindAccountUser.getPassportCode();
				token = bindAccountUser.getToken();
			}
		}
		// The first two parameters are always empty; the account's net account names the one to
		// unbind.
		dao.requestUrl(Constants.server("http://203.0.113.10") + "/agent/3/ucAuth/unbindBrand.json", RequestParams.buildUnbindParams("",
				"", account.getNetAccount(), passportCode, token, this),
				true, false);
	}

	/**
	 * The parameter is the item to become default; the callback keeps it so it can be saved once
	 * the server accepts.
	 */
	private void setDefaultBrand(final BrandAccountItem old) {
		RequestDao dao = new RequestDao(this, new SetDefaultCallback(this, old));
		dao.requestUrl(Constants.server("http://203.0.113.10") + "/agent/3/ucAuth/setDefault.json", RequestParams.buildSetDefaultParams(
				this, new PreferenceStore(this), old.getBandAccount()), true,
				false);
	}

	class AccountAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return accounts.size();
		}

		@Override
		public Object getItem(int position) {
			return this.getAccount(position);
		}
		
		public BrandAccount getAccount(int index){
			return accounts.get(index);
		}

		@Override
		public long getItemId(int position) {
			// Positions serve as ids, so ids change whenever the list is reordered.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			View view = null;
			ViewHolder holder = null;
			// A new row is inflated only when there is no recycled view; a recycled row reuses the
			// child views cached in its tag.
			if (convertView == null) {
				view = LayoutInflater.from(parent.getContext()).inflate(
						R.layout.v2_item_remove_brand, parent, false);
				holder = new ViewHolder();
				holder.icon = (ImageView) view
						.findViewById(R.id.v2_brand_icon);
				holder.removeButton = (ImageButton) view
						.findViewById(R.id.v2_brand_remove);
				holder.accountText = (TextView) view
						.findViewById(R.id.v2_brand_account);
				holder.infoText = (TextView) view
						.findViewById(R.id.v2_brand_info);
				holder.editText = (EditText) view
						.findViewById(R.id.v2_brand_edit);
				view.setTag(holder);
			} else {
				view = convertView;
				holder = (ViewHolder) view.getTag();
			}
			// The icon marks only the first row; INVISIBLE keeps its space so all rows stay
			// aligned.
			if (position == 0) {
				holder.icon.setVisibility(View.VISIBLE);
			} else {
				holder.icon.setVisibility(View.INVISIBLE);
			}
			BrandAccount account = accounts.get(position);
			holder.accountText.setText(account.getNetAccount());
			// A new listener is set on every bind because a recycled row may now show a different
			// account.
			holder.removeButton.setOnClickListener(new RemoveClickListener(this, account));
			return view;
		}
	}

	/**
	 * Cached child views of one row, stored as the row's tag.
	 */
	static class ViewHolder {
		ImageView icon;
		ImageButton removeButton;
		TextView accountText;
		EditText editText;
		TextView infoText;
	}

	static class ActivityHandler extends Handler {
		WeakReference<V2_RemoveBrandActivity> activityRef;
		ActivityHandler(V2_RemoveBrandActivity acty) {
			activityRef = new WeakReference<V2_RemoveBrandActivity>(acty);
		}
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			V2_RemoveBrandActivity acty = activityRef.get();
			// Messages are ignored once the activity is gone or finishing.
			if (acty == null || acty.isFinishing())
				return;
			switch (msg.what) {
			case 100:
				String info = msg.obj.toString();
				MethodUtil.showToast(acty, info);
				break;
			// obj is the BrandAccount that UnbindCallback received, the same instance held in
			// accounts.
			case 101:// 移除已解绑的宽带账号
				BrandAccount old = (BrandAccount) msg.obj;
				acty.removeBrandAccount(old);
				break;
			case 102:
				String message = msg.obj.toString();
				MethodUtil.showToast(acty, message);
				break;
			default:
				break;
			}
		}
	}


	/** 把宽带拖到第一位: 设为默认宽带 */
	static class DropHandler implements DragSortListView.DropListener {
		final V2_RemoveBrandActivity activity;

		DropHandler(V2_RemoveBrandActivity activity) {
			this.activity = activity;
		}

		@Override
		public void drop(int from, int to) {
			// Dropping an item on its own position changes nothing and sends no request.
			if (from == to) {
				return;
			}
			// Moving from 2 to 0 turns [A,B,C] into [C,A,B], so C becomes default; moving from 0
			// to 2 gives [B,C,A], so B becomes default.
			BrandAccount moved = activity.accounts.remove(from);
			activity.accounts.add(to, moved);
			activity.adapter.notifyDataSetChanged();
			// Moves that do not touch position 0 only reorder on screen and are not saved.
			if (from == 0 || to == 0) {
				BrandAccount first = activity.accounts.get(0);
				BrandAccountItem item = BandAccountBussiness.toItem(first);
				// The list is already reordered before the server replies; on failure
				// SetDefaultCallback reloads from preferences to restore the stored order.
				activity.setDefaultBrand(item);
			}
		}
	}

	/** 点移除: 确认后解除关联 */
	class RemoveClickListener implements View.OnClickListener {
		/**
		 * Bound in getView to the account shown in that row.
		 */
		final BrandAccount account;

		RemoveClickListener(AccountAdapter adapter, BrandAccount account) {
			this.account = account;
		}

		@Override
		public void onClick(View v) {
			showUnbindDialog(account);
		}
	}

	static class CancelClickListener implements View.OnClickListener {
		final V2_RemoveBrandActivity activity;
		final AlertDialog dialog;

		CancelClickListener(V2_RemoveBrandActivity activity, AlertDialog dialog) {
			this.activity = activity;
			this.dialog = dialog;
		}

		@Override
		public void onClick(View v) {
			dialog.dismiss();
		}
	}

	static class ConfirmUnbindListener implements View.OnClickListener {
		final V2_RemoveBrandActivity activity;
		final BrandAccount account;
		final AlertDialog dialog;

		ConfirmUnbindListener(V2_RemoveBrandActivity activity, BrandAccount account, AlertDialog dialog) {
			this.activity = activity;
			this.account = account;
			this.dialog = dialog;
		}

		@Override
		public void onClick(View v) {
			// The dialog closes before the request, so a slow reply leaves no dialog open.
			dialog.dismiss();
			activity.unbindBrand(account);
		}
	}

	/** 解除关联的结果: 成功时移除该宽带(101), 失败时提示(100) */
	static class UnbindCallback implements UICallBackDao {
		final V2_RemoveBrandActivity activity;
		final BrandAccount account;

		UnbindCallback(V2_RemoveBrandActivity activity, BrandAccount account) {
			this.activity = activity;
			this.account = account;
		}

		@Override
		public void callBack(Object data) {
			// A non-JSON reply toasts the generic request error; a failure status toasts the
			// description or "解除关联失败".
			if (!(data instanceof JSONObject)) {
				activity.handler.obtainMessage(100, activity.getString(com.zalvilio.mobilemanager.R.string.requesterror))
						.sendToTarget();
			} else if (!ResponseData.responseStatus((JSONObject) data)) {
				activity.handler.obtainMessage(100, ((JSONObject) data).optString("description", "解除关联失败"))
						.sendToTarget();
			} else {
				// Removal goes through the handler, so removeBrandAccount runs on the main thread.
				activity.handler.obtainMessage(101, account).sendToTarget();
			}
		}
	}

	/** 设置默认宽带的结果: 成功时保存为当前宽带(102), 失败时提示并恢复原顺序 */
	static class SetDefaultCallback implements UICallBackDao {
		final V2_RemoveBrandActivity activity;
		final BrandAccountItem item;

		SetDefaultCallback(V2_RemoveBrandActivity activity, BrandAccountItem item) {
			this.activity = activity;
			this.item = item;
		}

		@Override
		public void callBack(Object data) {
			// On success the item is saved as current and a confirmation is toasted; otherwise the
			// failure is toasted and the list is reloaded from preferences, undoing the drag.
			if (data instanceof JSONObject && ResponseData.responseStatus((JSONObject) data)) {
				BandAccountBussiness.SaveCurrentBrandAccountItem(item, activity.getSPU());
				V2_HomeActivity.sActive = true;
				activity.handler.obtainMessage(102, "已设为默认宽带").sendToTarget();
			} else {
				activity.handler.obtainMessage(100, data instanceof JSONObject
						? ((JSONObject) data).optString("description", "设置失败") : "设置失败").sendToTarget();
				activity.loadBrandAccounts();
			}
		}
	}
}
