/*
 * Shows nearby business halls in a list behind a ViewFlipper whose child 0 is a loading page.
 * onCreate hides the sort tabs, binds the list to an adapter over hallList and calls
 * refreshHallList. That method hands this activity to a new MainNearBusinessHall and runs its
 * onCreate and then onStart(true); the tab and refresh listeners restart the same path. Each row's
 * navigate button carries its BusinessHall as a tag, and tapping it opens MapLocation with that
 * hall and currentLocation.
 */
package com.zalvilio.mobilemanager.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.location.Location;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.zalvilio.mobilemanager.R;
import com.zalvilio.mobilemanager.SuperActivity;
import com.zalvilio.mobilemanager.UIApplication;
import com.zalvilio.mobilemanager.model.BusinessHall;
import com.zalvilio.mobilemanager.roam.MapLocation;
import com.zalvilio.mobilemanager.util.LogUtil;
import com.zalvilio.mobilemanager.util.PreferenceStore;

import java.util.ArrayList;
import java.util.List;

/**
 * 附近营业厅
 *
 */
public class NearBusinessHall extends SuperActivity
{
	ListView hallListView;

	/**
	 * Passed by reference to hallAdapter, so the items in this list are what the adapter shows.
	 */
	List<BusinessHall> hallList;

	HallAdapter hallAdapter;

    /**
     * Copied once from the application in initViews, so later fixes are not picked up. It can be
     * null when no fix existed at creation, and navigation passes it on as is.
     */
    Location currentLocation;

    private TextView tabNearest;
    private TextView tabFarthest;
    private TextView tabAll;

    private ViewFlipper contentFlipper;

    private long createStartTime;

    private LinearLayout refreshLayout;

    /**刷新旋转图*/
    private ImageView loadingImage;

    /**刷新等待文字*/
    private TextView loadingText;

	private long refreshInterval = 1000L;

	boolean isLoading = false;

	private View.OnClickListener tabClickListener = new TabClickListener(this);
    /**
     * 0 for nearest, 1 for farthest, 2 for all; TabClickListener sets it before each refresh.
     */
    private int currentTab = 0;
    private int searchRadius = 1000;
    private int maxRetryCount = 3;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		UIApplication app = (UIApplication)this.getApplication();
		setContentView(R.layout.near_business_hall);
		initTabs();
        initViews();
		// initTabs and initViews run first, so every view and list field is set before loading
		// starts.
		refreshHallList();
	}

    @Override
    protected void onStart()
    {
        super.onStart();
        // While the loading page (child 0) is shown, the dialog_wait animation is set and started;
        // otherwise the animation already in the image is stopped.
        if(contentFlipper.getDisplayedChild() == 0)
        {
            ImageView loader = ((ImageView)this.findViewById(R.id.animation_loading));
            loader.setImageResource(R.anim.dialog_wait);

            ((AnimationDrawable) loader.getDrawable()).start();
        }
        else
        {
            ((AnimationDrawable) ((ImageView)this.findViewById(R.id.animation_loading)).getDrawable()).stop();
        }
    }

    private void initTabs()
	{
        tabNearest = (TextView)findViewById(R.id.v2_title_back);
        tabFarthest = (TextView)findViewById(R.id.near_tab_farthest);
        tabAll = (TextView)findViewById(R.id.near_tab_all);

        tabNearest.setOnClickListener(tabClickListener);
        tabFarthest.setOnClickListener(tabClickListener);
        tabAll.setOnClickListener(tabClickListener);

        TextView tipText = (TextView)findViewById(R.id.near_tip_text);
        tipText.setText(getString(R.string.near_hall_tip));

        // The nearest tab keeps its space but is invisible, and the other two are removed from
        // layout, so none can be tapped until shown.
        tabNearest.setVisibility(View.INVISIBLE);
        tabFarthest.setVisibility(View.GONE);
        tabAll.setVisibility(View.GONE);
	}

	private void initViews()
	{
        /**创建时的时间*/
        createStartTime = System.currentTimeMillis();
        LogUtil.log("onCreateStartTime: " + createStartTime);

		contentFlipper = (ViewFlipper)this.findViewById(R.id.near_hall_flipper);
		// Starts on the loading page, so the following onStart starts the animation.
		contentFlipper.setDisplayedChild(0);

        new PreferenceStore(this);

        hallListView = (ListView) findViewById(R.id.main_near_listview);
		hallList = new ArrayList<BusinessHall>();

        refreshLayout = (LinearLayout)findViewById(R.id.main_near_loading_page);
        loadingImage = (ImageView)findViewById(R.id.animation_loading);
        loadingText = (TextView)findViewById(R.id.loading_inloding_tv);

        loadingText.setVisibility(View.VISIBLE);
        loadingText.setText(getString(R.string.near_hall_loading));

        // setOnClickListener makes the view clickable again after setClickable(false), so tapping
        // the loading page reruns refreshHallList.
        refreshLayout.setClickable(false);
        refreshLayout.setOnClickListener(new RefreshClickListener(this));

		hallAdapter = new HallAdapter(this, hallList);
		hallListView.setAdapter(hallAdapter);
		currentLocation = UIApplication.getInstance().getLocation();
	}

    public void refreshHallList()
	{
        // 定位与检索由首页同样的附近营业厅页面完成, 它用本页面的列表与载入视图
        MainNearBusinessHall loader = new MainNearBusinessHall(this);
        // A new loader is built for every refresh, and onCreate runs before onStart(true), the
        // same order the home screen uses.
        loader.onCreate();
        loader.onStart(true);
	}

	class HallAdapter extends BaseAdapter
	{
		private Context context;

		private LayoutInflater inflater;

		private List<BusinessHall> halls;

		private HallAdapter(Context context, List<BusinessHall> halls)
		{
			this.context = context;
			inflater = LayoutInflater.from(context);
			this.halls = halls;
		}

		@Override
		public int getCount()
		{
			// Both branches return the list size, so the count follows hallList whether or not a
			// location is known.
			return currentLocation == null ? halls.size() : halls.size();
		}

		@Override
		public Object getItem(int position)
		{
			return null;
		}

		@Override
		public long getItemId(int position)
		{
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			ViewHolder holder;
			// Rows are recycled: a reused view already carries its ViewHolder as a tag, so view
			// lookups happen only when a row is first inflated.
			if (convertView != null)
			{
				holder = (ViewHolder) convertView.getTag();
			}
			else
			{
				convertView = inflater.inflate(R.layout.near_business_hall_item, null);
				holder = new ViewHolder();
				holder.iconView = (ImageView) convertView.findViewById(R.id.hall_item_icon);
				holder.nameView = (TextView) convertView.findViewById(R.id.hall_item_name);
				holder.addressView = (TextView) convertView.findViewById(R.id.hall_item_address);
				holder.distanceView = (TextView) convertView.findViewById(R.id.hall_item_distance);
                holder.navigateButton = (Button)convertView.findViewById(R.id.hall_item_navigate);

				convertView.setTag(holder);
			}
			// 当前营业厅对象
			BusinessHall hall = halls.get(position);

            // Only the navigate button is bound. The hall rides on its tag, and a fresh listener
            // is set each time the row is reused.
            holder.navigateButton.setTag(hall);
            holder.navigateButton.setOnClickListener(new NavigateClickListener(this));

			return convertView;
		}

		private class ViewHolder
		{
			public ImageView iconView;

			public TextView nameView;

			public TextView addressView;

			public TextView distanceView;

            public Button navigateButton;
		}
	}

    /** 最近、最远、全部: 记下所选并重新检索 */
    static class TabClickListener implements View.OnClickListener
    {
        private final NearBusinessHall activity;

        TabClickListener(NearBusinessHall activity)
        {
            this.activity = activity;
        }

        @Override
        public void onClick(View v)
        {
            // The tab is picked by identity: nearest is 0, farthest is 1, and any other view is 2.
            activity.currentTab = v == activity.tabNearest ? 0 : v == activity.tabFarthest ? 1 : 2;
            activity.refreshHallList();
        }
    }

    static class RefreshClickListener implements View.OnClickListener
    {
        private final NearBusinessHall activity;

        RefreshClickListener(NearBusinessHall activity)
        {
            this.activity = activity;
        }

        @Override
        public void onClick(View v)
        {
            activity.refreshHallList();
        }
    }

    /** 到营业厅去: 在地图页面显示当前位置与该营业厅 */
    class NavigateClickListener implements View.OnClickListener
    {
        NavigateClickListener(HallAdapter adapter)
        {
        }

        @Override
        public void onClick(View v)
        {
            Intent intent = new Intent(NearBusinessHall.this, MapLocation.class);
            // The listener reads the hall from the clicked button's tag, so it serves every row;
            // currentLocation is sent even when it is null.
            intent.putExtra("Location", currentLocation);
            intent.putExtra("BusinessHall", (BusinessHall) v.getTag());
            startActivity(intent);
        }
    }
}
