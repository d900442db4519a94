/*
 * Lists four fixed help topics and opens a web page for the tapped one. The page type is
 * TYPE_SPBZ_KDWTZZPZ plus the row position, and the page title is the same string shown in the
 * row. The back control finishes the activity.
 */
package com.v2.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.zalvilio.mobilemanager.R;
import com.zalvilio.mobilemanager.SuperActivity;

public class V2_VideoHelpActivity extends SuperActivity implements View.OnClickListener{
	ListView listView;
	ArrayAdapter<String> adapter;
	
	/**
	 * The order matters: each entry's index is added to TYPE_SPBZ_KDWTZZPZ to pick its page, so
	 * reordering or inserting entries changes which page each row opens.
	 */
	String[] items = new String[]{
			"宽带问题自助排障",
			"宽带路由设置指南",
			"iTV常见问题指导",
			"iTV机顶盒设置"
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.v2_video_help);
		findViewById(R.id.title_back).setOnClickListener(this);
		listView = (ListView)findViewById(R.id.video_help_list);
		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1,items);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new ItemClickListener(this));
	}
	

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.title_back:
			finish();
			break;
		default:
			break;
		}
	}

	/** 视频帮助: 各项依次为 TYPE_SPBZ_KDWTZZPZ 到 TYPE_SPBZ_ITVCJWTQSGD 的页面 */
	static class ItemClickListener implements AdapterView.OnItemClickListener {
		final V2_VideoHelpActivity activity;

		ItemClickListener(V2_VideoHelpActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// position indexes items directly because the list has no header rows. Example: the
			// third row, at position 2, passes TYPE_SPBZ_KDWTZZPZ + 2 with that row's text as
			// title.
			activity.towebActivity(TYPE_SPBZ_KDWTZZPZ + position, activity.items[position], 22, 2209);
		}
	}
}
