/*
 * Drives a nearby-places panel inside an Activity: it takes the device location, runs a Baidu map
 * POI search for a fixed keyword within 1.5 km, keeps only results whose name contains a fixed
 * substring, and lists them with their distance from the user. The expected call order is the
 * constructor, then onCreate to bind the views, then onStart(true) to start the loading animation
 * and the search; reSet clears the flags so a later onStart(true) runs the whole search again.
 * Results arrive through the MKSearchListener built in SearchInit. That listener either fills the
 * shared list and lets initPageItem hide the loading page, or hands control to SearchNearBy for a
 * delayed retry. The adapter reads the outer location and the same list object.
 */
package com.zalvilio.mobilemanager.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.location.Location;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.search.MKAddrInfo;
import com.baidu.mapapi.search.MKBusLineResult;
import com.baidu.mapapi.search.MKDrivingRouteResult;
import com.baidu.mapapi.search.MKPoiInfo;
import com.baidu.mapapi.search.MKPoiResult;
import com.baidu.mapapi.search.MKSearch;
import com.baidu.mapapi.search.MKSearchListener;
import com.baidu.mapapi.search.MKShareUrlResult;
import com.baidu.mapapi.search.MKSuggestionResult;
import com.baidu.mapapi.search.MKTransitRouteResult;
import com.baidu.mapapi.search.MKWalkingRouteResult;
import com.baidu.mapapi.utils.CoordinateConvert;
import com.baidu.mapapi.utils.DistanceUtil;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.zalvilio.mobilemanager.R;
import com.zalvilio.mobilemanager.UIApplication;
import com.zalvilio.mobilemanager.roam.MapLocation;
import com.zalvilio.mobilemanager.roam.PointInfo;
import com.zalvilio.mobilemanager.util.LogUtil;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class MainNearBusinessHall {
	
	public static final String TAG = "NearBusinessHall";
	/**
	 * Set once onStart(true) has tried to locate. Together with isHaveToRequestPOI and
	 * isRequestSuccess it decides whether another onStart(true) repeats the search, which happens
	 * while any of the three is false.
	 */
	public boolean isPageComed = false;
	
	// 避免出现循环加载
	public long onCreateStartTime;
	public long onCreateEndTime;
	/**
	 * Read by initPageItem: the loading page stays up until at least this many milliseconds after
	 * onCreateStartTime.
	 */
	public long OnCreateBetween = 1000; // 为了防止 Loading 界面与真正数据的不同步，
										// 强制至少显示 1000 毫秒
	
	// 是否需要请求附近的信息（定位到为准，不需要不定位）
	public boolean isHaveToRequestPOI = false;
	// 是否成功返回
	public boolean isRequestSuccess = false;

	// 列表
	public ListView main_near_listview;
	/**
	 * The same list object is handed to the adapter, so results must be cleared and refilled in
	 * place; assigning a new list here would leave the adapter showing the old one.
	 */
	public List<MKPoiInfo> list;
	private Context context;
	public NearBusinessHallPOIAdapter adapter;

	/**
	 * Set by onStart(false); once true, later onStart(true) calls no longer restart the animation
	 * until reSet clears it.
	 */
	private boolean isLoadingAnimationOvered = false;

	private MKSearch mSearch = null;
	public Location location;
	/**
	 * searchTimes counts SearchNearBy calls since SearchInit. With searchInteval 1000 and
	 * searchTryMaxTimes 3, searches run at 0 ms and 1000 ms, and the third call shows the retry
	 * state instead of searching.
	 */
	private int searchTimes = 0;
	private int searchInteval = 1000;
	private int searchTryMaxTimes = 3;

	public LinearLayout loading_linearLayout;
	public ImageView animation_loading;
	public TextView loading_inloding_tv;

	public void onCreate() {
		initWidget();
	}

	/**
	 * Shows the loading page and clears the retry count and all state flags, so the next
	 * onStart(true) animates, relocates and searches again.
	 */
	public void reSet()
	{
		loading_linearLayout.setVisibility(View.VISIBLE);
		searchTimes = 0;
		isLoadingAnimationOvered = false;
		isPageComed = false;
		isHaveToRequestPOI = false;
		isRequestSuccess = false;
	}

	public void onStart(boolean start) {
		// The animation only restarts when no finished load has stopped it and retries are not
		// used up; e.g. after two failed searches searchTimes is 3, so the failure text stays
		// without animation.
		if(start&&!isLoadingAnimationOvered&&searchTimes<searchTryMaxTimes){
			
			animation_loading.setImageResource(R.anim.dialog_wait);
			AnimationDrawable animationDrawable = (AnimationDrawable) (animation_loading
					.getDrawable());
			animationDrawable.start();
		}else if(!start){
			AnimationDrawable animationDrawable = (AnimationDrawable) (animation_loading
					.getDrawable());
			animationDrawable.stop();
			isLoadingAnimationOvered = true;
		}
		// Relocation is skipped only after a located start whose search succeeded. If location is
		// null, isHaveToRequestPOI stays false, so the next onStart(true) tries again.
		if(start&&(!isPageComed||!isHaveToRequestPOI||!isRequestSuccess)){ // 保证已经处于未加载完成时,即在未加载完成的时候才花时间定位
			// Start of the minimum-display window that initPageItem measures against.
			onCreateStartTime = System.currentTimeMillis();
			LogUtil.log("onCreateStartTime: " + onCreateStartTime);
			location = UIApplication.getInstance().getLocation();
			if(location != null){
				isHaveToRequestPOI = true;
				SearchInit();
			}else{
				isHaveToRequestPOI = false;
			}
			isPageComed = true;
		}
	}

	public MainNearBusinessHall(Context context) {
		this.context = context;
	}

	protected void initWidget() {

		// 列表初始化
		main_near_listview = (ListView) ((Activity) context)
				.findViewById(com.zalvilio.mobilemanager.R.id.main_near_listview);
		list = new ArrayList<MKPoiInfo>(); 

		// / 动画控制器初始化
		loading_linearLayout = (LinearLayout) ((Activity) context)
				.findViewById(com.zalvilio.mobilemanager.R.id.main_near_loading_page); // 隐藏控制器
		animation_loading = (ImageView) ((Activity) context)
				.findViewById(com.zalvilio.mobilemanager.R.id.animation_loading); // 动画控制器
		loading_inloding_tv = (TextView) ((Activity) context)
				.findViewById(com.zalvilio.mobilemanager.R.id.loading_inloding_tv); // 动画字体控制器
		loading_inloding_tv.setVisibility(View.VISIBLE);
		
		loading_inloding_tv
				.setText(context.getString(R.string.roam_info_middle_lv_loading_in)); // 文字放置

		// While loading, a click only shows a toast; SearchNearBy replaces this listener with a
		// retry handler once attempts run out.
		loading_linearLayout.setClickable(true);
		loading_linearLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Toast.makeText(context, "loading_linearLayout.onclick..",
						Toast.LENGTH_SHORT).show();
			}
		});

			adapter = new NearBusinessHallPOIAdapter(context,list);
			main_near_listview.setAdapter(adapter);

			// Read here as well as in onStart, so the adapter's getCount can compute its origin
			// point as soon as the list is attached.
			location = UIApplication.getInstance().getLocation();
	}
	
	// 初始化Search
	public void SearchInit() {
		UIApplication app = (UIApplication) context.getApplicationContext();

		// A new MKSearch is made on every SearchInit, and its listener writes into the shared list
		// and the flags of this object.
		mSearch = new MKSearch();
		// 设置POI检索每页返回的结果数量
		MKSearch.setPoiPageCapacity(30);
		mSearch.init(app.mBMapManager, new MKSearchListener() {

			@Override
			public void onGetAddrResult(MKAddrInfo res, int error) {

			}

			@Override
			public void onGetDrivingRouteResult(MKDrivingRouteResult res,
					int error) {

			}

			@Override
			public void onGetPoiDetailSearchResult(int type, int error) {
				if (error != 0) {
					Toast.makeText(context, "抱歉，未找到结果", Toast.LENGTH_SHORT)
							.show();
				} else {
					Toast.makeText(context, "成功，查看详情页面", Toast.LENGTH_SHORT)
							.show();
				}
			}

			@Override
			public void onGetPoiResult(MKPoiResult res, int type, int error) {
				Log.i("onGetPoiResult", "onGetPoiResult...");
				// A failed or missing response goes to SearchNearBy, which counts it against the
				// retry limit.
				if (error != 0 || res == null) {
					LogUtil.log("抱歉，未找到结果");
					isRequestSuccess = false;
					SearchNearBy();	// 重复请求POI（数据获取）
					return;
				}

				// 找到地址信息结果
				if (res.getCurrentNumPois() > 0) {
					isRequestSuccess = true;
					
					list.clear();
					List<MKPoiInfo> temp_list = res.getAllPoi();
					for(int i = 0;i<temp_list.size();i++){
						MKPoiInfo info = temp_list.get(i);
						// Entries whose name lacks the fixed substring are dropped, so a
						// successful response can still leave the list empty.
						if(info.name != null && info.name.contains("电信")){//	名字里有关电信的，都给以保留
							LogUtil.log("1:"+info.name);
							list.add(info);
						}else{
							LogUtil.log("2:"+info.name);
						}
						
					}

					// The list is redrawn before initPageItem schedules hiding the loading page.
					adapter.notifyDataSetChanged();
					
					initPageItem();
					return;
				} else if (res.getCityListNum() > 0) {
					String strInfo = "在";
					for (int i = 0; i < res.getCityListNum(); i++) {
						strInfo += res.getCityListInfo(i).city;
						strInfo += ",";
					}
					strInfo += "找到结果";
					Toast.makeText(context, strInfo, Toast.LENGTH_LONG).show();
				}
				isRequestSuccess = false;
				SearchNearBy();	// 重复请求POI（数据获取）
			}

			@Override
			public void onGetShareUrlResult(MKShareUrlResult result, int type,
					int error) {

			}

			@Override
			public void onGetSuggestionResult(MKSuggestionResult res, int arg1) {
				if (res == null || res.getAllSuggestions() == null) {
					return;
				}
			}

			@Override
			public void onGetTransitRouteResult(MKTransitRouteResult res,
					int error) {

			}

			@Override
			public void onGetWalkingRouteResult(MKWalkingRouteResult res,
					int error) {

			}
			
			@Override
			public void onGetBusDetailResult(MKBusLineResult result, int iError) {
				
			}

		});
		// Resetting here makes each SearchInit start a fresh retry cycle.
		searchTimes = 0;
		SearchNearBy();
	}

	/**
	 * Either schedules the next search with a growing delay or, once the limit is reached, stops
	 * the animation and turns the loading page into a retry button.
	 */
	private void SearchNearBy() {
		searchTimes ++;
		// For example, SearchInit's call makes searchTimes 1 and searches at once. The first
		// failure makes it 2 and searches after 1000 ms, and the second failure makes it 3, which
		// lands here.
		if(searchTimes>=searchTryMaxTimes){
			AnimationDrawable animationDrawable = (AnimationDrawable) (animation_loading.getDrawable());
			animationDrawable.stop();
			loading_inloding_tv.setText(context.getString(R.string.roam_info_middle_lv_loading_failretry));
			loading_linearLayout.setClickable(true);
			loading_linearLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// A retry only starts when a location is available; otherwise the click does
					// nothing.
					location = UIApplication.getInstance().getLocation();
					if (location == null) {
						return;
					}
					LogUtil.log("正在重新请求加载中...");
					AnimationDrawable animationDrawable = (AnimationDrawable) (animation_loading
							.getDrawable());
					animationDrawable.start();
					loading_inloding_tv
							.setText(context
									.getString(R.string.roam_info_middle_lv_loading_in));
					loading_linearLayout.setClickable(false);
					// Calls search directly without resetting searchTimes, so a failure after this
					// click comes straight back to this branch and offers the retry again.
					search();
					loading_linearLayout.setClickable(false);
					Toast.makeText(context, "正在重新请求加载中...", Toast.LENGTH_SHORT).show();
				}
			});
			
		}else{
			animation_loading.setImageResource(R.anim.dialog_wait);
			AnimationDrawable animationDrawable = (AnimationDrawable) (animation_loading
					.getDrawable());
			animationDrawable.start();
			loading_inloding_tv
					.setText(context
							.getString(R.string.roam_info_middle_lv_loading_in));
			loading_linearLayout.setClickable(false);
			int searchInteval = this.searchInteval;
			
			// The delay grows linearly: (1-1)*1000 = 0 ms for the first attempt, (2-1)*1000 = 1000
			// ms for the second.
			final int waitingTime = (searchTimes-1) * searchInteval;
			
			// A Handler built without a Looper argument binds to the calling thread's looper, so
			// the delayed search runs on that thread.
			Handler handler= new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                	
                	search();	// 搜索
                	
                }
            }, waitingTime);
			
		}
	}

	/**
	 * Converts the stored Location to a Baidu GeoPoint and starts a nearby POI search; the answer
	 * arrives later in onGetPoiResult.
	 */
	private int search() {

		String key = "中国电信营业厅";
		GeoPoint bdpt;
		Log.i("point", "provider:" + location.getProvider() + " location: "
				+ location.getLatitude() + ":" + location.getLongitude());
		// Coordinates are scaled to integer microdegrees, e.g. latitude 31.2304 becomes 31230400;
		// the cast truncates rather than rounds. A provider named "BD" is taken as already in
		// Baidu coordinates.
		if(location.getProvider() != null && location.getProvider().equals("BD")){
			bdpt = new GeoPoint((int) (location.getLatitude() * 1E6),
					(int) (location.getLongitude() * 1E6));
		}else{
			// 非百度定位的坐标按 WGS84 转换为百度坐标
			GeoPoint point = new GeoPoint((int) (location.getLatitude() * 1E6),
					(int) (location.getLongitude() * 1E6));

			Log.i("point",
					point.getLatitudeE6() + ":" + point.getLongitudeE6());

			bdpt = CoordinateConvert.fromWgs84ToBaidu(point);
		}

		Log.i("bdpt",
				bdpt.getLatitudeE6() + ":" + bdpt.getLongitudeE6());

		// Search radius in metres around the converted point.
		int radius = 1500;	// 1.5公里
		int rv = mSearch.poiSearchNearBy(key, bdpt,radius);
		return rv;

	}

	/**
	 * Shows the shared POI list, one row per entry, with the distance from the user and a button
	 * that opens the map for that entry.
	 */
	private class NearBusinessHallPOIAdapter extends BaseAdapter {
		private Context context;
		private LayoutInflater mInflate;
		private List<MKPoiInfo> mDatalist;
		GeoPoint bdpt = null;
		/**
		 * Besides returning the size, it recomputes bdpt from the current location, and getView
		 * uses that as the origin for every distance. When location is null, bdpt keeps its
		 * previous value.
		 */
		@Override
		public int getCount() {
			if (location == null){
				return mDatalist.size();
			}else{
				// 非百度定位的坐标按 WGS84 转换为百度坐标
				if(location.getProvider() != null && location.getProvider().equals("BD")){
					bdpt = new GeoPoint((int) (location.getLatitude() * 1E6),
							(int) (location.getLongitude() * 1E6));
				}else{
					GeoPoint point = new GeoPoint((int) (location.getLatitude() * 1E6),
							(int) (location.getLongitude() * 1E6));
					Log.i("point",
							point.getLatitudeE6() + ":" + point.getLongitudeE6());
					bdpt = CoordinateConvert.fromWgs84ToBaidu(point);
				}
				Log.i("getCount>>>bdpt",
						bdpt.getLatitudeE6() + ":" + bdpt.getLongitudeE6());
				
				return mDatalist.size();
			}
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ListEntry listentry = null;
			// Recycled rows reuse the ListEntry stored in their tag; new rows are inflated and
			// their child views looked up once.
			if (convertView != null) {
				listentry = (ListEntry) convertView.getTag();
			} else {
				convertView = mInflate.inflate(
						R.layout.roam_activity_info_lv_item, null);
				listentry = new ListEntry();
				listentry
						.setIcon((ImageView) convertView
								.findViewById(R.id.roam_lv_location_icon));
				listentry.setName((TextView) convertView
						.findViewById(R.id.roam_lv_location_name));
				listentry.setPath((TextView) convertView
						.findViewById(R.id.roam_lv_location_path));

				listentry.setDistance((TextView) convertView
						.findViewById(R.id.roam_lv_location_distance));
				listentry.setSearch((Button) convertView
						.findViewById(R.id.roam_lv_location_search));
				convertView.setTag(listentry);
			}

			final MKPoiInfo info = mDatalist.get(position);
			listentry.getName().setText(info.name);

			listentry.getPath().setText(info.address);

			GeoPoint bd_loc = info.pt;
			// Distance in metres between the origin from getCount and the POI point, formatted by
			// unitDistance.
			double distance = DistanceUtil.getDistance(bdpt, bd_loc);
			listentry.getDistance().setText(unitDistance(distance));
			// The POI rides on the button's tag, so the listener reads the entry for the row
			// clicked even after the row view is recycled.
			listentry.getSearch().setTag(info);
			listentry.getSearch().setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					MKPoiInfo info = (MKPoiInfo) v.getTag();
					Log.i("MKPoiInfo:", "address:" + info.address + "\ncity:"
							+ info.city + "\nePoiType:" + info.ePoiType
							+ "\nhasCaterDetails:" + info.hasCaterDetails
							+ "\nname:" + info.name + "\nphoneNum:"
							+ info.phoneNum + "\npostCode:" + info.postCode
							+ "\npt:" + info.pt.getLatitudeE6() + " "
							+ info.pt.getLongitudeE6() + "\nuid:" + info.uid);
					// Opens MapLocation with the user's Location and the chosen POI wrapped as a
					// PointInfo.
					PointInfo point = new PointInfo(info.uid, info.city,
							info.name, info.address, info.pt);
					Intent mloc = new Intent(context, MapLocation.class);
					mloc.putExtra("Location", location);
					mloc.putExtra("PoiInfo", point);
					context.startActivity(mloc);
				}
			});
			return convertView;
		}

		/**
		 * Every positive distance is shown in kilometres with one decimal, e.g. 1234 m becomes
		 * 1.234 and prints as 1.2. Zero or negative keeps the default text.
		 */
		public String unitDistance(double dis) {
			String distanceText = "很近";
			if (dis > 0) {
				float f = (float) dis;
				DecimalFormat normaldf = new DecimalFormat("0");
				DecimalFormat scidf = new DecimalFormat("0.0");
				if (dis >= 1000) {
					if (dis >= 1000000) {
						f = f / 1000;
						distanceText = scidf.format(f) + "公里";
					} else {
						f = f / 1000;
						distanceText = scidf.format(f) + "公里";
					}
				} else {
					f = f / 1000;
					distanceText = scidf.format(f) + "公里";
				}

			}
			return distanceText;
		}

		private NearBusinessHallPOIAdapter(Context context,
				List<MKPoiInfo> list) {
			this.context = context;
			mInflate = LayoutInflater.from(context);
			mDatalist = list;
		}

		/**
		 * Holds a row's child views so recycled rows skip the findViewById lookups; it is stored
		 * as the row view's tag.
		 */
		private class ListEntry {
			private ImageView icon;
			private TextView name;
			private TextView path;
			private TextView distance;
			private Button search;

			public ImageView getIcon() {
				return this.icon;
			}

			public void setIcon(ImageView imageView) {
				this.icon = imageView;
			}

			public TextView getName() {
				return name;
			}

			public void setName(TextView name) {
				this.name = name;
			}

			public TextView getPath() {
				return path;
			}

			public void setPath(TextView path) {
				this.path = path;
			}

			public TextView getDistance() {
				return distance;
			}

			public void setDistance(TextView distance2) {
				distance = distance2;
			}

			public Button getSearch() {
				return search;
			}

			public void setSearch(Button search) {
				this.search = search;
			}
		}
	}

	// 初始化item和LoadingItem
	protected void initPageItem(){
		onCreateEndTime = System.currentTimeMillis();
		// Remaining wait to fill the minimum display time, e.g. 1000 - 300 ms elapsed gives 700
		// ms. A negative result such as 1000 - 1500 is clamped to 0 below.
		long waitingTime = OnCreateBetween - (onCreateEndTime-onCreateStartTime);
		LogUtil.log("onCreateStartTime: " + onCreateStartTime +
				" onCreateEndTime: " + onCreateEndTime +
				" waitingTime: "+waitingTime);
		if(waitingTime < 0){
			waitingTime = 0;
		}
		Handler handler= new Handler();
		final long flagTime = waitingTime;
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
            	// onStart(false) stops the animation and marks it over, so later onStart(true)
            	// calls do not restart it until reSet.
            	onStart(false);// 停止等待动画并隐藏
            	loading_linearLayout.setVisibility(View.GONE);
        		AnimationDrawable animationDrawable = (AnimationDrawable) (animation_loading.getDrawable());
        		animationDrawable.stop();
        		loading_linearLayout.setClickable(false);
            }
        }, flagTime);
		
	}
}
