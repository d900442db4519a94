/*
 * Shows two traffic pages, monitor and app list, as fragments in a ViewPager, with bottom buttons
 * and icon areas acting as tabs. A tap on a tab only moves the pager. The pager's page-change
 * callback then sets currentPage and calls updateTabState, so the icons follow the visible page
 * whether it was swiped or tapped. The package button opens TrafficPackageActivity as a separate
 * screen. onCreate binds views, builds the fragment list, and only then creates the pager adapter
 * around that list.
 */
package com.zalvilio.mobilemanager.traffic;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.zalvilio.mobilemanager.R;

import java.util.ArrayList;

public class TrafficMain_OldFragment extends FragmentActivity {
	
	int currentPage=0;
	
	ViewPager viewPager;
	
	private Button monitorButton,appListButton,packageButton;
	
	private LinearLayout monitorLayout,appListLayout;
	
	private ImageView monitorIcon,appListIcon;
	
	private TextView monitorLabel,appListLabel;
	
	ViewFlipper flipper;
	
	private LayoutInflater inflater;
	
	private ArrayList<Fragment> fragments;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.traffic_main);
		
		inflater = LayoutInflater.from(this);
		
		this.initViews();
		
		// The list must exist before initViewPager, which hands it to the adapter.
		this.initFragments();
		
		this.initViewPager();
	}
		
	private void initViews(){
		
		monitorButton=(Button)findViewById(R.id.traffic_monitor);
		appListButton=(Button)findViewById(R.id.traffic_setting);
		packageButton=(Button) findViewById(R.id.tab_traffic_package);
		
		monitorLayout=(LinearLayout)findViewById(R.id.traffic_monitor_area);
		appListLayout=(LinearLayout)findViewById(R.id.traffic_setting_area);
		
		monitorIcon=(ImageView)findViewById(R.id.traffic_monitor_iv);
		appListIcon=(ImageView)findViewById(R.id.traffic_setting_iv);
		
		monitorLabel=(TextView)findViewById(R.id.traffic_monitor_tv);;
		appListLabel=(TextView)findViewById(R.id.traffic_setting_tv);
		
		monitorButton.setOnClickListener(clickListener);
		appListButton.setOnClickListener(clickListener);
		packageButton.setOnClickListener(clickListener);
		
		
		monitorLayout.setOnClickListener(clickListener);
		appListLayout.setOnClickListener(clickListener);
		
		// Paints page 0 as selected here, because the pager listener is attached later and does
		// not fire for the initial page.
		updateTabState();
	}
	
	private View.OnClickListener clickListener=new OldTabClickListener(this);
	
	final void updateTabState(){
		// Only pages 0 and 1 exist; any other value changes nothing.
		switch(currentPage){
		case 0:
			monitorIcon.setBackgroundResource(R.drawable.eeom_permissions_protected_focus);
			monitorLabel.setTextColor(Color.WHITE);
			
			appListIcon.setBackgroundResource(R.drawable.eeom_manager_application);
			appListLabel.setTextColor(Color.GRAY);
			break;
		case 1:
			monitorIcon.setBackgroundResource(R.drawable.eeom_permissions_protected);
			monitorLabel.setTextColor(Color.GRAY);
			
			appListIcon.setBackgroundResource(R.drawable.eeom_manager_application_focus);
			appListLabel.setTextColor(Color.WHITE);
			break;
		}
	}


	private void initFragments(){
		fragments=new ArrayList<Fragment>();
		
		fragments.add(new Traffic_Monitor_Fragment());
		fragments.add(new Traffic_AppList_Fragment());
		
	}
	
	/**
	 * view pager
	 */
	private void initViewPager(){
		viewPager=(ViewPager)findViewById(R.id.traffic_main_viewpager);
		// The adapter keeps the same list object, so its pages are the two fragment instances
		// built in initFragments, in list order.
		viewPager.setAdapter(new MyFragmentPagerAdapter(getSupportFragmentManager(),fragments));
		viewPager.setCurrentItem(0);
		// Registered after setCurrentItem(0), so that first selection produces no callback.
		viewPager.setOnPageChangeListener(new MyOnPageChangeListener());
	}
	
	
	/**
	 * view pager适配器
	 *
	 */
	public class MyFragmentPagerAdapter extends FragmentPagerAdapter {
		private ArrayList<Fragment> fragments;
		public MyFragmentPagerAdapter(FragmentManager fm,ArrayList<Fragment> fragments) {
			super(fm);
			this.fragments=fragments;
		}
		@Override
		public int getCount() {
			return fragments.size();
		}
		
		@Override
		public Fragment getItem(int position) {
			return fragments.get(position);
		}
		@Override
		public int getItemPosition(Object object) {
			// Defers to FragmentPagerAdapter, whose default reports every page as unchanged, so a
			// data-set change does not recreate pages.
			return super.getItemPosition(object);
		}
	}
	
	
	/**
	 * 控件滑动响应器
	 *
	 */
	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener{
		@Override
		public void onPageSelected(int position) {
			// Positions map one to one onto currentPage; with only two fragments, no other
			// position arrives.
			switch (position) {
			case 0:
				currentPage=0;
				updateTabState();
				break;
			case 1:
				currentPage=1;
				updateTabState();
				break;
			}
		}
		
		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}
		
		@Override
		public void onPageScrollStateChanged(int arg0) {
			
		}
	}

	/** 标签按钮与所在区域: 翻到对应的页; 套餐按钮打开流量套餐 */
	class OldTabClickListener implements View.OnClickListener {
		OldTabClickListener(TrafficMain_OldFragment activity) {
		}

		@Override
		public void onClick(View v) {
			// Reaches the enclosing activity's fields directly. setCurrentItem triggers
			// onPageSelected when the page actually changes, and that call updates the icons.
			if (v == monitorButton || v == monitorLayout) {
				viewPager.setCurrentItem(0);
			} else if (v == appListButton || v == appListLayout) {
				viewPager.setCurrentItem(1);
			} else if (v == packageButton) {
				startActivity(new Intent(TrafficMain_OldFragment.this, TrafficPackageActivity.class));
			}
		}
	}
}
