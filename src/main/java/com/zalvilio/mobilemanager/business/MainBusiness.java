/*
 * Stores and reads the "useLocal" integer preference through PreferenceStore, which defaults to 0
 * when never saved; saveLocalInfo always returns true.
 */
package com.zalvilio.mobilemanager.business;

import android.content.Context;

import com.zalvilio.mobilemanager.util.PreferenceStore;

public class MainBusiness {
    private Context ctx;

    public MainBusiness(Context ctx) {
        this.ctx = ctx;
    }

    public boolean saveLocalInfo(int useLocal) {
        new PreferenceStore(this.ctx).putInt("useLocal", useLocal);
        return true;
    }

    public int getLocalInfo() {
        return new PreferenceStore(this.ctx).getInt("useLocal", 0);
    }
}
