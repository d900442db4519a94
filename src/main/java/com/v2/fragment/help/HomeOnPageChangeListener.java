/*
 * Keeps a row of radio buttons in step with a ViewPager: selecting page n checks the button at
 * index n and unchecks all others, and a position past the list's end leaves none checked.
 */
package com.v2.fragment.help;

import android.support.v4.view.ViewPager;
import android.widget.RadioButton;

import java.util.ArrayList;

public class HomeOnPageChangeListener implements ViewPager.OnPageChangeListener {
	
	ArrayList<RadioButton> radioButtons;
	public HomeOnPageChangeListener(ArrayList<RadioButton> radioButtons){
		this.radioButtons = radioButtons;
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		 
	}
	

	@Override
	public void onPageSelected(int position) {
		for(int i = 0; i < radioButtons.size(); i++){
			if(position == i){
				radioButtons.get(i).setChecked(true);
			}else{
				radioButtons.get(i).setChecked(false);
			}
		}
	}

}
