/*
 * Lists the user's broadband accounts grouped by install address and lets the user switch the
 * current one. onCreate loads the saved UserInfo through PreferenceStore and flattens its brand
 * list into accountItems, where each address gets a title row followed by its account rows;
 * AccountAdapter renders that list. Tapping an account row copies its fields into UserInfo, stores
 * it, and returns to HomeActivity with the updated object.
 */
package com.zalvilio.mobilemanager.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zalvilio.mobilemanager.R;
import com.zalvilio.mobilemanager.SuperActivity;
import com.zalvilio.mobilemanager.business.UserInfoLoader;
import com.zalvilio.mobilemanager.model.BrandAccount;
import com.zalvilio.mobilemanager.model.BrandAccountItem;
import com.zalvilio.mobilemanager.model.UserInfo;
import com.zalvilio.mobilemanager.util.PreferenceStore;
import com.zalvilio.mobilemanager.util.StringUtil;
import com.zalvilio.peace.mobilemanager.ui.HomeActivity;
import com.v2.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;
import com.zalvilio.mobilemanager.util.Utils;

/**
 * 切换带宽账号页面
 */
public class ChangeAccountActivity extends SuperActivity {
	ListView	listView;
	AccountAdapter	adapter;
	View	backButton;
	UserInfo userInfo;
    /**
     * Flat list mixing title rows and account rows; the adapter counts and indexes it directly, so
     * its order is the display order.
     */
    List<BrandAccountItem> accountItems;
    /**
     * Created in loadAccounts and reused for loading, for the per-row getCurrentBrandAccountItem
     * call and for storing the choice on tap.
     */
    PreferenceStore		dialogHelper = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.account_change);
		// Must run before the adapter is attached, since getCount reads accountItems.size() and
		// needs a non-null list.
		loadAccounts();
		listView = (ListView) findViewById(R.id.account_change_list);
		listView.setSelector(android.R.color.transparent);
		adapter = new AccountAdapter();
		listView.setAdapter(adapter);
		backButton = findViewById(R.id.btn_back);
		// clickHandler is a field initializer, so it already exists when onCreate registers it
		// here.
		backButton.setOnClickListener(clickHandler);
	}

	/**
	 * Only the back button is handled; any other view passed in is ignored.
	 */
	private final View.OnClickListener	clickHandler	= new View.OnClickListener() {
														public void onClick(View v) {
															if (backButton == v) {
																ChangeAccountActivity.this.finish();
															}
														}
													};

    /**
     * A null or empty brand list returns right after accountItems is created, leaving an empty
     * list rather than null; null entries are skipped.
     */
    private void loadAccounts() {
        dialogHelper = new PreferenceStore(this);
        userInfo = UserInfoLoader.load(dialogHelper);
        accountItems = new ArrayList<BrandAccountItem>();
        List<BrandAccount> accountlsit = userInfo.getBrandList();
        if (accountlsit == null || accountlsit.size() <= 0)
            return;
        for (int i = 0; i < accountlsit.size(); ++i) {
            BrandAccount account = accountlsit.get(i);
            if (account != null) {
                addAccount(account);
            }
        }
    }

    /**
     * The first account, or one whose address is not yet listed, gets a new title row plus its row
     * at the end; otherwise its row goes right after the last row with that address. Example:
     * addresses A, B, A give title A, A1, title B, B1, then A2 is inserted at index 2, giving
     * title A, A1, A2, title B, B1.
     */
    private void addAccount(BrandAccount account) {
        if (account == null)
            return;
        if (accountItems == null || accountItems.size() <= 0) {
            addAccountWithTitle(account);
        } else {
            int index = findAddressIndex(account.getAddress());
            if (index > -1) {
                BrandAccountItem item = new BrandAccountItem();
                item.setProdSpecId(account.getProdSpecId());
                // Both the broadband and the iTV fields take the same net account value, as in
                // addAccountWithTitle.
                item.setBandAccount(account.getNetAccount());
                item.setItvAccount(account.getNetAccount());
                item.setStatus(account.getStatus());
                item.setAddress(account.getAddress());
                item.setAccessNumber(account.getAccessNumber());
                accountItems.add(index + 1, item);
            } else {
                addAccountWithTitle(account);
            }
        }
    }

    /**
     * Appends a title row carrying only the address with isTitle true, then the account row with
     * isTitle false, so a new group's account row always directly follows its title.
     */
    private void addAccountWithTitle(BrandAccount account) {
        BrandAccountItem titleItem = new BrandAccountItem();
        titleItem.setAddress(account.getAddress());
        titleItem.setTitle(true);
        BrandAccountItem item = new BrandAccountItem();
        item.setAddress(account.getAddress());
        item.setAccessNumber(account.getAccessNumber());
        item.setProdSpecId(account.getProdSpecId());
        item.setBandAccount(account.getNetAccount());
        item.setItvAccount(account.getNetAccount());
        item.setStatus(account.getStatus());
        item.setTitle(false);
        accountItems.add(titleItem);
        accountItems.add(item);
    }

    /**
     * Returns the last index whose address equals the argument, two nulls counting as equal, or -1
     * when none match. Title rows count too, so a group with one account returns its account row,
     * not its title.
     */
    private int findAddressIndex(String address) {
        int index = -1;
        for (int j = 0; j < accountItems.size(); j++) {
            BrandAccountItem item = accountItems.get(j);
            if (item != null && (item.getAddress() == null ? address == null : item.getAddress().equals(address))) {
                index = j;
            }
        }
        return index;
    }

    /**
     * Renders each accountItems entry as one recycled row whose sections are shown or hidden by
     * item type; getItem returns the position itself, not the item.
     */
    public class AccountAdapter extends BaseAdapter {
        /**
         * Holds the number of the most recently rendered title; account rows reuse whatever value
         * the last title render left, since only title rows update it.
         */
        int titleCount = 0;

        public int getCount() {
            return accountItems.size();
        }

        public Object getItem(int position) {
            return position;
        }

        public long getItemId(int position) {
            return position;
        }

        /**
         * Counts title rows in positions 0 through position inclusive, clamped to the list size;
         * for title A, A1, A2, title B, B1, position 3 gives 2.
         */
        private int countTitlesUpTo(int position) {
            int count = 0;
            for (int i = 0; i <= position && i < accountItems.size(); i++) {
                BrandAccountItem row = accountItems.get(i);
                if (row != null && row.isTitle()) {
                    count++;
                }
            }
            return count;
        }

        public View getView(final int position, View convertView, ViewGroup parent) {
            LayoutInflater inflate = LayoutInflater.from(ChangeAccountActivity.this);
            // A fresh holder is built on each call but replaced by the tagged one when a view is
            // recycled; only newly inflated views fill it through findViewById.
            ViewHolder holder = new ViewHolder();
            if (convertView == null) {
                convertView = inflate.inflate(R.layout.account_change_item, parent, false);
                holder.addressText = (TextView) convertView.findViewById(R.id.change_address);
                holder.bandwidthText = (TextView) convertView.findViewById(R.id.change_bandwidth);
                holder.itvText = (TextView) convertView.findViewById(R.id.change_itv);
                holder.normalLayout = convertView.findViewById(R.id.change_account_layout);
                holder.statusIcon = (ImageView) convertView.findViewById(R.id.change_status_icon);
                holder.titleLayout = convertView.findViewById(R.id.change_address_layout);
                holder.specialLayout = convertView.findViewById(R.id.change_account_special_layout);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            BrandAccountItem item = accountItems.get(position);
            // Title rows show only the title section. Account rows show the normal section when
            // prodSpecId is exactly "9" and the special section otherwise; a null item also takes
            // the special branch.
            if (item != null && item.isTitle()) {
                titleCount = countTitlesUpTo(position);
                holder.titleLayout.setVisibility(View.VISIBLE);
                holder.normalLayout.setVisibility(View.GONE);
                holder.specialLayout.setVisibility(View.GONE);
            } else {
                holder.titleLayout.setVisibility(View.GONE);
                if (item != null && !Utils.isEmpty(item.getProdSpecId()) && item.getProdSpecId().equals("9")) {
                    holder.normalLayout.setVisibility(View.VISIBLE);
                    holder.specialLayout.setVisibility(View.GONE);
                } else {
                    holder.normalLayout.setVisibility(View.GONE);
                    holder.specialLayout.setVisibility(View.VISIBLE);
                }
            }

            // The number after the label appears only when the list has more than two rows: a
            // single address with one account shows none, while title A, A1, A2 shows 1.
            String indexCount = (accountItems.size() > 2) ? (titleCount + "") : "";
            ToastUtil.debug("antyi", accountItems.size() + "");
            String address = "安装地址" + indexCount + "：";
			String addressTemp = item.getAddress();
			if (addressTemp != null && !addressTemp.equals("")) {
                address = address + StringUtil.formatAddress(item.getAddress());
			}
            holder.addressText.setText(address);
            // Empty accounts clear the text explicitly, because a recycled view may still hold the
            // previous row's value.
            if (!Utils.isEmpty(item.getBandAccount())) {
                String bandAccont = StringUtil.hiddenNumber(item.getBandAccount()) + "";
                holder.bandwidthText.setText("宽带 " + bandAccont);
            } else {
                holder.bandwidthText.setText("");
            }
            if (!Utils.isEmpty(item.getItvAccount())) {
                String sessionId = String.format("%s", item.getItvAccount());
                String itv = StringUtil.hiddenNumber(sessionId) + "";
                holder.itvText.setText("iTV   " + itv);
            } else {
                holder.itvText.setText("");
            }
            userInfo.getCurrentBrandAccountItem(dialogHelper, userInfo);
            // The listener goes on the normal section only, so title rows and special rows get no
            // tap action here. Each render replaces the listener on a recycled view, so position
            // always matches the row shown.
            holder.normalLayout.setOnClickListener(new View.OnClickListener() {
				
				// Status, access number and session id are read from the tapped item.
				public void onClick(View v) {
                    BrandAccountItem item2 = accountItems.get(position);
                    String status = item2.getStatus();
                    String accessNumber = item2.getAccessNumber();
                    String sessionId = item2.getSessionId();
                    accountItems.set(position, item2);
                    userInfo.setStatus(status);
                    userInfo.setAccessNumber(accessNumber);
                    userInfo.setSessionId(sessionId);
                    userInfo.setBandAccount(item2.getBandAccount());
                    userInfo.setITVAccount(item2.getItvAccount());
                    userInfo.setCheckBandAccount(item2.getBandAccount());

                    // The check access number and check session id are filled only while empty, so
                    // they keep the first values ever set; the check band account is overwritten
                    // on every switch.
                    if (Utils.isEmpty(userInfo.getCheckAccessNumber())) {
                        userInfo.setCheckAccessNumber(userInfo.getAccessNumber());
                    }

                    if (Utils.isEmpty(userInfo.getCheckSessionId())) {
                        userInfo.setCheckSessionId(userInfo.getSessionId());
                    }
                    // Stored before HomeActivity starts, so the choice persists even though
                    // UserInfo also travels in the "UserInfo" extra.
                    UserInfoLoader.store(dialogHelper, userInfo);
					Intent intent = new Intent(ChangeAccountActivity.this, HomeActivity.class);
                    intent.putExtra("UserInfo", userInfo);
                    // When HomeActivity is already in the task, FLAG_ACTIVITY_CLEAR_TOP closes the
                    // activities above it, this page included.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
                }
            });
            return convertView;
        }
    }

	/**
	 * Caches the views of one inflated row and is kept as the row view's tag, so recycled rows
	 * skip the findViewById lookups.
	 */
	static class ViewHolder {
		public View		normalLayout;
		public View		titleLayout;
		public View		specialLayout;
		public TextView	addressText;
		public TextView	bandwidthText;
		public TextView	itvText;
		public ImageView	statusIcon;
	}
}
