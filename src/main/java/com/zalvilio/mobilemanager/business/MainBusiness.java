package com.zalvilio.mobilemanager.business;

import android.content.Context;

import com.zalvilio.mobilemanager.util.SharedPreferencesUtil;

public class MainBusiness {
    private Context ctx;

    public MainBusiness(Context ctx) {
        this.ctx = ctx;
    }

    public boolean saveLocalInfo(int useLocal) {
        new SharedPreferencesUtil(this.ctx).saveInt("useLocal", useLocal);
        return true;
    }

    public int getLocalInfo() {
        return new SharedPreferencesUtil(this.ctx).getInt("useLocal", 0);
    }
}
