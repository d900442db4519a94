/*
 * Serves a fixed list of prebuilt views to a ViewPager. Each view is added on instantiate,
 * returned as its own key (hence the identity check) and removed on destroy.
 */
package com.v2.fragment.help;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import java.util.ArrayList;

public class HomePagerAdapter extends PagerAdapter{
	
	ArrayList<View> views;
	
	public HomePagerAdapter(ArrayList<View> views){
		super();
		this.views = views;
	}

	@Override
	public void destroyItem(View container, int position, Object object) {
		View view =  (View) object;
		((ViewPager) container).removeView(view);
	}

	@Override
	public int getCount() {
		return views.size();
	}

	@Override
	public Object instantiateItem(View container, int position) {
		((ViewPager) container).addView(views.get(position));
		return views.get(position);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}
	
	@Override
	public int getItemPosition(Object object) {
		// Returning POSITION_NONE makes notifyDataSetChanged rebuild every page instead of keeping
		// existing ones.
		return POSITION_NONE;
	}
	
}
