/*
 * Shows the iTV symptom names from the Debug_Child_Entity extra in a grid, lets the user pick one
 * or type their own text, and forwards it to DebugCheckActivity. onCreate splits the entity's
 * scene codes by privilege type before the views are built, so the grid and the prefilled input
 * see only the privilege-0 codes. On submit, findCodeValue turns the typed text back into a code,
 * falling back to the first code of any other privilege, and sends it as detectId along with the
 * account fields received on entry.
 */
package com.zalvilio.peace.mobilemanager.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.zalvilio.mobilemanager.R;
import com.zalvilio.mobilemanager.SuperActivity;
import com.zalvilio.mobilemanager.view.CustomGridView;
import com.zalvilio.peace.mobilemanager.adapter.TroubleCodeAdapter;
import com.zalvilio.peace.mobilemanager.entity.Debug_Child_Entity;
import com.zalvilio.peace.mobilemanager.entity.TroubleSceneCode;

import java.util.ArrayList;
import java.util.List;

/**
 * Lets the user pick an iTV exception symptom, then hands the typed text and its matching code (as
 * the detect id) to DebugCheckActivity and closes this screen.
 */
public class ITVProblemCodeActivity extends SuperActivity{
	Context context = null;
	TextView submitView = null;
	TextView cancelView = null;
	EditText codeInput = null;
	
	private CustomGridView codeGrid = null;
	private TroubleCodeAdapter codeAdapter = null;
	
	/**
	 * Privilege-0 codes shown in the grid; grid positions index this list directly.
	 */
	List<TroubleSceneCode> sceneCodes = null;
	/**
	 * Codes with any other privilege value; only its first entry is ever read, as the fallback in
	 * findCodeValue.
	 */
	private List<TroubleSceneCode> otherCodes = null;
	private Debug_Child_Entity childEntity = null;
	
	/**
	 * These account fields are copied from the incoming extras and passed on unchanged to
	 * DebugCheckActivity.
	 */
	String accessNumber = "";
	String prodSpec = "";
	String netAccount = "";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.itv_problem_code);
		this.context = this;
		sceneCodes = new ArrayList<TroubleSceneCode>();
		otherCodes = new ArrayList<TroubleSceneCode>();
		// The adapter is given the sceneCodes list before collectCodes fills it, so the codes
		// added below are the ones the grid shows.
		codeAdapter = new TroubleCodeAdapter(context, sceneCodes);

		if (getIntent() != null && getIntent().getExtras() != null) {
			childEntity = (Debug_Child_Entity)getIntent().getExtras().getSerializable("Debug_Child_Entity");
			accessNumber = getIntent().getExtras().getString("accessNumber");
			prodSpec = getIntent().getExtras().getString("prodSpec");
			netAccount = getIntent().getExtras().getString("netAccount");
			// Splitting has to happen before initGrid, which prefills the input from the first
			// privilege-0 code.
			collectCodes(childEntity.getTroubleSceneCodeList());
		}
		initViews();
		initGrid();
	}

	private void initViews() {
		submitView = (TextView)findViewById(R.id.goback);
		cancelView = (TextView)findViewById(R.id.itv_code_submit);
		// Both views share one listener that never checks which view was tapped, so either one
		// forwards the current input and closes this screen.
		submitView.setOnClickListener(clickListener);
		cancelView.setOnClickListener(clickListener);
	}

	private void initGrid() {
		codeInput = (EditText)findViewById(R.id.fault_info_input);
		codeGrid= (CustomGridView)findViewById(R.id.custom_gridview);
		codeGrid.setAdapter(codeAdapter);
		codeGrid.setOnItemClickListener(itemClickListener);
		
		if (null != sceneCodes && sceneCodes.size() > 0) {
			codeInput.setText(sceneCodes.get(0).getSceneName());
		}
	}
	
	// 权限值为0的放入错误码列表,其余放入其他诊断列表
	private void collectCodes(List<TroubleSceneCode> codes) {
		int count = codes.size();
		for (int i = 0; i < count; i++) {
			if (0 == codes.get(i).getPrivilageType()) {
				this.sceneCodes.add(codes.get(i));
			} else {
				this.otherCodes.add(codes.get(i));
			}
		}
	}
	
	// 根据页面出现的异常现象，获取对应的错误码
	private String findCodeValue(String codeName) {
		// Matching is by exact, case-sensitive scene name. If the input equals the second scene's
		// name, that scene's code is returned; edited or free text matches nothing and drops to
		// the fallback below, and with no fallback code the result is an empty string.
		int count = this.sceneCodes.size();
		String code = "";
		for (int i = 0; i < count; i++) {
			if(codeName.equals(sceneCodes.get(i).getSceneName())) {
				code = sceneCodes.get(i).getSceneCode();
				return code;
			}
		}
		// 找不到，就返回其他诊断的.
		if (this.otherCodes.isEmpty()) {
			return code;
		}
		code = this.otherCodes.get(0).getSceneCode();
		return code;
	}
	
	private View.OnClickListener clickListener = new View.OnClickListener() {
		public void onClick(View v) {
			Intent intent = new Intent();
			intent.setClass(context, DebugCheckActivity.class);
			Bundle bundle = new Bundle();
			bundle.putSerializable("UserInfo", getIntent().getSerializableExtra("UserInfo"));
			bundle.putString("accessNumber", accessNumber);
			bundle.putString("prodSpec", prodSpec);
			bundle.putString("netAccount", netAccount);
			// faultInfo keeps the raw typed text even when it matched no scene name.
			bundle.putString("faultInfo", codeInput.getText().toString());
			String codeValue = findCodeValue(codeInput.getText().toString());
			bundle.putString("detectId", codeValue);
			intent.putExtras(bundle);
			startActivity(intent);
			// Finishing right after startActivity removes this screen from the back stack; the
			// transition override then replaces the default animation.
			finish();
			ITVProblemCodeActivity.this.overridePendingTransition(R.anim.right_in, R.anim.left_out);
		}
	};
	
	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			// Tapping a cell only fills the input; nothing is sent until a submit click.
			codeInput.setText(sceneCodes.get(position).getSceneName());
		}
	};
}
