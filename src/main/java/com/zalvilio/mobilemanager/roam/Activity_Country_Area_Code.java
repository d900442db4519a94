package com.zalvilio.mobilemanager.roam;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zalvilio.mobilemanager.R;
import com.zalvilio.mobilemanager.SuperActivity;
import com.zalvilio.mobilemanager.adapter.AreaAdapter;
import com.zalvilio.mobilemanager.adapter.CountryAdapter;
import com.zalvilio.mobilemanager.model.Area;
import com.zalvilio.mobilemanager.model.Country2;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows two fixed tables built in code: country dialing codes with time differences, and regional
 * dialing codes.
 */
public class Activity_Country_Area_Code extends SuperActivity {
    private ListView countryListView;
    private ListView areaListView;
    
    private CountryAdapter countryAdapter;
    private AreaAdapter areaAdapter;
    
    private TextView backText = null;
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
        
        // Each list is handed to its adapter before the adapter is set on its ListView, so the
        // rows appear on first layout.
        countryAdapter = new CountryAdapter(this,buildCountryList());
        countryListView.setAdapter(countryAdapter);
        
        areaAdapter = new AreaAdapter(this,buildAreaList());
        areaListView.setAdapter(areaAdapter);
    }
    
    
    private List<Country2> buildCountryList(){
        List<Country2> list = new ArrayList<Country2>();
        // The first entry holds the column titles, not a country. Adapters get it as an ordinary
        // item, so anything that counts or indexes countries must skip index 0.
        Country2 one = new Country2("国家或地区","代码","时差");
        // Code and time difference are display strings, not numbers. Two rows may share a code, as
        // the United States and Canada both use "1".
        Country2 two = new Country2("美国","1","-13");
        Country2 three = new Country2("加拿大","1","-13");
        Country2 four = new Country2("澳大利亚","61","2");
        Country2 five = new Country2("法国","33","-7");
        Country2 six = new Country2("德国","49","-7");
        Country2 seven = new Country2("新加坡","65","0");
        Country2 eight = new Country2("日本","81","1");
        Country2 nine = new Country2("韩国","82","1");
        Country2 ten = new Country2("泰国","66","-1");
        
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
     * The same header-row rule applies here: the first Area holds the column titles.
     */
    private List<Area> buildAreaList(){
        List<Area> list = new ArrayList<Area>();
        Area one = new Area("地区","代码");
        Area two = new Area("澳门","853");
        Area three = new Area("台湾","886");
        Area four = new Area("香港","852");
        list.add(one);
        list.add(two);
        list.add(three);
        list.add(four);
        
        return list;
    }
    
}
