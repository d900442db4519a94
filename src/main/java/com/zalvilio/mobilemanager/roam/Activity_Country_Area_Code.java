/*
 * Shows two fixed lookup tables, each in its own ListView: country dialing codes with time
 * differences, and region codes. A back control closes the screen. initViews, called after
 * setContentView, builds each list in code, hands it to a new adapter and attaches that adapter,
 * so nothing is loaded from storage. The first entry of each list holds the column labels, so the
 * header is an ordinary list item rather than a separate header view.
 */
package com.zalvilio.mobilemanager.roam;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zalvilio.mobilemanager.R;
import com.zalvilio.mobilemanager.SuperActivity;
import com.zalvilio.mobilemanager.adapter.Area_Code_Adapter;
import com.zalvilio.mobilemanager.adapter.Country_Code_Adapter;
import com.zalvilio.mobilemanager.model.Area_Code_Item;
import com.zalvilio.mobilemanager.model.Country_Code_Item;

import java.util.ArrayList;
import java.util.List;

public class Activity_Country_Area_Code extends SuperActivity {
    private ListView countryListView;
    private ListView areaListView;
    
    private Country_Code_Adapter countryAdapter;
    private Area_Code_Adapter areaAdapter;
    
    private TextView backText = null;
    /**
     * The listener stores the activity and only calls finish, so any view it is attached to acts
     * as a back button.
     */
    private final View.OnClickListener backListener = new CountryClickListener(this);
    
    
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.country_area_code_layout);
        initViews();
    }
    
    private void initViews(){
        backText = (TextView)this.findViewById(R.id.menu_header_btn_back);
        backText.setOnClickListener(backListener);
        
        countryListView = (ListView)this.findViewById(R.id.country_code_list);
        areaListView = (ListView)this.findViewById(R.id.area_code_list);
        
        // Each adapter receives a freshly built list, so adding or changing entries means editing
        // the builder methods below.
        countryAdapter = new Country_Code_Adapter(this,buildCountryList());
        countryListView.setAdapter(countryAdapter);
        
        areaAdapter = new Area_Code_Adapter(this,buildAreaList());
        areaListView.setAdapter(areaAdapter);
    }
    
    
    /**
     * Each entry is name, code and time difference, after the label row. For example, Japan has
     * code 81 and difference 1, while the US and Canada share code 1 with difference -13. Rows
     * appear in the order of the add calls.
     */
    private List<Country_Code_Item> buildCountryList(){
        List<Country_Code_Item> list = new ArrayList<Country_Code_Item>();
        Country_Code_Item one = new Country_Code_Item("国家或地区","代码","时差");
        Country_Code_Item two = new Country_Code_Item("美国","1","-13");
        Country_Code_Item three = new Country_Code_Item("加拿大","1","-13");
        Country_Code_Item four = new Country_Code_Item("澳大利亚","61","2");
        Country_Code_Item five = new Country_Code_Item("法国","33","-7");
        Country_Code_Item six = new Country_Code_Item("德国","49","-7");
        Country_Code_Item seven = new Country_Code_Item("新加坡","65","0");
        Country_Code_Item eight = new Country_Code_Item("日本","81","1");
        Country_Code_Item nine = new Country_Code_Item("韩国","82","1");
        Country_Code_Item ten = new Country_Code_Item("泰国","66","-1");
        
        list.add(one);
        list.add(two);
        list.add(three);
        list.add(four);
        list.add(five);
        list.add(six);
        list.add(seven);
        list.add(eight);
        list.add(nine);
        list.add(ten);
        
        return list;
        
    }
    
    
    /**
     * Only two columns here, region and code: one label row followed by three regions in the order
     * they are added.
     */
    private List<Area_Code_Item> buildAreaList(){
        List<Area_Code_Item> list = new ArrayList<Area_Code_Item>();
        Area_Code_Item one = new Area_Code_Item("地区","代码");
        Area_Code_Item two = new Area_Code_Item("澳门","853");
        Area_Code_Item three = new Area_Code_Item("台湾","886");
        Area_Code_Item four = new Area_Code_Item("香港","852");
        list.add(one);
        list.add(two);
        list.add(three);
        list.add(four);
        
        return list;
    }

    /** 返回 */
    static class CountryClickListener implements View.OnClickListener {
        private final Activity_Country_Area_Code activity;

        CountryClickListener(Activity_Country_Area_Code activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            activity.finish();
        }
    }
}
