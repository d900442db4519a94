/*
 * A roaming help menu screen that opens a help page for whichever entry the user taps. onCreate
 * inflates the layout, and initViews looks up eleven buttons, a back text and four row layouts,
 * then attaches one shared listener to all of them. RoamHelpClickListener compares the clicked
 * view by identity with the activity's fields to choose a target activity class, then starts it
 * with an explicit Intent. The back text finishes the screen instead. The fields must be assigned
 * in initViews before any click arrives, because the listener reads them directly.
 */
package com.zalvilio.mobilemanager.roam;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalvilio.mobilemanager.R;
import com.zalvilio.mobilemanager.SuperActivity;
import com.zalvilio.mobilemanager.hotline.HotLineActivity;
import com.zalvilio.mobilemanager.hotline.HotLineGuideActivity;

public class ActivityRoamHelp extends SuperActivity{
    private Button menuButtonOne = null;
    private Button menuButtonTwo = null;
    private Button menuButtonThree = null;
    private Button menuButtonFour = null;
    private Button menuButtonFive = null;
    private Button menuButtonSix = null;
    private Button menuButtonSeven = null;
    private Button menuButtonEight = null;
    private Button menuButtonNine = null;
    private Button menuButtonTen = null;
    private Button menuButtonEleven = null;
    
    private TextView backText = null;
    
    private LinearLayout menuLayoutOne = null;
    private LinearLayout menuLayoutTwo = null;
    private LinearLayout menuLayoutThree = null;
    private LinearLayout menuLayoutFour = null;
    
    
    /**
     * One listener instance serves every clickable view. It is created at field initialisation,
     * where it only stores the activity reference, so the view fields it compares against stay
     * null until initViews runs.
     */
    private final View.OnClickListener clickListener = new RoamHelpClickListener(this);
    
    
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.roam_help_activity_main);
        // initViews must follow setContentView, because findViewById only finds views in the
        // inflated layout; called earlier, every lookup would return null and the
        // setOnClickListener calls would throw.
        initViews();
    }
    
    
    private void initViews() {
        menuButtonOne = (Button)this.findViewById(R.id.menu_button_img_one);
        menuButtonTwo = (Button)this.findViewById(R.id.menu_button_img_two);
        menuButtonThree = (Button)this.findViewById(R.id.menu_button_img_three);
        menuButtonFour = (Button)this.findViewById(R.id.menu_button_img_four);
        menuButtonSix = (Button)this.findViewById(R.id.menu_button_img_six);
        menuButtonSeven = (Button)this.findViewById(R.id.menu_button_img_seven);
        menuButtonEight = (Button)this.findViewById(R.id.menu_button_img_eight);
        menuButtonNine = (Button)this.findViewById(R.id.menu_button_img_nine);
        menuButtonTen = (Button)this.findViewById(R.id.menu_button_img_ten);
        backText = (TextView)this.findViewById(R.id.menu_header_btn_back);
        menuButtonEleven = (Button)this.findViewById(R.id.menu_button_img_eleven);
        menuButtonFive = (Button)this.findViewById(R.id.menu_button_img_five);
        
        // The four row layouts wrap the first four menu entries, so a tap on either the button or
        // its surrounding row opens the same page.
        menuLayoutOne = (LinearLayout)this.findViewById(R.id.menu_button_one);
        menuLayoutTwo = (LinearLayout)this.findViewById(R.id.menu_button_two);
        menuLayoutThree = (LinearLayout) this.findViewById(R.id.menu_button_three);
        menuLayoutFour = (LinearLayout)this.findViewById(R.id.menu_button_four);
        
        
        
        menuButtonOne.setOnClickListener(clickListener);
        menuButtonTwo.setOnClickListener(clickListener);
        menuButtonThree.setOnClickListener(clickListener);
        menuButtonFour.setOnClickListener(clickListener);
        menuButtonSix.setOnClickListener(clickListener);
        menuButtonSeven.setOnClickListener(clickListener);
        menuButtonEight.setOnClickListener(clickListener);
        menuButtonNine.setOnClickListener(clickListener);
        menuButtonTen.setOnClickListener(clickListener);
        backText.setOnClickListener(clickListener);
        menuButtonEleven.setOnClickListener(clickListener);
        menuButtonFive.setOnClickListener(clickListener);
        
        // Without these registrations, a tap on the row area beside buttons one to four would do
        // nothing.
        menuLayoutOne.setOnClickListener(clickListener);
        menuLayoutTwo.setOnClickListener(clickListener);
        menuLayoutThree.setOnClickListener(clickListener);
        menuLayoutFour.setOnClickListener(clickListener);
        
    }

    /** 帮助菜单: 各按钮(前四个连同所在的行)打开对应的帮助页, 返回键关闭 */
    static class RoamHelpClickListener implements View.OnClickListener {
        private final ActivityRoamHelp activity;

        RoamHelpClickListener(ActivityRoamHelp activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            // Matching uses reference equality (==), so the view must be the exact instance looked
            // up in initViews. Any other view leaves page null, and nothing is started.
            ActivityRoamHelp a = activity;
            Class<?> page = null;
            // Back is tested first and leaves page null, so finishing the screen never also
            // launches a page.
            if (v == a.backText) {
                a.finish();
            } else if (v == a.menuButtonOne || v == a.menuLayoutOne) {
                page = RoamHelper.class;
            } else if (v == a.menuButtonTwo || v == a.menuLayoutTwo) {
                page = NetWorkOpenTypeActivity.class;
            } else if (v == a.menuButtonThree || v == a.menuLayoutThree) {
                page = TouristRoamActivity.class;
            } else if (v == a.menuButtonFour || v == a.menuLayoutFour) {
                page = InternationalAccessActivity.class;
            } else if (v == a.menuButtonFive) {
                page = EmbassyTelActivity.class;
            } else if (v == a.menuButtonSix) {
                page = Activity_Country_Area_Code.class;
            } else if (v == a.menuButtonSeven) {
                page = TabActivityRoamhelpMan.class;
            } else if (v == a.menuButtonEight) {
                page = TabActivityRoamhelpCall.class;
            } else if (v == a.menuButtonNine) {
                page = SMSOpenServiceActivity.class;
            } else if (v == a.menuButtonTen) {
                page = HotLineActivity.class;
            } else if (v == a.menuButtonEleven) {
                page = HotLineGuideActivity.class;
            }
            // page stays null for the back text and for unmatched views. For example, tapping
            // menuLayoutTwo sets NetWorkOpenTypeActivity, which is started here with this activity
            // as the context.
            if (page != null) {
                a.startActivity(new Intent(a, page));
            }
        }
    }
}
