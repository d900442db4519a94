/*
 * Shows the service-mall tab as a list of images inside V2_HomeActivity. loadItems parses a JSON
 * list of ServiceMallModel stored under "dyn_shop_" plus the tab index. When that list is missing
 * or empty, it falls back to DefaultMenus.getShopMenus() and sets usingDefaultItems so the adapter
 * uses local shop icons. ShopAdapter tags each row with its model, which ShopItemClickListener
 * reads to decide whether login or a bound account is needed before opening the page. refreshList
 * reloads the same list in place and redraws.
 */
package com.v2.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import com.zalvilio.mobilemanager.util.PreferenceStore;
import com.zalvilio.mobilemanager.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.umeng.analytics.MobclickAgent;
import com.v2.activity.V2_HomeActivity;
import com.v2.menu.DefaultMenus;
import com.v2.menu.MenuHelper;
import com.v2.menu.ShopMenuLoader;
import com.v2.util.LoginHelper;
import com.v2.util.ToastUtil;
import com.v2.model.ServiceMallModel;

import java.util.ArrayList;

@SuppressLint({"InflateParams","NewApi"})
public class ServerShopFragment extends Fragment {
	V2_HomeActivity homeActivity;
	final String logTag = ServerShopFragment.class.getName();

	ListView shopListView;
	// The same list instance is handed to ShopAdapter; loadItems clears and refills it instead of
	// replacing it, so the adapter sees new contents after notifyDataSetChanged.
	ArrayList<ServiceMallModel> shopItems;
	boolean usingDefaultItems = false;
	ShopAdapter shopAdapter;
	
	// Created at field initialisation, before attach; it reaches homeActivity through the fragment
	// only when a click happens.
	AdapterView.OnItemClickListener itemClickListener = new ShopItemClickListener(this);

	public static Fragment newInstance(){
		Fragment frag = new ServerShopFragment();
		return frag;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		
		View view = inflater.inflate(R.layout.v2_fragment_serverhall,
				container, false);
		// Needs homeActivity, so it depends on onAttach having run, and it must finish before the
		// adapter is built from shopItems.
		loadItems();
		
		MenuHelper.setupSecondary(homeActivity, homeActivity.getTabIndex(), homeActivity);
	
		shopAdapter = new ShopAdapter(shopItems);//设置Adapter
		shopAdapter.setUseShopIcons(usingDefaultItems); 
		shopListView = (ListView) view.findViewById(R.id.server_hall_list);
		shopListView.setAdapter(shopAdapter);
		shopListView.setOnItemClickListener(itemClickListener);
		shopListView.setSelector(android.R.color.transparent);
		homeActivity.addMoni(2,211);
		
		return view;
	}
	
	private void loadItems(){
		if(shopItems != null)
			shopItems.clear();
		else
			shopItems = new ArrayList<ServiceMallModel>();
		int tabIndex = homeActivity.getTabIndex();
		PreferenceStore ps = new PreferenceStore(homeActivity);
		String serviceMalllStr = ps.getString("dyn_shop_" + tabIndex,new String[] {""});
		Gson json = new Gson();
		// The TypeToken subclass keeps the generic type ArrayList<ServiceMallModel>, so Gson
		// builds ServiceMallModel elements.
		ArrayList<ServiceMallModel> serviceList = json.fromJson(serviceMalllStr, new ShopListToken(this).getType());
		usingDefaultItems = false;
		// Both a null parse result and an empty list fall back to the default menus.
		if(serviceList == null || serviceList.size() == 0){
			serviceList = DefaultMenus.getShopMenus();
			usingDefaultItems = true;
		}
		shopItems.addAll(serviceList);
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		homeActivity = (V2_HomeActivity)activity;
	}
	
	@Override
	public void onPause() {
		MobclickAgent.onPageEnd("服务商城");//友盟统计
		super.onPause();
	}

	@Override
	public void onResume() {
		MobclickAgent.onPageStart("服务商城");//友盟统计
		super.onResume();
	}

	private class ShopAdapter extends BaseAdapter {

		private ArrayList<ServiceMallModel> items;
		private boolean useShopIcons;
		
		public ShopAdapter(ArrayList<ServiceMallModel> serviceList) {
			items = serviceList;
		}
		
		public void setUseShopIcons(boolean useShopIcons){
			this.useShopIcons = useShopIcons;
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int pos) {
			return items.get(pos);
		}

		@Override
		public long getItemId(int pos) {
			return pos;
		}

		@Override
		public View getView(int pos, View convertView, ViewGroup parent) {
			int tabIndex = homeActivity.getTabIndex();
			ServiceMallModel s = items.get(pos);
			View view = null;
			
			if (convertView == null) {
				// A new view is inflated only when there is no recycled one, and the layout's root
				// must be an ImageView for the cast to work.
				view = (ImageView)getActivity().getLayoutInflater().inflate(R.layout.v2_item_server_hall_imageview, parent, false);
			} else {
				view = convertView;
			}
			ImageView iv = (ImageView)view;
			int defaultImageId = R.drawable.placeholder_grid_item; 
			// Default items use the local drawable named "shop_" plus the menu code as the
			// placeholder; server items use the generic grid placeholder.
			if(useShopIcons){ /*使用本地图标*/
				defaultImageId = MenuHelper.getDrawableId(homeActivity, "shop_" + s.getMenuCode());
			}
			
			String imageUrl = s.getImage();
			if(!TextUtils.isEmpty(imageUrl)){
				int index = imageUrl.lastIndexOf(".");
				if(index != -1){
					imageUrl.substring(0,index);
				}
			}
			
			ShopMenuLoader.loadIcon(homeActivity, iv, s, defaultImageId);
			
			// The click listener reads the model back from this tag rather than from the position.
			view.setTag(s);
			return view;
		}

	}

	public void refreshList() {
		ToastUtil.log(logTag, "updateList");
		loadItems();
		// Depends on onCreateView having run, since shopAdapter is created there; the icon mode is
		// re-read because a reload may switch between stored and default items.
		shopAdapter.setUseShopIcons(usingDefaultItems);
		shopAdapter.notifyDataSetChanged();
	}


	/** 服务商城的列表 */
	static class ShopListToken extends TypeToken<ArrayList<ServiceMallModel>> {
		ShopListToken(ServerShopFragment fragment) {
		}
	}

	/** 点商城项: 按需要先登录或关联宽带, 再打开其页面 */
	static class ShopItemClickListener implements AdapterView.OnItemClickListener {
		final ServerShopFragment fragment;

		ShopItemClickListener(ServerShopFragment fragment) {
			this.fragment = fragment;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			V2_HomeActivity activity = fragment.homeActivity;
			ServiceMallModel model = (ServiceMallModel) view.getTag();
			// An item whose needLogin is 3 sends a logged-out user to login, and one whose
			// needBrandAccount is 3 shows the bind hint when no account is bound; both stop before
			// the page opens.
			if (model.getNeedLogin() == 3 && !activity.isLoggedIn()) {
				activity.startLoginForResult(-1);
				return;
			}
			if (model.getNeedBrandAccount() == 3 && !activity.hasBoundAccount()) {
				LoginHelper.showBindAccountHint(activity);
				return;
			}
			// The final flag is true whenever needLogin is greater than 1.
			activity.openMonitorPage(model.getTitle(), model.getcPoint(), model.getpPoint(), model.getcPoint(),
					model.getpPoint(), model.getAddress(), model.getNeedLogin() > 1);
		}
	}
}
