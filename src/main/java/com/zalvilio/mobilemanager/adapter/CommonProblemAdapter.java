/*
 * Lists the short titles of common problems, loaded from CommonProblemBusiness when the adapter is
 * built. Tapping a row opens CommonProblemDetail with that problem passed as the "problem" extra.
 * The divider under a row is hidden on the last row only.
 */
package com.zalvilio.mobilemanager.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalvilio.mobilemanager.R;
import com.zalvilio.mobilemanager.activity.CommonProblemDetail;
import com.zalvilio.mobilemanager.business.CommonProblemBusiness;
import com.zalvilio.mobilemanager.model.CommonProblem;

import java.util.List;

public class CommonProblemAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private Context ctx;
	private CommonProblemBusiness commBusin = new CommonProblemBusiness();
	/**
	 * Field initializers run in order, so commBusin exists before listData is filled; the list is
	 * read once and never reloaded.
	 */
	private List<CommonProblem> listData = commBusin.getListCommonProblem();
	
	public CommonProblemAdapter(Context ctx){
		this.ctx = ctx;
		mInflater = LayoutInflater.from(ctx);
	}
	
	public int getCount() {
		return listData.size();
	}

	public Object getItem(int position) {
		return listData.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		if(convertView == null){
			ControlItems control = new ControlItems();
			convertView = mInflater.inflate(R.layout.common_problem_item, null);
			control.ll_control = (LinearLayout) convertView.findViewById(R.id.ll_control);
			control.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
			control.lay_line = (LinearLayout) convertView.findViewById(R.id.id_lay_line);
			convertView.setTag(control);
		}
		
		// Read from the tag on both paths, because a freshly inflated view has just had its holder
		// stored there.
		ControlItems control = (ControlItems) convertView.getTag();
		final CommonProblem problem = listData.get(position);
		control.tv_title.setTag(problem);
		control.tv_title.setText(problem.getTitle_short());
		
		// The listener is replaced on every bind so a recycled row opens the problem it currently
		// shows.
		control.ll_control.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("problem", problem)
				      .setClass(ctx, CommonProblemDetail.class);
				ctx.startActivity(intent);
			}
		});
		// Visibility is set in both branches because a recycled view may have been the last row
		// before.
		if(position==getCount()-1){
			control.lay_line.setVisibility(View.GONE);
		}else{
			control.lay_line.setVisibility(View.VISIBLE);
		}
		return convertView;
	}

	
	private class ControlItems {
		private LinearLayout ll_control;
		private TextView tv_title;
		private LinearLayout lay_line;
	}
}
