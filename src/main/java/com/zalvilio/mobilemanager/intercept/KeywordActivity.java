/*
 * Lists the stored keywords from KeywordDao and reloads them into the adapter's backing list on
 * every onResume, so entries added in AddKeywordActivity appear on return. The add button opens
 * that screen. The clear button asks for confirmation, deletes every loaded keyword by id, starts
 * SafeService with a model extra, and reloads the list.
 */
package com.zalvilio.mobilemanager.intercept;

import android.graphics.Bitmap;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.zalvilio.mobilemanager.R;
import com.zalvilio.mobilemanager.SuperActivity;
import com.zalvilio.mobilemanager.service.SafeService;
import com.zalvilio.mobilemanager.adapter.KeywordAdapter;
import com.zalvilio.mobilemanager.model.Keyword;
import com.zalvilio.mobilemanager.database.DataBase;
import com.zalvilio.mobilemanager.database.KeywordDao;
import com.zalvilio.mobilemanager.util.MethodUtil;

import java.util.ArrayList;
import java.util.List;

public class KeywordActivity extends SuperActivity {

	private ListView keywordListView;
	/**
	 * The adapter holds this list instance, so loadKeywords refills it in place instead of
	 * replacing it.
	 */
	private List<Keyword> keywords = new ArrayList<Keyword>();
	private KeywordAdapter keywordAdapter;
	private TextView titleView;
	private Button addButton;
	private Button clearButton;
	private View.OnClickListener clickListener = new KeywordButtonListener(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.keyword);

		initViews();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		loadKeywords();
	}

	private void initViews() {
		addButton = (Button) findViewById(R.id.action_button);
		titleView = (TextView) findViewById(R.id.keyword_title);
		clearButton = (Button) findViewById(R.id.clear_button);
		keywordListView = (ListView) findViewById(R.id.keyword_list);
		
		titleView.setText("关键字");
		addButton.setOnClickListener(clickListener);
		clearButton.setOnClickListener(clickListener);
		keywordAdapter = new KeywordAdapter(this, keywords);
		keywordListView.setAdapter(keywordAdapter);

		// These buttons are sized through getLinearLay, which takes the drawable bitmaps' width
		// and height alongside the scaled 60 by 33 figures.
		Bitmap addBitmap = MethodUtil.readBitMap(this, R.drawable.add);
		addButton.setLayoutParams(MethodUtil.getLinearLay(
				60 * defineApp.getScreen_display().getScale(this),
				33 * defineApp.getScreen_display().getScale(this),
				addBitmap.getWidth(), addBitmap.getHeight()));
		Bitmap clearBitmap = MethodUtil.readBitMap(this, R.drawable.delete);
		clearButton.setLayoutParams(MethodUtil.getLinearLay(
				60 * defineApp.getScreen_display().getScale(this),
				33 * defineApp.getScreen_display().getScale(this),
				clearBitmap.getWidth(), clearBitmap.getHeight()));
	}

	private void loadKeywords() {
		List<Keyword> keywords = new ArrayList<Keyword>();
		DataBase helper = new DataBase(this);
		KeywordDao keywordDao = new KeywordDao(helper);
		keywords = keywordDao.queryAll();
		helper.close();
		
		// The local variable shadows the field, so the field is reached through this; the result
		// is then copied into the adapter's list.
		this.keywords.clear();
		this.keywords.addAll(keywords);
		keywordAdapter.notifyDataSetChanged();
	}

	/**
	 * 添加: 打开 AddKeywordActivity; 清空: 确认后删除全部关键字
	 */
	static class KeywordButtonListener implements View.OnClickListener {
		private final KeywordActivity activity;

		KeywordButtonListener(KeywordActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			// Any view other than action_button is treated as the clear button. With no keywords
			// loaded, the tap does nothing.
			if (v.getId() == R.id.action_button) {
				activity.startActivity(new Intent(activity, AddKeywordActivity.class));
			} else if (!activity.keywords.isEmpty()) {
				new AlertDialog.Builder(activity).setTitle("操作确认").setMessage("您确认清空关键字?")
						.setPositiveButton("确认", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// Each loaded keyword is deleted by id through one helper, and
								// delete results are not checked. The reload at the end shows
								// whatever the database still holds.
								DataBase helper = new DataBase(activity);
								KeywordDao keywordDao = new KeywordDao(helper);
								for (Keyword keyword : activity.keywords) {
									keywordDao.delete(keyword.getId());
								}
								helper.close();
								Intent intent = new Intent(activity, SafeService.class);
								intent.putExtra("model", "modifyKeywrod");
								activity.startService(intent);
								activity.loadKeywords();
							}
						}).setNegativeButton("取消", null).show();
			}
		}
	}
}
