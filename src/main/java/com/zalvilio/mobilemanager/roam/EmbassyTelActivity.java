/*
 * Lists embassy telephone numbers and international access codes for a fixed set of destinations.
 * initViews runs after setContentView. It wires the back text to finish the screen, sets the
 * header title in code, and attaches an EmbassyTelAdapter built over the list from
 * buildEmbassyList. The list is hardcoded, and its first entry carries the column labels.
 */
package com.zalvilio.mobilemanager.roam;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zalvilio.mobilemanager.R;
import com.zalvilio.mobilemanager.SuperActivity;
import com.zalvilio.mobilemanager.adapter.EmbassyTelAdapter;
import com.zalvilio.mobilemanager.model.EmbassyTel;

import java.util.ArrayList;
import java.util.List;

public class EmbassyTelActivity extends SuperActivity {
    private TextView backText;
    private ListView embassyListView;
    private TextView headerText;
    private EmbassyTelAdapter embassyAdapter;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.call_country_layout);
        initViews();
    }
    
    private void initViews(){
        backText = (TextView)this.findViewById(R.id.menu_header_btn_back);
        headerText = (TextView)this.findViewById(R.id.menu_header_title);
        embassyListView = (ListView)this.findViewById(R.id.embassy_tel_list);
        
        backText.setOnClickListener(new EmbassyClickListener(this));
        // The header title is set here rather than taken from the layout.
        headerText.setText("常用驻外使馆电话");
        
        embassyAdapter = new EmbassyTelAdapter(this,buildEmbassyList());
        embassyListView.setAdapter(embassyAdapter);
    }
    
    
    /**
     * After the label row, each entry holds the destination, the GSM access code, the CDMA access
     * code and the embassy phone number. An empty string marks a value not given: Canada has no
     * separate CDMA code, for example, and the last two regions have no embassy number. Twelve
     * entries, including the label row, appear in the order they are added.
     */
    private List<EmbassyTel> buildEmbassyList(){
        List<EmbassyTel> list = new ArrayList<EmbassyTel>();
        
        EmbassyTel one = new EmbassyTel("国家","GSM国际接入码","CDMA国际接入码","使馆电话");
        EmbassyTel two = new EmbassyTel("美国","011 or \"+\"","011","+1-202-3282500");
        EmbassyTel three = new EmbassyTel("加拿大","011 or \"+\"011","","+1-613-7893434");
        EmbassyTel four = new EmbassyTel("日本","\"+\"","010","+81-3-34033388");
        EmbassyTel five = new EmbassyTel("韩国","002, 008 or \"+\"","00700","+82-2-7381038");
        EmbassyTel six = new EmbassyTel("澳大利亚","0011 or \"+\"","","+61-2-62734780");
        EmbassyTel seven = new EmbassyTel("德国","00 or \"+\"","","+49-30-27588-0");
        EmbassyTel eight = new EmbassyTel("法国","00 or \"+\"","","+33-1-49521950");
        EmbassyTel nine = new EmbassyTel("泰国","001 or \"+\"","001","+66-2-2457044");
        EmbassyTel ten = new EmbassyTel("新加坡","\"+\"","","+65-64180252");
        EmbassyTel eleven = new EmbassyTel("中国台湾","002 or \"+\"","005","");
        EmbassyTel twelve = new EmbassyTel("中国香港","001 or \"+\"","001","");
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
        list.add(eleven);
        list.add(twelve);
        
        return list;
    }

    /** 返回 */
    static class EmbassyClickListener implements View.OnClickListener {
        private final EmbassyTelActivity activity;

        EmbassyClickListener(EmbassyTelActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            // Only closes the screen; no state is saved.
            activity.finish();
        }
    }
}
