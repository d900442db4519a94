/*
 * Shows DeclarationList records as rows with a title, a time, a source label chosen from the
 * record's flag, and a chapter image that appears for only one result value. Views are recycled
 * but not cached. Each getView looks the widgets up again in initWidgets and stores them in
 * adapter fields, then addListener attaches click listeners to those same fields. The two calls
 * must therefore run in that order, and the fields always refer to the row bound last.
 */
package com.zalvilio.mobilemanager.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalvilio.mobilemanager.R;
import com.zalvilio.mobilemanager.model.DeclarationList;

import java.util.List;

public class DeclarationListAdapter extends BaseAdapter {

	private final LayoutInflater mInflater;
	private final List<DeclarationList> mlist;

	/**
	 * These fields hold the widgets of whichever row was bound most recently; they are overwritten
	 * on each getView call and are not tied to any one position.
	 */
	private TextView titleTextView;
	private TextView typeTextView;
	private TextView timeTextView;
	private LinearLayout itmeLayout;
	private ImageView imageView_chapter;

	private final Context context;

	public DeclarationListAdapter(Context context, List<DeclarationList> list) {

		mInflater = LayoutInflater.from(context);
		mlist = list;
		this.context = context;
	}

	@Override
	public int getCount() {
		return mlist.size();
	}

	@Override
	public Object getItem(int position) {
		return mlist.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {

			convertView = mInflater.inflate(R.layout.custom_declaration_listitem,
					null);

		}

		initWidgets(position, convertView);
		addListener();
		return convertView;
	}

	private void initWidgets(int position, View convertView) {

		titleTextView = (TextView) convertView
				.findViewById(R.id.textView_item_title);
		typeTextView = (TextView) convertView
				.findViewById(R.id.textView_item_from);

		timeTextView = (TextView) convertView
				.findViewById(R.id.textView3_item_time);

		itmeLayout=(LinearLayout) convertView.findViewById(R.id.layout_list_items);
		
		imageView_chapter = (ImageView) convertView
				.findViewById(R.id.imageView_chapter);

		DeclarationList declarationList = mlist.get(position);

		titleTextView.setText(declarationList.getTitle());
		timeTextView.setText(declarationList.getTime());

		// Flags 1, 2 and 3 each pick a fixed source label. Any other flag leaves the previous text
		// in place, which on a recycled row is the earlier item's label.
		if (declarationList.getFlag() == 3) {
			typeTextView.setText("申告来自：" + "3G测速申告");
		} else if (declarationList.getFlag() == 1) {
			typeTextView.setText("申告来自：" + "信号强度申告");
		} else if (declarationList.getFlag() == 2) {
			typeTextView.setText("申告来自：" + "其他申告");
		}

		// INVISIBLE rather than GONE keeps the image's space, so the row's layout stays the same
		// whether or not the image shows.
		if (declarationList.getResult() == 2) {
		
			imageView_chapter.setVisibility(View.VISIBLE);
			
		} else {
			imageView_chapter.setVisibility(View.INVISIBLE);

		}

	}

	public void addListener() {

		titleTextView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

			}
		});

		typeTextView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

			}
		});

		timeTextView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

			}
		});
		
     
		itmeLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
		
			}
		});
		
	}

}
