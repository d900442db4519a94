/*
 * Static helpers that save and load broadband account data in a PreferenceStore. Objects are
 * stored as Gson JSON under fixed keys, and MAC/IP records are stored under their own MAC address
 * as the key. Each object getter returns null when the key holds null or an empty string;
 * otherwise it parses the JSON back into the same type. toItem copies a BrandAccount into a
 * BrandAccountItem.
 */
package com.zalvilio.mobilemanager.business;

import com.zalvilio.mobilemanager.model.BrandAccount;
import com.zalvilio.mobilemanager.model.BrandAccountItem;
import com.zalvilio.mobilemanager.util.LocalNetworkDevices;
import com.zalvilio.mobilemanager.util.PreferenceStore;
import com.google.gson.Gson;

public class BandAccountBussiness {

	public static void SaveCurrentBandAccount(BrandAccount brandAccount,
			PreferenceStore util) {
		Gson gson = new Gson();
		String current = null;
		// A null account passes null to putString under the same key.
		if (brandAccount != null) {
			current = gson.toJson(brandAccount);
		}
		util.putString("brandAccount", current);
	}

	public static BrandAccount getCurrentBandAccount(PreferenceStore util) {
		String currentstring = null;
		BrandAccount currentBrandAccount = null;
		currentstring = util.getString("brandAccount", "");
		// Missing and empty values both read as no stored account.
		if (currentstring == null || currentstring.equals("")) {
			return null;
		}
		Gson gson = new Gson();
		currentBrandAccount = gson.fromJson(currentstring, BrandAccount.class);
		return currentBrandAccount;
	}

	/** 宽带账号作为当前宽带的一项(地址、接入号、产品规格、账号、状态、区号) */
	public static BrandAccountItem toItem(BrandAccount brand) {
		BrandAccountItem item = new BrandAccountItem();
		item.setAddress(brand.getAddress());
		item.setAccessNumber(brand.getAccessNumber());
		item.setProdSpecId(brand.getProdSpecId());
		// Both the broadband and ITV account fields are filled from the same net account value.
		item.setBandAccount(brand.getNetAccount());
		item.setItvAccount(brand.getNetAccount());
		item.setStatus(brand.getStatus());
		item.setAreaCode(brand.getAreaCode());
		return item;
	}

	public static void SaveCurrentBrandAccountItem(BrandAccountItem brandAccount,
			PreferenceStore util) {
		Gson gson = new Gson();
		String current = null;
		if (brandAccount != null) {
			current = gson.toJson(brandAccount);
		}
		util.putString("BrandAccountItem", current);
	}

	public static BrandAccountItem getCurrentBrandAccountItem(
			PreferenceStore util) {
		BrandAccountItem currentBrandAccount = null;

		String currentstring = util.getString("BrandAccountItem", "");
		if (currentstring == null || currentstring.equals("")) {
			return null;
		}
		Gson gson = new Gson();
		currentBrandAccount = gson.fromJson(currentstring,BrandAccountItem.class);
		return currentBrandAccount;
	}
	
	public static void SaveStringCurrentBandAccount(String brandAccount,
			PreferenceStore util) {
		
		util.putString("stringBrandAccount", brandAccount);
	}
	
	/**
	 * Unlike the object getters, this returns the empty-string default rather than null when
	 * nothing was saved.
	 */
	public static String getStringCurrentBandAccount(
			PreferenceStore util) {
		String currentBrandAccount = null;

		currentBrandAccount = util.getString("stringBrandAccount", "");
		return currentBrandAccount;
	}
	public static void SaveMacInfo(LocalNetworkDevices.MacIpModel model ,
			PreferenceStore util) {
		Gson gson = new Gson();
		// Records without a MAC are not stored, because the MAC is the key.
		if(model.getMac() == null || model.getMac().equals("")){
			return ;
		}
		String current = gson.toJson(model);
		// Saving the same MAC again replaces the earlier record. These keys share the store with
		// the fixed keys above.
		util.putString(model.getMac(), current);
	}

	
	public static LocalNetworkDevices.MacIpModel getMacInfo(String mac,
			PreferenceStore util) {
		LocalNetworkDevices.MacIpModel currentBrandAccount = null;

		// Returns null for an unknown MAC or an empty stored value.
		String currentstring = util.getString(mac, "");
		if (currentstring == null || currentstring.equals("")) {
			return null;
		}
		Gson gson = new Gson();
		currentBrandAccount = gson.fromJson(currentstring,LocalNetworkDevices.MacIpModel.class);
		return currentBrandAccount;
	}
	
	
	
}
