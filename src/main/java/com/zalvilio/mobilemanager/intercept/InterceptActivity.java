package com.zalvilio.mobilemanager.intercept;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.zalvilio.mobilemanager.R;
import com.zalvilio.mobilemanager.SuperActivity;
import com.zalvilio.mobilemanager.adapter.InterceptRecordAdapter;
import com.zalvilio.mobilemanager.adapter.RefusedRecordAdapter;
import com.zalvilio.mobilemanager.model.ContactInfo2;
import com.zalvilio.mobilemanager.model.SmsInfo;
import com.zalvilio.mobilemanager.report.DatabaseHelper;
import com.zalvilio.mobilemanager.report.SmsDao;
import com.zalvilio.mobilemanager.report.TelDao;
import com.zalvilio.mobilemanager.util.MethodUtil;
import com.zalvilio.mobilemanager.util.PreferenceStore;

import java.util.ArrayList;
import java.util.List;

/**
 * Two tabs in one flipper: intercepted messages and refused calls, each backed by its own list and
 * adapter.
 */
public class InterceptActivity extends SuperActivity {

	/**
	 * 0 is the intercept tab and 1 the refused tab. updateTabBackground handles only these two
	 * values.
	 */
	int tabIndex = 0;
	private ListView interceptListView;
	private ListView refusedListView;
	private List<SmsInfo> interceptRecords = new ArrayList<SmsInfo>();
	/**
	 * The adapters hold these list instances, so the load methods clear and refill them rather
	 * than replacing them.
	 */
	List<ContactInfo2> refusedRecords = new ArrayList<ContactInfo2>();
	private InterceptRecordAdapter interceptRecordAdapter;
	RefusedRecordAdapter refusedRecordAdapter;
	
	private TextView countView;
	private LinearLayout headerView;
	LayoutInflater inflater;
	private Button editButton;
	private Button removeButton;
	private Button settingButton;
	private Button addButton;
	ViewFlipper tabFlipper;
	private Button interceptTabButton;
	private Button refusedTabButton;
	private TextView interceptTabText;
	private TextView refusedTabText;
	ImageView guideImage;

	private View.OnClickListener clickListener = new InterceptClickListener(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.intercept);
		inflater = LayoutInflater.from(this);	
		
		initViews();
	}

	/**
	 * Both lists are reloaded each time the screen becomes visible again.
	 */
	@Override
	protected void onStart() {
		super.onStart();

		loadInterceptRecords();
		loadRefusedRecords();
	}
	
	private void initViews() {
		addButton = (Button) findViewById(R.id.add);
		interceptTabButton = (Button) findViewById(R.id.intercept_tab);
		refusedTabButton = (Button) findViewById(R.id.refused_tab);
		tabFlipper = (ViewFlipper) findViewById(R.id.tab_flipper);
		interceptListView = (ListView) findViewById(R.id.intercept_list);
		refusedListView = (ListView) findViewById(R.id.refused_list);
		interceptTabText = (TextView) findViewById(R.id.intercept_tab_text);
		refusedTabText = (TextView) findViewById(R.id.refused_tab_text);
		// Relies on inflater, which onCreate sets before calling initViews.
		headerView = (LinearLayout) inflater.inflate(R.layout.intercept_header, null);
		// The header is added before setAdapter because older ListView versions reject headers
		// added afterwards. The false flag makes it non-selectable, so item clicks skip it, but it
		// still takes position 0.
		interceptListView.addHeaderView(headerView, null, false);
		countView = (TextView) headerView.findViewById(R.id.record_count);
		editButton = (Button) findViewById(R.id.intercept_tab_edit);
		removeButton = (Button) findViewById(R.id.refused_tab_edit);
		settingButton = (Button) findViewById(R.id.setting);
		guideImage = (ImageView) findViewById(R.id.guide);

		PreferenceStore preferences = new PreferenceStore(this);
		// The guide is shown while the stored flag is true; true is passed as the fallback for
		// when nothing is stored yet.
		boolean guideVisible = preferences.getBoolean("isInterceptFirstUsed", new Boolean[]{true});
		if(guideVisible == true) {
			guideImage.setVisibility(View.VISIBLE);
		} else {
			guideImage.setVisibility(View.GONE);
		}
		
		addButton.setOnClickListener(clickListener);
		interceptTabButton.setOnClickListener(clickListener);
		refusedTabButton.setOnClickListener(clickListener);
		interceptTabText.setOnClickListener(clickListener);
		refusedTabText.setOnClickListener(clickListener);
		editButton.setOnClickListener(clickListener);
		removeButton.setOnClickListener(clickListener);
		settingButton.setOnClickListener(clickListener);
		guideImage.setOnClickListener(clickListener);
		headerView.setOnClickListener(new HeaderClickListener(this));
		
		interceptRecordAdapter = new InterceptRecordAdapter(this, interceptRecords);
		refusedRecordAdapter = new RefusedRecordAdapter(this, refusedRecords);
		interceptListView.setAdapter(interceptRecordAdapter);
		refusedListView.setAdapter(refusedRecordAdapter);
		interceptListView.setOnItemClickListener(new InterceptItemClickListener(this));
		interceptListView.setOnItemLongClickListener(new InterceptItemLongClickListener(this));
		refusedListView.setOnItemClickListener(new RefusedItemClickListener(this));
		refusedListView.setOnItemLongClickListener(new RefusedItemLongClickListener(this));
		
		// Child 0 matches the initial tabIndex of 0. Keep the flipper and tabIndex in step
		// whenever the tab changes.
		tabFlipper.setDisplayedChild(0);
		updateTabBackground();

		// Size is base units times the screen scale. A scale of 2 gives 120 by 66.
		addButton.setLayoutParams(MethodUtil.getLinearLay_1(
				60 * defineApp.getScreen_display().getScale(this),
				33 * defineApp.getScreen_display().getScale(this),
				this, R.drawable.add));
		interceptTabButton.setLayoutParams(MethodUtil.getLinearLay_1(
				60 * defineApp.getScreen_display().getScale(this),
				33 * defineApp.getScreen_display().getScale(this),
				this, R.drawable.list_tab_intercept));
		refusedTabButton.setLayoutParams(MethodUtil.getLinearLay_1(
				60 * defineApp.getScreen_display().getScale(this),
				33 * defineApp.getScreen_display().getScale(this),
				this, R.drawable.list_tab_add));
	}

	/**
	 * Call after changing tabIndex. Any value other than 0 or 1 leaves both backgrounds unchanged.
	 */
	final void updateTabBackground() {
		switch(tabIndex){
		case 0:
			interceptTabText.setBackgroundResource(R.drawable.intercept_tab_left);
			refusedTabText.setBackgroundResource(R.drawable.intercept_tab_right_normal);
			break;
		case 1:
			interceptTabText.setBackgroundResource(R.drawable.intercept_tab_left_normal);
			refusedTabText.setBackgroundResource(R.drawable.intercept_tab_right);
			break;
		}
	}

	final void loadInterceptRecords(){
		List<SmsInfo> records = new ArrayList<SmsInfo>();
		DatabaseHelper helper = new DatabaseHelper(this);
		SmsDao smsDao = new SmsDao(helper);
		records = smsDao.getAll();
		helper.close();
		
		interceptRecords.clear();
		interceptRecords.addAll(records);
		
		// The adapter is notified only after the list holds the new rows.
		interceptRecordAdapter.notifyDataSetChanged();
		// The header count mirrors the number of loaded rows; an empty result shows 0.
		if(records != null && records.size() > 0){
			setCount(records.size());
		}else{
			setCount(0);
		}
	}
	
	/**
	 * Shows the count as plain decimal text; 12 becomes "12".
	 */
	public void setCount(int count){
		countView.setText(new StringBuilder(String.valueOf(count)).toString());
	}
	
	final void loadRefusedRecords() {
		List<ContactInfo2> records = new ArrayList<ContactInfo2>();
		DatabaseHelper helper = new DatabaseHelper(this);
		TelDao telDao = new TelDao(helper);
		records = telDao.getAll();
		helper.close();
		
		refusedRecords.clear();
		refusedRecords.addAll(records);
		
		refusedRecordAdapter.notifyDataSetChanged();
	}

	/**
	 * The refused list has no header, so index is used without shifting.
	 */
	final void showRefusedDialog(int index){
		final ContactInfo2 record = refusedRecords.get(index);
		
		AlertDialog refusedDialog = new AlertDialog.Builder(this).create();
		View dialog_layout = inflater.inflate(R.layout.list_dialog_refused, null);
		((TextView) dialog_layout.findViewById(R.id.dialog_title)).setText(record.getNumber());
		
		TextView addBlack = (TextView) dialog_layout.findViewById(R.id.add_refused_black);
		TextView addWhite = (TextView) dialog_layout.findViewById(R.id.add_contact);
		TextView copyOption = (TextView) dialog_layout.findViewById(R.id.option_five);
		TextView deleteOption = (TextView) dialog_layout.findViewById(R.id.option_two);
		TextView editOption = (TextView) dialog_layout.findViewById(R.id.option_four);
		TextView moreOption = (TextView) dialog_layout.findViewById(R.id.add_white);
		
		addBlack.setOnClickListener(new RefusedOptionOneListener(this, refusedDialog, record));
		addWhite.setOnClickListener(new RefusedOptionTwoListener(this, refusedDialog, record));
		moreOption.setOnClickListener(new RefusedOptionThreeListener(this, refusedDialog, record));
		copyOption.setOnClickListener(new RefusedOptionFiveListener(this, refusedDialog, record));
		deleteOption.setOnClickListener(new RefusedDeleteListener(this, refusedDialog, record, index));
		editOption.setOnClickListener(new RefusedOptionSixListener(this, refusedDialog, record));
		
		refusedDialog.show();
		refusedDialog.getWindow().setContentView(dialog_layout);
	}

	public void showInterceptDialog(int index) {
		// the list has a header view, so the position is shifted by one
		index--;
		// Position 0 belongs to the header and is clamped to the first record. With no records,
		// get(0) throws IndexOutOfBoundsException.
		if (index < 0) {
			index = 0;
		}
		final SmsInfo smsToUpdate = interceptRecords.get(index);
		
		AlertDialog interceptDialog = new AlertDialog.Builder(this).create();
		View dialog_layout = inflater.inflate(R.layout.list_dialog_intercept, null);
		((TextView) dialog_layout.findViewById(R.id.dialog_title)).setText(smsToUpdate.getNumber());
		
		TextView addBlack = (TextView) dialog_layout.findViewById(R.id.add_black);
		TextView addContact = (TextView) dialog_layout.findViewById(R.id.add_contact);
		TextView addWhite = (TextView) dialog_layout.findViewById(R.id.add_white);
		TextView copyOption = (TextView) dialog_layout.findViewById(R.id.option_five);
		TextView viewOption = (TextView) dialog_layout.findViewById(R.id.option_view);
		TextView editOption = (TextView) dialog_layout.findViewById(R.id.option_four);
		
		addBlack.setOnClickListener(new InterceptOptionOneListener(this, interceptDialog, smsToUpdate));
		addContact.setOnClickListener(new InterceptOptionTwoListener(this, interceptDialog, smsToUpdate));
		addWhite.setOnClickListener(new InterceptOptionThreeListener(this, interceptDialog, smsToUpdate));
		copyOption.setOnClickListener(new InterceptOptionFourListener(this, interceptDialog, smsToUpdate));
		viewOption.setOnClickListener(new InterceptOptionFiveListener(this, interceptDialog, smsToUpdate));
		editOption.setOnClickListener(new InterceptOptionSixListener(this, interceptDialog, smsToUpdate));
		
		// The layout replaces the window content only after show(); an earlier call would be
		// overwritten by the dialog's own layout.
		interceptDialog.show();
		interceptDialog.getWindow().setContentView(dialog_layout);
	}
}
