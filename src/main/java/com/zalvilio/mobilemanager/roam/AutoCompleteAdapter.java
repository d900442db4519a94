/*
 * Supplies country suggestions to an auto-complete view. mOriginalValues holds the full list, and
 * mObjects holds whatever the last filter run produced. The filter builds a new list from the full
 * one in the background, and publishResults swaps it into mObjects. That list then drives
 * getCount, getItem and getView. Matching tries, in order: a case-insensitive prefix, then
 * substrings of the name or pinyin, then, for keywords longer than one character, every keyword
 * character appearing anywhere in the pinyin.
 */
package com.zalvilio.mobilemanager.roam;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvilio.mobilemanager.R;
import com.zalvilio.mobilemanager.model.Country;

import java.util.ArrayList;

public class AutoCompleteAdapter extends BaseAdapter implements Filterable{
	/**
	 * The list currently shown, which is replaced wholesale by each filter result.
	 */
	private ArrayList<Country> mObjects = new ArrayList<Country>();
    /**
     * Guards the copy of mOriginalValues when an empty prefix is filtered.
     */
    private final Object mLock = new Object();
    private ArrayFilter mFilter;
    private ArrayList<Country> mOriginalValues;
    private Context context;
    /**
     * Upper bound on suggestions per non-empty filter. Zero or negative means no bound.
     */
    private int maxMatch = 10;
    public AutoCompleteAdapter(Context context,ArrayList<Country> mOriginalCountrys,int maxMatch) {
    	this.context = context;
    	this.mOriginalValues = mOriginalCountrys;
    	this.maxMatch = maxMatch;
    	// Starts out as the same list object as mOriginalValues, so all countries show before any
    	// filtering.
    	mObjects = mOriginalValues;
    }
	@Override
	public Filter getFilter() {
		if (mFilter == null) {
			mFilter = new ArrayFilter();
		}
		return mFilter;
	}
	@Override
	public int getCount() {
		return mObjects.size();
	}

	@Override
	public Country getItem(int position) {
		return mObjects.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = new ViewHolder();
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		convertView = inflater.inflate(R.layout.roam_activity_tipcreate_autocomplete, null);
		holder.tv = (TextView)convertView.findViewById(android.R.id.text1);
		convertView.setTag(holder);	
		holder.tv.setText(mObjects.get(position).getCountryName());
		holder.tv.setTag(mObjects.get(position));
		return convertView;
	}
	
	/**
	 * Builds a row whose image view, when clicked, removes that row's country from both the shown
	 * list and the full list, then refreshes.
	 */
	public View getView2(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder)convertView.getTag();
		}
		holder.tv.setText(mObjects.get(position).getCountryName());
		holder.iv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Country obj = mObjects.remove(position);
				mOriginalValues.remove(obj);
				notifyDataSetChanged();
			}
		});
		return convertView;
	}
	
	public ArrayList<Country> getAllItems(){
		// Returns the full, unfiltered list, not what is currently shown.
		return mOriginalValues;
	}
	
    private class ArrayFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence prefix) {
            FilterResults results = new FilterResults();
            Log.i("prefix", ""+prefix);
            // An empty or null prefix returns a copy of every country, uncapped by maxMatch.
            if (prefix == null || prefix.length() == 0) {
                synchronized (mLock) {
                	Log.i("tag", "mOriginalValues.size="+mOriginalValues.size());
                	ArrayList<Country> list = new ArrayList<Country>(mOriginalValues);
                	results.values = list;
                    results.count = list.size();
                }
            } else {
                // Lowercased but untrimmed, while keyword is trimmed but keeps its case. So "  fr"
                // fails the prefix test but can still match through the contains checks on "fr".
                String prefixString = prefix.toString().toLowerCase();
                int count = mOriginalValues.size();
                final ArrayList<Country> newValues = new ArrayList<Country>(count);
                
                String keyword = prefix.toString().trim();
                // 如果关键字不为空,则过滤
                if (keyword != null) {
                    for (int i = 0; i < count; i++) {
                        final Country c = mOriginalValues.get(i);
                        String valueText = c.getCountryName().toLowerCase();//不区分大小写匹配
                        // First match against the whole,non-splitted value
                        if (valueText.startsWith(prefixString)) {
                        	newValues.add(c);
                        } else if (c.getCountryName().contains(keyword)
                    			||c.getPinyin().contains(keyword)
                    			||c.getCountryName().contains(keyword.toUpperCase())
                    			||c.getPinyin().toUpperCase().contains(keyword)) {//区分大小写匹配
                        	newValues.add(c);
                        } else if (c.getCountryName().contains(keyword.toUpperCase())
                    			||c.getPinyin().toUpperCase().contains(keyword)) {//拼音首字母匹配
                        	newValues.add(c);
                        } else if (keyword.length()>1) {//忽略大小写乱序匹配(车水马龙)
                        	// Matches in any order: keyword "gf" against pinyin "FAGUO" finds G
                        	// and F and adds the country.
                        	String cup = c.getPinyin().toUpperCase();                        
							boolean flag = true;
							for (int j = 0; j < keyword.length(); j++) {
								char ch = keyword.charAt(j);
								String s = String.valueOf(ch).toUpperCase();
								if (!cup.contains(s)) {
									flag = false;
									break;
								}
							}
							if (flag) {
								newValues.add(c);
							}
                        }
                        // 设置候选数
                        if (maxMatch > 0) {
                            // Stops scanning once the list holds maxMatch entries, e.g. the tenth
                            // match ends the loop when maxMatch is 10.
                            if (newValues.size() > maxMatch - 1) {
                                break;
                            }
                        }
                    }
                    results.values = newValues;
                    results.count = newValues.size();
                }
            }
            return results;
        }
        @SuppressWarnings("unchecked")
        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            mObjects = (ArrayList<Country>) results.values;
            // An empty result invalidates the data set instead of only notifying a change.
            if (results.count > 0) {
                notifyDataSetChanged();
            } else {
                notifyDataSetInvalidated();
            }
        }
    }
	/**
	 * tv shows the country name, and iv is the per-row remove button used by getView2.
	 */
	class ViewHolder {
		TextView tv;
		ImageView iv;
	}
}
