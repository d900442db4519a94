/*
 * Binds a list of Baidu map POI results to list rows showing name, address and distance from the
 * user, and opens a map screen when a row's button is tapped. setLocation stores the user's
 * position, and getCount converts it into bdpt. getView then reads bdpt to measure each row's
 * distance, so distances appear only after a getCount call that follows setLocation. Each row's
 * button carries its POI as a tag and passes it, together with the raw location, to MapLocation.
 */
package com.zalvilio.mobilemanager.roamadapter;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mapapi.search.MKPoiInfo;
import com.baidu.mapapi.utils.CoordinateConvert;
import com.baidu.mapapi.utils.DistanceUtil;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.zalvilio.mobilemanager.R;
import com.zalvilio.mobilemanager.roam.MapLocation;
import com.zalvilio.mobilemanager.roam.PointInfo;

import java.text.DecimalFormat;
import java.util.List;

public class RoamInfoPOIAdapter extends BaseAdapter {
	private List<MKPoiInfo> mDatalist;
	private LayoutInflater mInflate;
	private Context context;
	private Location location;
	/**
	 * User position in Baidu microdegree coordinates, written only by getCount; while null, rows
	 * show an empty distance.
	 */
	GeoPoint bdpt = null;

	
	public RoamInfoPOIAdapter(Context context, List<MKPoiInfo> list) {
		this.context = context;
		mInflate = LayoutInflater.from(context);
		this.mDatalist = list;
	}
	public void setLocation(Location location){
		this.location = location;
	}
	@Override
	public int getCount() {
		// Besides returning the size, this computes bdpt as a side effect; ListView calls getCount
		// before binding rows, so the conversion here reaches getView.
		if (location == null) {
			return this.mDatalist.size();
		} else {
			// A provider named "BD" is taken as already in Baidu coordinates, and any other
			// provider is treated as WGS84 and converted. GeoPoint takes integer microdegrees, so
			// a latitude of 39.9 becomes 39900000.
			if ((location.getProvider() != null)
					&& location.getProvider().equals("BD")) {
				bdpt = new GeoPoint((int) (location.getLatitude() * 1e6),
						(int) (location.getLongitude() * 1e6));
			} else {//需要转换经纬度为百度经纬度
				GeoPoint poit = new GeoPoint((int) (location.getLatitude() * 1e6),
						(int) (location.getLongitude() * 1e6));
				Log.i("point", poit.getLatitudeE6() + ":" + poit.getLongitudeE6());
				bdpt = CoordinateConvert.fromWgs84ToBaidu(poit);
			}
			Log.i("getCount>>>bdpt", bdpt.getLatitudeE6() + ":"+ bdpt.getLongitudeE6());
			
			return this.mDatalist.size();
		}
	}

	/**
	 * Returns null and 0 because rows are looked up directly in mDatalist by position.
	 */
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
		ListEntry holder = null;
		// Recycled rows reuse the ListEntry held in their tag, so the findViewById lookups run
		// only when a row is first inflated.
		if (convertView != null) {
			holder = (ListEntry) convertView.getTag();
		} else {
			convertView = mInflate.inflate(
					R.layout.roam_activity_info_lv_item,null);
			
			holder = new ListEntry();
			holder.icon = (ImageView) convertView
					.findViewById(R.id.roam_lv_location_icon);
			holder.name = (TextView) convertView
					.findViewById(R.id.roam_lv_location_name);
			holder.path = (TextView) convertView
					.findViewById(R.id.roam_lv_location_path);
			holder.distance = (TextView) convertView
					.findViewById(R.id.roam_lv_location_distance);
			holder.search = (Button) convertView
					.findViewById(R.id.roam_lv_location_search);
			convertView.setTag(holder);
		}
		MKPoiInfo i = mDatalist.get(position);
		holder.name.setText(i.name);
		holder.path.setText(i.address);
		GeoPoint bd_loc = i.pt;
		// DistanceUtil gives straight-line metres between the user and the POI, with both points
		// in Baidu coordinates.
		if (bdpt != null) {
			double dis = DistanceUtil.getDistance(bdpt, bd_loc);
			String disstr = unitDistance(dis);
			holder.distance.setText("距离您" + disstr);
		} else {
			holder.distance.setText("");
		}
		// The POI is stored on the button at every bind because recycled rows show different
		// items; the listener reads it back from the clicked view instead of capturing the
		// position.
		holder.search.setTag(i);
		holder.search.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MKPoiInfo obj = (MKPoiInfo) v.getTag();
				
				Log.i("MKPoiInfo:", 
						 	"address:" + obj.address + "\n"
	                        + "city:" + obj.city + "\n" 
	                        + "ePoiType:" + obj.ePoiType + "\n"
	                        + "hasCaterDetails:" + obj.hasCaterDetails + "\n"
	                        + "name:" + obj.name + "\n"
	                        + "phoneNum:" + obj.phoneNum + "\n"
	                        + "postCode:" + obj.postCode + "\n"
	                        + "pt:" + obj.pt.getLatitudeE6() + " " + obj.pt.getLongitudeE6() + "\n"
	                        + "uid:" + obj.uid);
				PointInfo info = new PointInfo(obj.uid, obj.city, obj.name,
						obj.address, obj.pt);
				Intent mloc = new Intent(context, MapLocation.class);
				// The original Location, not bdpt, is passed on, with the POI wrapped as a
				// PointInfo.
				mloc.putExtra("Location", location);
				mloc.putExtra("PoiInfo", info);
				context.startActivity(mloc);
			}
		});
		return convertView;

	}

	/************
	 * 距离可读计算
	 *************************************/
	public String unitDistance(double dis) {
		String s;
		// Every positive distance is shown in kilometres with one decimal, so 1500 m gives
		// "1.5公里"; zero or negative returns the fixed near text.
		if (dis > 0) {
			float disfloat = (float) dis;
			DecimalFormat df = new DecimalFormat("0");
			DecimalFormat df1 = new DecimalFormat("0.0");
			if (dis < 1000) {
				s = df1.format(disfloat / 1000) + "公里";
			} else {
				if (dis < 1000000) {
					s = df1.format(disfloat / 1000) + "公里";
				} else {
					s = df1.format(disfloat / 1000) + "公里";
				}
			}
		} else {
			s = "很近";
		}
		return s;
	}

	/**
	 * View holder caching a row's child views; getView never sets content on icon.
	 */
	private class ListEntry {
		public ImageView icon;
		public TextView name;
		public TextView path;
		public TextView distance;
		public Button search;
	}

}
