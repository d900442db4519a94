/*
 * Shows the roaming country list: on each resume it takes the countries from the app-wide cache,
 * or requests them from the server when the cache is empty. It then builds a sectioned index and
 * binds it to a pinned-header list, with a side index bar and a search box in the list header. A
 * ViewFlipper keeps the loading spinner (child 0) up for at least minDisplayTime before switching
 * to the list (child 1). Typing in the search box refilters the shared countries list in place and
 * redraws the adapter. If the session token has expired, the activity signs in again and
 * re-requests through invokBusinss.
 */
package com.zalvilio.mobilemanager.roam;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.zalvilio.mobilemanager.R;
import com.zalvilio.mobilemanager.SuperActivity;
import com.zalvilio.mobilemanager.UIApplication;
import com.zalvilio.mobilemanager.business.ILogin;
import com.zalvilio.mobilemanager.business.LoginBusiness;
import com.zalvilio.mobilemanager.business.RequestDao;
import com.zalvilio.mobilemanager.business.ResponseData;
import com.zalvilio.mobilemanager.business.StatsHelper;
import com.zalvilio.mobilemanager.business.UICallBackDao;
import com.zalvilio.mobilemanager.model.Country;
import com.zalvilio.mobilemanager.util.Constants;
import com.zalvilio.mobilemanager.util.LogUtil;
import com.zalvilio.mobilemanager.util.PreferenceStore;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import com.zalvilio.mobilemanager.business.RequestData;

import org.apache.http.NameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class RoamMain extends SuperActivity implements ILogin {

	private StatsHelper statsHelper;
	private LoginBusiness countryLoader;
	
	private TextView tabOne,tabTwo,tabThree;
	public boolean fromSearch=false;
	/**
	 * startTime is taken in onCreate and endTime once the list is built; their difference decides
	 * how long the spinner still stays up.
	 */
	private long startTime,endTime;
	private final long minDisplayTime=1000;
	ViewFlipper flipper;
	/**
	 * Replaced by the global cache in checkCountries or by the server reply; every section and the
	 * search read from it.
	 */
	ArrayList<Country> allCountries=new ArrayList<Country>();
	/**
	 * countries is the list object handed to the adapter: the full list normally, the matches
	 * while searching, refilled in place so the adapter sees changes.
	 */
	List<Country>countries,
	chinaCountries,
	popularCountries;//仅包括热门国家
	private final int searchLimit=200;
	
	private final View.OnClickListener mTabClickListener=new TabClickListener(this);
	private void initViews() {
		tabOne=(TextView)findViewById(R.id.roam_tab_one);
		tabTwo=(TextView)findViewById(R.id.roam_tab_two);
		tabThree=(TextView)findViewById(R.id.roam_tab_three);
		tabOne.setOnClickListener(mTabClickListener);
		tabTwo.setOnClickListener(mTabClickListener);
		tabThree.setOnClickListener(mTabClickListener);
		TextView title=(TextView)findViewById(R.id.roam_title);
		title.setText(getString(R.string.roam_tab_country));
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.roam_main);
		statsHelper=new StatsHelper(this);
		// This activity is also the callback, so a retry after signing in again comes back through
		// invokBusinss.
		countryLoader=new LoginBusiness(this, this);
		initViews();
		countries=new ArrayList<Country>();
		fromSearch=false;
		Intent intent=getIntent();
		fromSearch=intent.getBooleanExtra("isComingFromSearch", false);
		
		startTime=System.currentTimeMillis();
		flipper=(ViewFlipper)findViewById(R.id.roam_viewflipper);
		flipper.setDisplayedChild(0);
		initHeader();
	}
	/**
	 * Runs from onResume, so a cached list is re-indexed and a new adapter is built on every
	 * resume, not only the first.
	 */
	private void checkCountries(){
		allCountries=UIApplication.getInstance().getCountrys();

		if(allCountries==null||allCountries.size()<1){
			requestCountries();
		} else {
			scheduleShow(1);
		}
	}
	/**
	 * Builds the index and the list, then posts DelayedShowTask so that the flip to the list
	 * happens no sooner than minDisplayTime after onCreate.
	 */
	final void scheduleShow(int what){
		buildIndex();
		setupList();
		endTime=System.currentTimeMillis();
		// keep the loading screen visible for at least minDisplayTime
		long time=minDisplayTime-(endTime-startTime);
		// Example: if the data is ready 300 ms after onCreate, the task is posted with a 700 ms
		// delay; if it is ready after 1500 ms, the result is -500, clamped to 0 for an immediate
		// switch.
		if(time<0)
			time=0;
		new Handler().postDelayed(new DelayedShowTask(this), time);
	}
	/**
	 * onStart runs before onResume, so on first launch the spinner is started here; once the list
	 * is showing (child 1), returning to the screen stops it instead.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		if(flipper.getDisplayedChild()==0){
			ImageView image=(ImageView)findViewById(R.id.main_loading);
			image.setImageResource(R.anim.progress_spinner_view);
			AnimationDrawable anim=(AnimationDrawable)image.getDrawable();
			anim.start();
		}else {
			ImageView image=(ImageView)findViewById(R.id.main_loading);
			AnimationDrawable anim=(AnimationDrawable)image.getDrawable();
			anim.stop();
		}
	}
	/**
	 * Used when the search text becomes blank, so the adapter is given the whole list again.
	 */
	final void resetFilter(){
		countries.clear();
		countries.addAll(allCountries);
	}
	
	/**
	 * Leaves countries empty for a blank key; otherwise it keeps a country if the name or pinyin
	 * contains the key as typed, if the name contains the upper-cased key, or if the upper-cased
	 * pinyin contains the key.
	 */
	final void filterCountries(){
		String key;
		countries.clear();
		key=searchEditText.getText().toString().trim();
		if(key==null||key.equals(""))
			return;
		else {
			for(Country c:allCountries){
				if(c.getCountryName().contains(key)||c.getPinyin().contains(key)){
					countries.add(c);
				}else if(c.getCountryName().contains(key.toUpperCase())||c.getPinyin().toUpperCase().contains(key)){
					countries.add(c);
				} else if(key.length()>1){
					// every typed letter must occur somewhere in the pinyin
					boolean finded=true;
					// Order is not checked: for a pinyin "riben", the key "rb" matches because R
					// and B both occur in "RIBEN", and "br" matches as well.
					String upperPinyin=c.getPinyin().toUpperCase();
					for(int i=0;i<key.length();++i){
						String letter=String.valueOf(key.charAt(i));
						letter=letter.toUpperCase();
						if(!upperPinyin.contains(letter)){
							finded=false;
							break;
						}
					}
					if(finded)
					countries.add(c);
				}
			}
		}
	}
	
	/**
	 * Section names in display order after buildIndex; the first entry it would hold, the top
	 * section, is removed there.
	 */
	private List<String> strs;
	/**
	 * Countries of each section, keyed by section name; the top and other sections never get an
	 * entry.
	 */
	private Map<String,List<Country>> countryMap;
	/**
	 * Start position of each section in the same order as strs, given to the adapter.
	 */
	private List<Integer>getPos;
	/**
	 * Section name to start position, used by the index bar to jump.
	 */
	Map<String,Integer> getAlpha;
	
	/**
	 * Rebuilds all derived lists from allCountries: the fixed-name and popular sublists, letter
	 * groups taken from each country's index, and "#" for an index that does not start with a
	 * letter. It then sorts the sections and computes where each one starts.
	 */
	private void buildIndex(){
		String top=BladeView.TOP_SECTION;
		String zh=BladeView.CHINA_SECTION;
		String hot=BladeView.POPULAR_SECTION;
		String other=BladeView.OTHER_SECTION;
		String[] presetString={top,zh,hot,other};
		chinaCountries=new ArrayList<Country>();
		popularCountries=new ArrayList<Country>();
		countries=new ArrayList<Country>();
		// A country in both groups appears twice, once in each section, and again under its
		// letter.
		for(Country c:allCountries){
			if(c.getCountryName().equals("中国")){
				chinaCountries.add(c);
			}
			if(c.isPopular())
				popularCountries.add(c);
		}
		countries.clear();
		countries.addAll(allCountries);
		strs = new ArrayList<String>();
		countryMap = new HashMap<String, List<Country>>();
		getPos = new ArrayList<Integer>();
		getAlpha = new HashMap<String, Integer>();
		strs.add(top);
		strs.add(zh);
		strs.add(hot);
		strs.add(other);
		// strs already holds all four presets, so only the containsKey branch runs here and in the
		// popular loop; the lists are created on first use.
		for (int i = 0; i < chinaCountries.size(); i++) {
			if (strs.contains(zh)) {
				if(countryMap.containsKey(zh))
					countryMap.get(zh).add(chinaCountries.get(i));
				else {
					List<Country> tmp=new ArrayList<Country>();
					tmp.add(chinaCountries.get(i));
					countryMap.put(zh, tmp);
				}
			} else {
				strs.add(zh);
				List<Country> tmp = new ArrayList<Country>();
				tmp.add(chinaCountries.get(i));
				countryMap.put(zh, tmp);
			}
		}
		for (int i = 0; i < popularCountries.size(); i++) {
			if (strs.contains(hot)) {
				if(countryMap.containsKey(hot)){
					countryMap.get(hot).add(popularCountries.get(i));
				}else {
					List<Country> tmp=new ArrayList<Country>();
					tmp.add(popularCountries.get(i));
					countryMap.put(hot, tmp);
				}
			} else {
				strs.add(hot);
				List<Country> tmp = new ArrayList<Country>();
				tmp.add(popularCountries.get(i));
				countryMap.put(hot, tmp);
			}
		}
		for (int i = 0; i < countries.size(); i++) {
			String k = countries.get(i).getPinyin().substring(0, 1);
			// The index value overrides the pinyin initial taken on the line above and is
			// upper-cased, so "a" and "A" land in the same section.
			k = countries.get(i).getIndex().toUpperCase(Locale.getDefault());
			if (k.matches("^[a-z,A-Z].*$")) {
				if (strs.contains(k)) {
					countryMap.get(k).add(countries.get(i));
				} else {
					strs.add(k);
					List<Country> tmp = new ArrayList<Country>();
					tmp.add(countries.get(i));
					countryMap.put(k, tmp);
				}
			} else {
				if (strs.contains("#")) {
					countryMap.get("#").add(countries.get(i));
				} else {
					strs.add("#");
					List<Country> tmp = new ArrayList<Country>();
					tmp.add(countries.get(i));
					countryMap.put("#", tmp);
				}
			}
		}

		// After sorting, the top section is first because it has preset rank 0; removing index 0
		// drops it, because the index bar adds it back separately and it has no rows.
		Collections.sort(strs, new SectionComparator(this, presetString));
		strs.remove(0);
		// start position of each section in the list
		int g = 0;
		// Sections without a map entry still get a position but add no rows. Example: with 1
		// fixed-name country and 5 popular ones, positions are zh=0, hot=1, other=6, and the first
		// letter section also starts at 6.
		for (int i = 0; i < strs.size(); i++) {
			getAlpha.put(strs.get(i), g);
			getPos.add(g);
			if (countryMap.containsKey(strs.get(i))) {
				g = g + countryMap.get(strs.get(i)).size();
			}
		}
	}

	public RoamMainAdapter adapter;
	View header;
	View focusLayer;
	RelativeLayout searchLayout;
	EditText searchEditText;
	Button cancelButton, clearButton;
	PinnedHeaderListView countryList;
	BladeView bladeView;
	/**
	 * Adds the search header once in onCreate; setupList later finds the search views inside this
	 * same header view.
	 */
	private void initHeader() {
		countryList = (PinnedHeaderListView) findViewById(R.id.roam_country_list);
		header = getLayoutInflater().inflate(R.layout.roam_seach_header, null);
		countryList.addHeaderView(header, null, false);
		
	}
	/**
	 * Needs buildIndex to have run first, since it hands strs, getPos and the three sublists to a
	 * new adapter.
	 */
	private void setupList() {
		bladeView = (BladeView) findViewById(R.id.blade_view);
		
		final List<String> tmp =new ArrayList<String>();
		String selfString=BladeView.TOP_SECTION;
		tmp.addAll(strs);
		// The top entry is put back at the front of the index bar so that it can scroll up to the
		// search box.
		tmp.add(0, selfString);
		
		bladeView.setSections(tmp.toArray(new String[0]));
		bladeView.setOnItemClickListener(new BladeSelectListener(this));
		
		searchLayout = (RelativeLayout) header.findViewById(R.id.roam_search_layout);
		searchEditText = (EditText) header.findViewById(R.id.roam_search_edit_text);
		cancelButton = (Button) header.findViewById(R.id.roam_search_cancle_button);
		clearButton = (Button) header.findViewById(R.id.roam_search_clear_button);
		focusLayer = header.findViewById(R.id.roam_empty_cover);

		clearButton.setOnClickListener(new ClearClickListener(this));
		cancelButton.setOnClickListener(new CancelClickListener(this));
		searchEditText.setOnFocusChangeListener(new SearchFocusListener(this));
		searchEditText.setOnEditorActionListener(new SearchActionListener(this));
		searchEditText.addTextChangedListener(new SearchTextWatcher(this));
		
		adapter = new RoamMainAdapter(RoamMain.this,
				chinaCountries,
				popularCountries,
				countries,
				strs,
				getPos,
				false);
		countryList.setAdapter(adapter);
		// The adapter is also the scroll listener, which lets it drive the pinned section header.
		countryList.setOnScrollListener(adapter);
		countryList.setPinnedHeaderView(LayoutInflater.from(RoamMain.this).inflate(
				R.layout.country_list_section, countryList, false));
		countryList.setOnTouchListener(new ListTouchListener(this));
		statsHelper.start();
	}
	
	/**
	 * Moving focus to the cover view takes it off the edit text; any exception, such as when no
	 * view holds focus, is printed and ignored.
	 */
	public void searchLoseFocusAndHide() {
		try {
			focusLayer.requestFocus();
			Log.i("RoamMain","..lose focus ... hiding...");
			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * The reply arrives in CountriesResponseListener, which fills the cache and calls
	 * scheduleShow.
	 */
	private void requestCountries(){
		RequestDao requestDao=new RequestDao(this, new CountriesResponseListener(this));
		PreferenceStore preferenceStore=new PreferenceStore(this);
		List list=new ArrayList();
		list=RequestData.getCountryList(preferenceStore);
		LogUtil.log("请求的result:"+list.toString());
		requestDao.requestUrlAsync(Constants.URL_SHOW_COUNTRIES, list, true, false);
	}
	/**
	 * checkCountries runs before super.onResume, and statsHelper.resume after it.
	 */
	@Override
	protected void onResume() {
		checkCountries();
		super.onResume();
		statsHelper.resume();
	}
	/**
	 * Callback from LoginBusiness, so a request that failed for an expired token is sent again.
	 */
	@Override
	public void invokBusinss() {
		requestCountries();
	}
	/**
	 * Entry point for CountriesResponseListener when the token is no longer alive.
	 */
	public void autoLogin(){
		countryLoader.autologIn();
	}

	private LocalService localService;

	/** 定位所在国家的查询, 由适配器在建成时发起 */
	public LocalService getLocalService() {
		// Created lazily and reused, so every query shares one callback instance.
		if (localService == null) {
			localService = new LocalService(this);
		}
		return localService;
	}

	/**
	 * 按最近一次定位向服务器查询所在国家; 查到且在列表中时, 它取代“当前”一栏中的那一项.
	 * 没有定位时不查询.
	 */
	static class LocalService implements UICallBackDao {
		private final RoamMain activity;

		LocalService(RoamMain activity) {
			this.activity = activity;
		}

		public void requestLocalQuery() {
			Location location = UIApplication.getInstance().getLocation();
			if (location == null) {
				return;
			}
			List<NameValuePair> params = RequestData.getLocalCountry(new PreferenceStore(activity),
					location.getLatitude() + "," + location.getLongitude());
			new RequestDao(activity, this).requestUrl(Constants.URL_LOCAL_COUNTRY, params, false, false);
		}

		@Override
		public void callBack(Object response) {
			// The size check ensures the first section has exactly one slot for set(0) to replace;
			// an error reply or any other shape is ignored.
			if (!(response instanceof JSONObject) || !ResponseData.responseStatus((JSONObject) response)
					|| activity.chinaCountries.size() != 1) {
				return;
			}
			String code = ((JSONObject) response).optString("countryCode");
			// Only the first country with a matching code is used; with no match, the list is left
			// as it is.
			for (Country c : activity.allCountries) {
				if (c.getCountryCode().equals(code)) {
					activity.chinaCountries.set(0, c);
					// The adapter keeps its current search state and is given the same lists again
					// so that the replaced entry is redrawn.
					activity.adapter.setIsSearch(activity.adapter.isSearch, activity.chinaCountries,
							activity.popularCountries, activity.countries);
					activity.adapter.notifyDataSetChanged();
					return;
				}
			}
		}
	}

	/** 上方三个标签: 国家列表、出访提醒、漫游帮助 */
	static class TabClickListener implements View.OnClickListener {
		private final RoamMain activity;

		TabClickListener(RoamMain activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			// Views are compared by identity; tabOne is this screen and has no branch, so clicking
			// it does nothing.
			if (v == activity.tabTwo) {
				activity.startActivity(new Intent(activity, RoamTips.class));
			} else if (v == activity.tabThree) {
				activity.startActivity(new Intent(activity, ActivityRoamHelp.class));
			}
		}
	}

	/** 载入页之后显示列表 */
	static class DelayedShowTask implements Runnable {
		private final RoamMain activity;

		DelayedShowTask(RoamMain activity) {
			this.activity = activity;
		}

		@Override
		public void run() {
			// Child 1 of the flipper is the list; the spinner is stopped once it is hidden.
			activity.flipper.setDisplayedChild(1);
			((AnimationDrawable) ((ImageView) activity.findViewById(R.id.main_loading)).getDrawable()).stop();
		}
	}

	/** 栏目顺序: 先按预设的顺序, 然后是字母, # 在最后 */
	static class SectionComparator implements Comparator<String> {
		private final List<String> presets;

		SectionComparator(RoamMain activity, String[] presets) {
			this.presets = Arrays.asList(presets);
		}

		@Override
		public int compare(String a, String b) {
			// Example with four presets: "A" and "B" both rank 4, so "A" comes first; "#" ranks 5
			// and goes after every letter.
			return rank(a) != rank(b) ? rank(a) - rank(b) : a.compareTo(b);
		}

		/**
		 * Preset sections rank by their place in the preset array (0 to 3); any other section
		 * ranks after them.
		 */
		private int rank(String section) {
			int preset = presets.indexOf(section);
			if (preset >= 0) {
				return preset;
			}
			return section.equals("#") ? presets.size() + 1 : presets.size();
		}
	}

	/** 索引条: 滚到该栏的第一行; 最上一栏回到搜索框 */
	static class BladeSelectListener implements BladeView.OnItemClickListener {
		private final RoamMain activity;

		BladeSelectListener(RoamMain activity) {
			this.activity = activity;
		}

		@Override
		public void onItemClick(String section) {
			if (BladeView.TOP_SECTION.equals(section)) {
				// Position 0 is the search header added in initHeader.
				activity.countryList.setSelection(0);
			} else if (activity.getAlpha.containsKey(section)) {
				// List positions count header views, so a section starting at row 6 with one
				// header is selected at position 7.
				activity.countryList.setSelection(activity.getAlpha.get(section) + activity.countryList.getHeaderViewsCount());
			}
		}
	}

	static class ClearClickListener implements View.OnClickListener {
		private final RoamMain activity;

		ClearClickListener(RoamMain activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			// Setting empty text triggers SearchTextWatcher, which restores the full list and
			// hides this button.
			activity.searchEditText.setText("");
		}
	}

	/** 取消搜索: 清空输入, 收起键盘 */
	static class CancelClickListener implements View.OnClickListener {
		private final RoamMain activity;

		CancelClickListener(RoamMain activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			activity.searchEditText.setText("");
			activity.searchLoseFocusAndHide();
			// The cancel button is hidden only here; focus loss does not hide it.
			activity.cancelButton.setVisibility(View.GONE);
		}
	}

	/** 搜索框获得焦点时显示取消按钮 */
	static class SearchFocusListener implements View.OnFocusChangeListener {
		private final RoamMain activity;

		SearchFocusListener(RoamMain activity) {
			this.activity = activity;
		}

		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			// Only the gain of focus is handled.
			if (hasFocus) {
				activity.cancelButton.setVisibility(View.VISIBLE);
			}
		}
	}

	/** 键盘上的搜索键: 收起键盘, 结果已随输入显示 */
	static class SearchActionListener implements TextView.OnEditorActionListener {
		private final RoamMain activity;

		SearchActionListener(RoamMain activity) {
			this.activity = activity;
		}

		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			activity.searchLoseFocusAndHide();
			// Returning true consumes the editor action; results are already shown by the text
			// watcher.
			return true;
		}
	}

	/** 随输入筛选: 有输入时只列出匹配的国家, 清空后恢复分栏列表 */
	static class SearchTextWatcher implements TextWatcher {
		private final RoamMain activity;

		SearchTextWatcher(RoamMain activity) {
			this.activity = activity;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			// A whitespace-only entry counts as empty and restores the full list, matching the
			// trim in filterCountries.
			boolean searching = s.toString().trim().length() > 0;
			if (searching) {
				activity.filterCountries();
			} else {
				activity.resetFilter();
			}
			activity.clearButton.setVisibility(searching ? View.VISIBLE : View.GONE);
			// The list objects passed here are the ones just filtered or reset in place, so
			// notifyDataSetChanged redraws with the new contents.
			activity.adapter.setIsSearch(searching, activity.chinaCountries, activity.popularCountries, activity.countries);
			activity.adapter.notifyDataSetChanged();
		}
	}

	/** 触摸列表时收起键盘 */
	static class ListTouchListener implements View.OnTouchListener {
		private final RoamMain activity;

		ListTouchListener(RoamMain activity) {
			this.activity = activity;
		}

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			activity.searchLoseFocusAndHide();
			// Returning false lets the list still scroll and handle the touch.
			return false;
		}
	}

	/** 国家列表的回复: 存入全局缓存后建索引、显示 */
	static class CountriesResponseListener implements UICallBackDao {
		private final RoamMain activity;

		CountriesResponseListener(RoamMain activity) {
			this.activity = activity;
		}

		@Override
		public void callBack(Object response) {
			// A null reply shows a general error and leaves the loading screen in place.
			if (response == null) {
				ResponseData.showError(activity);
				return;
			}
			try {
				JSONObject json = new JSONObject(response.toString());
				// An expired token starts an automatic sign-in; the countries are requested again
				// from invokBusinss.
				if (!ResponseData.isTokenAlive(json)) {
					activity.autoLogin();
					return;
				}
				if (!ResponseData.responseStatus(json)) {
					ResponseData.showResponseError(json, activity);
					return;
				}
				// The list is also stored globally so later resumes skip the request.
				activity.allCountries = ResponseData.getCountryList(json);
				UIApplication.getInstance().setCountrys(activity.allCountries);
				activity.scheduleShow(1);
			} catch (JSONException e) {
				// A malformed reply is only logged, so this path does not dismiss the loading
				// screen.
				LogUtil.logError("RoamMain", e);
			}
		}
	}
}
