/*
 * Inflates the v2_tag_page layout on top of the SuperActivity base, keeps the root view and text
 * field in fields, and routes the button's clicks to this activity's onClick.
 */
package com.v2.activity;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.widget.EditText;

import com.zalvilio.mobilemanager.R;
import com.zalvilio.mobilemanager.SuperActivity;

public class V2_TGActivity extends SuperActivity implements OnClickListener {
	EditText editText;
	View rootView;
	@Override
	protected void onCreate(Bundle savedInstanceState) {	
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.v2_tag_page);
		rootView=findViewById(R.id.layout_root);
		// The cast requires the view with id tv to be an EditText; any other view type throws
		// ClassCastException when the activity is created.
		editText = (EditText)findViewById(R.id.tv);
		View btn = findViewById(R.id.btn);
		btn.setOnClickListener(this);
		
		rootView.getViewTreeObserver().addOnGlobalLayoutListener(new OnGlobalLayoutListener() {
			
			@Override
			public void onGlobalLayout() {
			}
		});
	}

	@Override
	public void onClick(View v) {
	}
	

}
