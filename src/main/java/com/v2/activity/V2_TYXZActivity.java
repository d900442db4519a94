/*
 * Shows a fixed list of three titled text notices with a clickable footer row, and closes when
 * either the back control or the footer is tapped. onCreate fills the notice list through
 * loadNotices before it builds NoticeAdapter, which keeps that same list. The adapter renders each
 * Notice by writing its title and content into a recycled row whose TextViews are cached in a
 * ViewHolder set as the row's tag.
 */
package com.v2.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zalvilio.mobilemanager.R;

import java.util.ArrayList;

public class V2_TYXZActivity extends BaseActivity implements View.OnClickListener{
	ListView listView;
	ArrayList<Notice> notices;
	NoticeAdapter adapter;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.v2_tyxz);
		findViewById(R.id.title_back).setOnClickListener(this);
		// Must run before the adapter is constructed, because the adapter stores this list
		// reference and would otherwise receive null.
		loadNotices();
		listView = (ListView)findViewById(R.id.speedup_list);
		adapter = new NoticeAdapter(notices);
		View footerView = getLayoutInflater().inflate(R.layout.v2_tyxz_footer, null);
		footerView.setOnClickListener(this);
		// The footer is added before setAdapter, and passing true makes it selectable, so its
		// click listener fires when it is tapped like a row.
		listView.addFooterView(footerView, null, true);
		listView.setAdapter(adapter);
	}
	/**
	 * The order of the add calls below fixes the on-screen order, so getCount returns 3.
	 */
	private void loadNotices(){
		notices = new ArrayList<Notice>();
		Notice notice1 = new Notice();
		notice1.title = "业务简介：";
		notice1.content = "智能提速产品是为普通家庭宽带用户量身定制，可以让用户在不变更宽带套餐的情况下，随时在线进行宽带提速。";
		
		Notice notice2 = new Notice();
		notice2.title = "体验须知：";
		notice2.content = "1.智能提速业务办理对象须为家庭宽带用户，用户在家庭宽带网络环境下进行提速的账号须与您目前上网账号一致。\n" +
						  "2.免费体验已全面覆盖光纤用户，下行带宽最高可提升至100M，上行带宽最高可提升至10M。\n" +
						  "3.下行提速和上行提速不能同时体验，每天用户可分别体验1小时。\n" +
						  "4.免费体验提速有效时长1小时，随时点击随时生效，生效立即计时，1小时后自动结束提速。（期间下线或重启路由等会导致提前结束提速）。";
		
		Notice notice3 = new Notice();
		notice3.title = "温馨提示：";
		notice3.content = "提速成功后，您可使用PC登录\nspeedtest.example/   下载测速\nspeedtest.example/?up上传测速\n";
		
		notices.add(notice1);
		notices.add(notice2);
		notices.add(notice3);
		
	}
	class Notice{
		String title;
		String content;
	}
	@Override
	public void onClick(View v) {
		// Both the back button and the list footer close the page
		finish();
	}
	/**
	 * Footer positions are served by the ListView's wrapping adapter, so the positions passed here
	 * stay within 0 to items.size() minus one.
	 */
	private class NoticeAdapter extends BaseAdapter{
		ArrayList<Notice> items;
		public NoticeAdapter(ArrayList<Notice> items){
			this.items = items;
		}
		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row id is simply the position, so ids are only stable while the list order is
			// unchanged.
			return position;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			View rootView = view;
			LayoutInflater inflater = LayoutInflater.from(V2_TYXZActivity.this);
			ViewHolder holder = new ViewHolder();
			// A row is inflated only when no recycled view is offered; the tag set here is what
			// the else branch reads back when a row is reused.
			if(rootView == null){
				rootView = inflater.inflate(R.layout.v2_tyxz_item, parent, false);
				holder.titleView = (TextView)rootView.findViewById(R.id.title);
				holder.contentView = (TextView)rootView.findViewById(R.id.content);
				rootView.setTag(holder);
			}else{
				holder = (ViewHolder) rootView.getTag();
			}
			Notice currentNotice = items.get(position);
			holder.titleView.setText(currentNotice.title);
			holder.contentView.setText(currentNotice.content);
			return rootView;
		}
		
	}
	static class ViewHolder{
		public TextView titleView;
		public TextView contentView;
	}
	
}
