/*
 * Shows the customer-service hotlines as a list, pairing by index two string-array resources, one
 * of names and one of numbers, and gives each entry its service hours. A title-bar button dials a
 * fixed number through MethodUtil.onPhoneCall. onCreate calls initViews before setListeners,
 * because setListeners needs the button that initViews looks up.
 */
package com.zalvilio.mobilemanager.hotline;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.zalvilio.mobilemanager.R;
import com.zalvilio.mobilemanager.SuperActivity;
import com.zalvilio.mobilemanager.adapter.HotLineAdapter;
import com.zalvilio.mobilemanager.model.HotLineItem;
import com.zalvilio.mobilemanager.util.MethodUtil;

import java.util.ArrayList;
import java.util.List;

public class HotLineActivity extends SuperActivity {
    private ListView listView;
    private HotLineAdapter adapter;
    private Button callButton;
    private final List<HotLineItem> hotlines = new ArrayList<HotLineItem>();
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.hot_line_layout);
        initViews();
        setListeners();
    }

    public void initViews(){
        listView = (ListView)findViewById(R.id.hotline_list);
        callButton = (Button)findViewById(R.id.call_button);
        Resources res=this.getResources();
        String[] stringArray=res.getStringArray(R.array.hotline_name);
        String[] numbers = res.getStringArray(R.array.hotline_number);
        int length = stringArray.length;
        // The list is filled only when both arrays are non-empty and of equal length. For example,
        // 5 names and 4 numbers leave it empty, so the screen shows no rows instead of mismatched
        // pairs.
        if(length != 0 && numbers.length != 0 && length == numbers.length){
            for(int i=0;i<length;i++){
                HotLineItem hotLineInfo = new HotLineItem();
                hotLineInfo.setName(stringArray[i]);
                hotLineInfo.setNumber(numbers[i]);
                // An exact string match on the name. Only that entry gets the shorter hours; every
                // other entry gets "24小时".
                if(stringArray[i].equals("iPhone客服热线")){
                    hotLineInfo.setTimeChanger("8:30-21:00（周末18:30）");
                }else{

                    hotLineInfo.setTimeChanger("24小时");
                }
                hotlines.add(hotLineInfo);
            }
        }
        // The adapter holds the hotlines list filled above, so it is created after the loop.
        adapter = new HotLineAdapter(this, hotlines);
        listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        // The button is sized 60 by 33, each multiplied by the factor getScale returns, and uses
        // the title-button background.
        callButton.setLayoutParams(MethodUtil.getLinearLay_1(60*defineApp.getScreen_display().getScale(this),
                33*defineApp.getScreen_display().getScale(this), this, R.drawable.system_title_button_bg));

    }

    public void setListeners(){
        callButton.setOnClickListener(new HotLineCallListener(this));
    }

    /** 标题栏的拨号按钮: 拨打客服热线 10000 */
    static class HotLineCallListener implements View.OnClickListener {
        private final HotLineActivity activity;

        HotLineCallListener(HotLineActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            MethodUtil.onPhoneCall(activity, "10000");
        }
    }
}
