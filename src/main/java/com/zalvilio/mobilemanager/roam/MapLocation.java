/*
 * Hosts a location screen whose controls only set flags and run refresh hooks. onCreate wires a
 * refresh button, a start button and a radio group; each uses a small static listener that calls
 * back into this activity. startLocating marks locating as started and shows a toast.
 * refreshLocation runs from onResume and from the refresh button, and hands off to refreshOverlay.
 * Marker and overlay methods are hooks with empty bodies.
 */
package com.zalvilio.mobilemanager.roam;

import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import base.UIButton;

import com.zalvilio.mobilemanager.R;
import com.zalvilio.mobilemanager.SuperActivity;
import com.zalvilio.mobilemanager.UIApplication;

public class MapLocation extends SuperActivity {
	private UIButton locateButton;
	
	/**
	 * Starts true, which matches the first radio option. RadioCheckedListener rewrites it on every
	 * change.
	 */
	public boolean autoLocate = true;	
	
	private TextView infoText = null;
	private View overlayView = null;

	RadioGroup.OnCheckedChangeListener checkedChangeListener = null;
	
	Button startButton = null;
	boolean locationStarted = false;
	boolean ready = true;
	
	private TextView statusText = null;
	private View detailView = null;
	private View mapView = null;
	private View closeView = null;
	private View tipView = null;
	private Button clearButton = null;
	
	/**
	 * Plain double degrees, unlike the integer micro-degrees that PointInfo stores.
	 */
	double originLongitude = 113.345244;
	double originLatitude = 23.181175;
	
	double targetLongitude = 113.34599;
	double targetLatitude = 23.17721;
	
	Location lastLocation = null;
	PointInfo pointInfo = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		UIApplication app = (UIApplication)this.getApplication();
		setContentView(R.layout.map_location_activity);
    	
    	// The view with id submit must be a UIButton, or this cast throws ClassCastException while
    	// the screen is being created.
    	locateButton = (UIButton)findViewById(R.id.submit);
    	locateButton.setOnClickListener(new MapLocationClickListener(this));
		setTitle("定位功能");
		
		startButton = (Button)findViewById(R.id.startlocation);	
		StartButtonClickListener locationListener = new StartButtonClickListener(this);
		startButton.setOnClickListener(locationListener);
		
		RadioGroup rg = (RadioGroup)findViewById(R.id.radiogroup);
		checkedChangeListener = new RadioCheckedListener(this);
		rg.setOnCheckedChangeListener(checkedChangeListener);		
		// The group is hidden right after its listener is attached. While it stays GONE the user
		// cannot change it, so autoLocate keeps its initial true.
		rg.setVisibility(View.GONE);
	}
	
	public void startLocating()
	{
		// Only sets the flag and shows the "locating" toast; no provider is asked for updates
		// here.
		locationStarted = true;
		Toast.makeText(this, "正在定位……", Toast.LENGTH_SHORT).show();
	}
    
    public void setMarker(Drawable marker)
	{	
	}
	
	public void clearOverlay(View view) {

	}
	
	public void resetOverlay(View view) {
		// Ignores its argument and always passes null, so clearOverlay must accept a null view.
		clearOverlay(null);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	protected void onResume() {  
        super.onResume();  
        
        // Refreshing on every resume re-runs the overlay refresh each time the user comes back to
        // the screen.
        refreshLocation();
	} 
	
	public void refreshLocation()
	{
		UIApplication app = (UIApplication)this.getApplication();
                
        // refreshOverlay is protected and has an empty body, so any real redraw work belongs in an
        // override.
        refreshOverlay();
	}
	
	protected void refreshOverlay()
	{
		
	}

	@Override
	protected void onDestroy() {
        super.onDestroy();
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
	  super.onSaveInstanceState(outState);
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
	  super.onRestoreInstanceState(savedInstanceState);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {		
		// Returning true lets the menu show, but no items are inflated, so it is empty.
		return true;
	}

	/** 刷新位置 */
	static class MapLocationClickListener implements View.OnClickListener {
		private final MapLocation activity;

		MapLocationClickListener(MapLocation activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			activity.refreshLocation();
		}
	}

	/** 开始定位 */
	static class StartButtonClickListener implements View.OnClickListener {
		private final MapLocation activity;

		StartButtonClickListener(MapLocation activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			activity.startLocating();
		}
	}

	/** 第一项为自动定位 */
	static class RadioCheckedListener implements RadioGroup.OnCheckedChangeListener {
		private final MapLocation activity;

		RadioCheckedListener(MapLocation activity) {
			this.activity = activity;
		}

		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			// indexOfChild returns the position of the checked button: the first button gives 0
			// and sets true, the second gives 1 and sets false. When the check is cleared,
			// checkedId is -1, the lookup returns null, indexOfChild returns -1, and autoLocate
			// becomes false.
			activity.autoLocate = group.indexOfChild(group.findViewById(checkedId)) == 0;
		}
	}
}
