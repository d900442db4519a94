/*
 * Feeds a sectioned list of countries to a PinnedHeaderListView for the roaming screen. The
 * constructor joins the location, popular and remaining countries into one array, so that array
 * indices match the section start positions passed in. getSectionForPosition and
 * getPositionForSection convert between flat positions and section indices, both for the row
 * headers in getView and for the floating header. Search mode, switched through setIsSearch, holds
 * only the search results and hides row headers, flag images and the pinned header. Tapping a
 * country either returns it to the calling activity or opens RoamInfo, depending on the RoamMain
 * fromSearch flag read at construction.
 */
package com.zalvilio.mobilemanager.roam;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;
import android.widget.Toast;

import com.zalvilio.mobilemanager.R;
import com.zalvilio.mobilemanager.model.Country;
import com.zalvilio.mobilemanager.util.LogUtil;

import java.util.Arrays;
import java.util.List;

/**
 * One instance acts as list adapter, section indexer, pinned-header source and scroll listener.
 * Pinned-header updates only happen when this same instance is also registered as the list's
 * scroll listener.
 */
public class RoamMainAdapter extends BaseAdapter  implements SectionIndexer,PinnedHeaderListView.PinnedHeaderAdapter, AbsListView.OnScrollListener{
	private RoamMain context;
	private LayoutInflater inflater;
	/**
	 * Flat row data. Its index is the list position used by getView, getItem and the section
	 * lookups.
	 */
	private Country[] mDatas; // 每一项显示的数据  
	/**
	 * Section labels. Index i here and index i in mFriendsPositions describe the same section.
	 */
	private List<String> mFriendsSections;
    /**
     * Start position of each section. The values must be ascending, because getSectionForPosition
     * binary-searches them.
     */
    private List<Integer> mFriendsPositions;
    private int mLocationPosition =-1;
	public boolean isSearch ;
	/**
	 * Chooses what a click does: return a result, or open RoamInfo. Only the first constructor
	 * sets it; the second leaves it false.
	 */
	private boolean RoamMain_isComingFromSearch= false;


	class ViewHolder {
		LinearLayout parent_l;
		TextView     parent_l_tx;
		RelativeLayout child_l;
		ImageView    child_l_img;
		TextView     child_l_tx;
	}
	
	public RoamMainAdapter(RoamMain context,List<Country> loclocation,List<Country> hotlocation,List<Country> datas,List<String> mSections,
	        List<Integer> mPositions,boolean isSearch) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		// Example: 1 located country, 10 popular and 200 others give an array of 211. Popular rows
		// start at index 1 and the others at index 11, matching section positions 0, 1 and 11.
		this.mDatas = new Country[loclocation.size()+hotlocation.size()+datas.size()];//加上那两个位置来使得拼音与listview的位置相对应
		for (int i = 0; i < loclocation.size(); i++) {
			mDatas[i] = loclocation.get(i);
		}
		for (int i = 0; i < hotlocation.size(); i++) {
			mDatas[loclocation.size()+i] = hotlocation.get(i);
		}
		for (int i = 0; i < datas.size(); i++) {
			mDatas[loclocation.size()+hotlocation.size()+i] = datas.get(i);
		}
        this.mFriendsSections = mSections;
        this.mFriendsPositions = mPositions;
        this.isSearch = isSearch;//用来判断是不是从查询显示出来的
        // The flag is copied once, so later changes to context.fromSearch do not affect an
        // adapter that already exists.
        this.RoamMain_isComingFromSearch = context.fromSearch;
        context.getLocalService().requestLocalQuery();//请求定位
	}
	
	/**
	 * Keeps the caller's array itself rather than a copy. isSearch and the from-search flag stay
	 * at their false defaults.
	 */
	public RoamMainAdapter(RoamMain context, Country[] datas,List<String> mSections,
	        List<Integer> mPositions) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		mDatas = datas;
		this.mFriendsSections = mSections;
        this.mFriendsPositions = mPositions;
        context.getLocalService().requestLocalQuery();//请求定位
	}
	
	//设置要搜索与不搜索的list
	public void setIsSearch(boolean isSearch,List<Country> loclocation,List<Country> hotlocation,List<Country> datas){//搜索的时候给他变
		// Only replaces mDatas. A visible list shows the change once notifyDataSetChanged is
		// called on this adapter.
		this.isSearch = isSearch;
		if(isSearch){
			// Search results only, with no location or popular rows. Indices then no longer line
			// up with section positions, which is why getView and getPinnedHeaderState skip
			// headers while isSearch is set.
			this.mDatas = new Country[datas.size()+0];
			for (int i = 0; i < datas.size(); i++) {
				mDatas[i] = datas.get(i);
			}
		}else{
			this.mDatas = new Country[loclocation.size()+hotlocation.size()+datas.size()];//加上那两个位置来使得拼音与listview的位置相对应
			for (int i = 0; i < loclocation.size(); i++) {
				mDatas[i] = loclocation.get(i);
			}
			for (int i = 0; i < hotlocation.size(); i++) {
				mDatas[loclocation.size()+i] = hotlocation.get(i);
			}
			for (int i = 0; i < datas.size(); i++) {
				mDatas[loclocation.size()+hotlocation.size()+i] = datas.get(i);
			}
		}
	}
	//以下需要复写的方法
	@Override
	public int getCount() {
		return mDatas.length;
	}
	@Override
	public Object getItem(int position){
		return mDatas[position];
	}
	@Override
	public long getItemId(int position) {
		// The id is just the position, so ids are not stable across a setIsSearch switch.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;			
		// Recycled rows bring their holder from the tag. Every field is reset below because a
		// recycled row still carries the previous item's header, image and text.
		if (convertView != null) {
			holder = (ViewHolder) convertView.getTag();
		} else {
			convertView = inflater.inflate(R.layout.roam_listview_item,
					parent, false);
			holder = new ViewHolder();
			holder.parent_l=(LinearLayout)convertView.findViewById(R.id.roam_listview_item_header_parent);//list头部
			holder.parent_l_tx=(TextView)convertView.findViewById(R.id.roam_listview_item_header_text);
			holder.child_l=(RelativeLayout)convertView.findViewById(R.id.roam_listview_item_child);//list内部
			holder.child_l_img=(ImageView)convertView.findViewById(R.id.roam_listview_item_child_image);
			holder.child_l_tx=(TextView)convertView.findViewById(R.id.roam_listview_item_child_text);
			convertView.setTag(holder);
		}
		//List头部的设置
		int section = getSectionForPosition(position);
		// The header shows only on the first row of a section. With positions 0, 1, 11: position
		// 11 is section 2 and getPositionForSection(2) is 11, so the header shows; position 12
		// gets none.
		if (getPositionForSection(section) == position&&!isSearch) {
			holder.parent_l.setVisibility(View.VISIBLE);
			holder.parent_l_tx.setText(mFriendsSections.get(section));
			String str =(String) mFriendsSections.get(section);
			// The current-location and popular section keys are shown with localized labels
			// instead of the raw key.
			if(str.equals(com.zalvilio.mobilemanager.roam.BladeView.DEFAULT_SECTIONS[1])){//当前
				holder.parent_l_tx.setText(context.getString(R.string.roam_main_adapter_getview_loc));
			}else if(str.equals(com.zalvilio.mobilemanager.roam.BladeView.DEFAULT_SECTIONS[2])){//热门
				holder.parent_l_tx.setText(context.getString(R.string.roam_main_adapter_getview_hot));
			}
		}else{
			holder.parent_l.setVisibility(View.GONE);
		}
		
		//List子项的设置
		holder.child_l_img.setImageResource(R.drawable.roaming_flag);
		
		// The flag drawable is looked up by the country's pinyin. Names containing taiwan or
		// xianggang are rewritten to the prefixed form first.
		String countrypinyin = mDatas[position].getPinyin();
		if(countrypinyin.contains("taiwan")){
			countrypinyin = "zhongguotaiwan";
		}
		if(countrypinyin.contains("xianggang")){
			countrypinyin = "zhongguoxianggang";
		}
		ApplicationInfo appInfo = context.getApplicationInfo();
		int resID = context.getResources().getIdentifier(countrypinyin, "drawable", appInfo.packageName);
		// getIdentifier returns 0 when no drawable has that name, leaving the generic roaming_flag
		// set above.
		if(resID!=0){  
			holder.child_l_img.setImageResource(resID);
		}
		
		String str =(String) mFriendsSections.get(section);
		// Images appear only for popular countries in the popular section and for rows in the
		// current-location section. Every other section hides them.
		if(mDatas[position].isPopular()&&str.equals(com.zalvilio.mobilemanager.roam.BladeView.DEFAULT_SECTIONS[2])){//热门
			holder.child_l_img.setVisibility(View.VISIBLE);
			LogUtil.log(countrypinyin);
		}else if(str.equals(com.zalvilio.mobilemanager.roam.BladeView.DEFAULT_SECTIONS[1])){//当前
			holder.child_l_img.setVisibility(View.VISIBLE);
			LogUtil.log(countrypinyin);
		}else{
			holder.child_l_img.setVisibility(View.GONE);
		}
		if(isSearch){
			holder.child_l_img.setVisibility(View.GONE);//查询的时候没有图片
		}
		holder.child_l_tx.setText(mDatas[position].getCountryName());
		
		final int pos = position;
		holder.parent_l.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				LogUtil.log("parent_l: "+mDatas[pos].toString());
				context.searchLoseFocusAndHide();
			}
		});
		
		// The tag is rebound on each bind, so the click handler reads the country of the row now
		// shown, not the one the recycled view was first built for.
		holder.child_l.setTag(mDatas[position]);
		holder.child_l.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			    LogUtil.log("child_l: "+mDatas[pos].toString()+"...");
			    context.searchLoseFocusAndHide();
				
				Country country = (Country)v.getTag();
				// Countries whose name contains 中国 are rejected with a toast. Row 0 (the located
				// country) gets the current-location message; other rows get the SIM-origin
				// message.
				if(country!=null&&country.getCountryName().contains("中国")){
					if(position==0){
						Toast.makeText(context, "您当前的位置在中国，请选择漫游目的地所在国家", Toast.LENGTH_LONG).show();
					}else{
						Toast.makeText(context, "您手机卡归属地在中国，请选择漫游目的地所在国家", Toast.LENGTH_LONG).show();
					}
					return;
				}
				// When RoamMain was opened for a result, the Country goes back in the result
				// intent and the activity finishes. Otherwise RoamInfo starts with the same extra.
				if(RoamMain_isComingFromSearch){
		            Intent intent  = new Intent();
		            intent.putExtra("country", country);
		            context.setResult(Activity.RESULT_OK, intent);
		            context.finish();
				}else{
					Intent intent  = new Intent(context,RoamInfo.class);
		            intent.putExtra("country", country);
		            context.startActivity(intent);
				}

			}
		});
		
		return convertView;
	}
	//滑动
    @Override  
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Any scroll state change hides the search box. Exceptions are printed, not rethrown, so
        // scrolling continues.
        try {
            context.searchLoseFocusAndHide();
        } catch (Exception e) {
            e.printStackTrace();
        }
    } 
	@Override
    public void onScroll(AbsListView view, int firstVisibleItem,
            int visibleItemCount, int totalItemCount) {
        // Only a PinnedHeaderListView receives header updates.
        if (view instanceof PinnedHeaderListView) {
            ((PinnedHeaderListView) view).configureHeaderView(firstVisibleItem);
        }
    }

    //***********PinnedHeader*********************//
    
    @Override
    public int getPinnedHeaderState(int position) {
    	// 0: header gone, 1: header visible, 2: header pushed up by the next section
    	int state = 0;//查询的时候没有头部
    	if (!isSearch) {
    		// The flat position is shifted back by one before the section lookup. The state stays
    		// 0 while searching or when the shifted position is negative.
    		int realPosition = position - 1;
    		if (realPosition >= 0 && (mLocationPosition == -1 || mLocationPosition != realPosition)) {
    			mLocationPosition = -1;
    			// Calculate the section containing the given flat position.
    			int section = getSectionForPosition(realPosition);
    			int nextSectionPosition = getPositionForSection(section + 1);
    			// Example with positions 0, 3, 5: position 3 gives realPosition 2, which is in
    			// section 0; the next section starts at 3, and 2 == 3-1, so the state is 2 (pushed
    			// up). Position 2 gives realPosition 1 and state 1.
    			state = (nextSectionPosition != -1 && realPosition == nextSectionPosition - 1) ? 2 : 1;
    		}
    	}
    	return state;
    }

    @Override
    public void configurePinnedHeader(View header, int position, int alpha) {
        // Uses the same one-row shift as getPinnedHeaderState, so the header text matches the
        // section whose state was computed there.
        int realPosition = position -1;
    	int section = getSectionForPosition(realPosition);

        String title = (String) getSections()[section];
        ((TextView) header.findViewById(R.id.roam_list_header_text))
                .setText(title);
        
        String str =(String) getSections()[section];
		if(str.equals(com.zalvilio.mobilemanager.roam.BladeView.DEFAULT_SECTIONS[1])){//当前
			((TextView) header.findViewById(R.id.roam_list_header_text)).setText(context.getString(R.string.roam_main_adapter_getview_loc));
		}else if(str.equals(com.zalvilio.mobilemanager.roam.BladeView.DEFAULT_SECTIONS[2])){//热门
			((TextView) header.findViewById(R.id.roam_list_header_text)).setText(context.getString(R.string.roam_main_adapter_getview_hot));
		}
    }

  //***********SectionIndexer*********************//
    @Override
    public Object[] getSections() {
        // Builds a new array from the labels on each call.
        return mFriendsSections.toArray();
    }

    @Override
    public int getPositionForSection(int sectionIndex) {
    	// Returns -1 when out of range. getPinnedHeaderState reads -1 as "no next section".
    	if ( sectionIndex < 0 || sectionIndex >= mFriendsSections.size()) {
            return -1;
        }

        return mFriendsPositions.get(sectionIndex);
    }

    @Override
    public int getSectionForPosition(int position) {
    	if (position < 0 || position >= getCount()) {
            return -1;
        }
    	// toArray yields Integer objects, which Arrays.binarySearch compares by natural order.
    	// This only works if the positions are ascending.
    	int index = Arrays.binarySearch(mFriendsPositions.toArray(), position);

        /*
         * Consider this example: section positions are 0, 3, 5; the supplied
         * position is 4. The section corresponding to position 4 starts at
         * position 3, so the expected return value is 1. Binary search will not
         * find 4 in the array and thus will return -insertPosition-1, i.e. -3.
         * To get from that number to the expected value of 1 we need to negate
         * and subtract 2.
         */
        if (index < 0) {
            // Gives -1 when the position lies before the first section's start.
            index = -index - 2;
        }
        // several sections may start at the same position: take the last one
        if (index >= 0) {
            // Example with positions 0, 0, 3 (an empty first section): for position 0 the search
            // may land on index 0. The loop moves on to index 1, the section that actually holds
            // the row.
            for (int section = index + 1; section < mFriendsPositions.size()
                    && getPositionForSection(section) == position; section++) {
                index = section;
            }
        }
        return index;
    }

	/**
	 * Returns the live array, so writes by the caller change the rows shown.
	 */
	public Country[] getmDatas() {
		return mDatas;
	}

}
