/*
 * Logs in automatically with stored credentials against the remote login endpoint and, on success,
 * saves the returned user data and notifies its ILogin callback. autologIn reads the phone number
 * and password from PreferenceStore, builds parameters with RequestData.login and the current
 * loginSource, and sends them through RequestDao. The UICallBackDao handler then decides the
 * outcome. setLoginSource must be called before autologIn for a nonzero source to be sent.
 */
package com.zalvilio.mobilemanager.business;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.zalvilio.mobilemanager.UIApplication;
import com.zalvilio.mobilemanager.model.BrandAccount;
import com.zalvilio.mobilemanager.model.UserInfo;
import com.zalvilio.mobilemanager.util.Constants;
import com.zalvilio.mobilemanager.util.LogUtil;
import com.zalvilio.mobilemanager.util.MethodUtil;
import com.zalvilio.mobilemanager.util.PreferenceStore;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONObject;

public class LoginBusiness {
    private Activity ctx;
    /**
     * Sent as the login source parameter; it stays 0 unless setLoginSource changes it.
     */
    private int loginSource = 0;
    private ILogin login;
    private PreferenceStore util = null;

    /**
     * The Context is cast to Activity, so passing a non-Activity Context throws ClassCastException
     * here; the Activity is needed later for finish().
     */
    public LoginBusiness(ILogin login, Context ctx) {
        this.ctx = (Activity) ctx;
        this.util = new PreferenceStore(ctx);
        this.login = login;
    }

    public void autologIn() {
        final String userName = ResponseData.getPhone(this.util);
        final String passWord = ResponseData.getPWD(this.util);
        RequestDao dao = new RequestDao(this.ctx, new UICallBackDao() {
            public void callBack(Object obj) {
                // A null response means the request produced no data, so an error is shown and the
                // Activity is closed.
                if (obj == null) {
                    ResponseData.showError(LoginBusiness.this.ctx);
                    LoginBusiness.this.ctx.finish();
                    return;
                }
                try {
                    JSONObject json = (JSONObject) obj;
                    if (ResponseData.responseStatus(json)) {
                        // Uses the stored login type, falling back to the default when none was
                        // saved.
                        int logintType = LoginBusiness.this.util.getInt("LoginTypeTel", 2000004);
                        UserInfo userInfo = new UserInfo(json);
                        userInfo.setLoginTypeTel(logintType);
                        List<BrandAccount> lists = userInfo.getBrandList();
                        List<String> accounts = new ArrayList<>();
                        for (int i = 0; i < lists.size(); i++) {
                            accounts.add((lists.get(i)).getNetAccount());
                        }
                        // The net account names are stored as one serialized string. It is null if
                        // serialization failed, and is saved as null in that case.
                        String companyLoginAccount = serialize(accounts);
                        ResponseData.saveLoginInfo(userInfo, LoginBusiness.this.util, userName, passWord, companyLoginAccount);
                        ((UIApplication) LoginBusiness.this.ctx.getApplicationContext()).setHasLogin(true);
                        // Runs only after the login data is saved and the application is marked as
                        // logged in, so the callback can rely on both.
                        LoginBusiness.this.login.invokBusinss();
                        return;
                    }
                    // The server rejected the credentials: show its error, send the user to the
                    // login page and close this Activity.
                    ResponseData.showResponseError(json, LoginBusiness.this.ctx);
                    MethodUtil.jumpToLoginPage(LoginBusiness.this.ctx);
                    LoginBusiness.this.ctx.finish();
                } catch (Exception e) {
                    // Parsing or saving failures are only logged, which leaves the Activity open
                    // with no navigation.
                    LogUtil.logError("LoginBusiness", e);
                }
            }
        });
        List<NameValuePair> params = RequestData.login(userName, passWord, 1, this.loginSource);
        dao.requestUrl(Constants.server("http://203.0.113.54:99") + "/agent/1/authention/login.json", params, false, false);
    }

    public void setLoginSource(int s) {
        this.loginSource = s;
    }

    /**
     * 序列化对象
     *
     * @param object
     * @return
     */
    private String serialize(Object object) {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        ObjectOutputStream objectOutputStream = null;
        String serStr = null;
        try {
            objectOutputStream = new ObjectOutputStream(byteArrayOutputStream);

            objectOutputStream.writeObject(object);
            // ISO-8859-1 maps each byte to exactly one char, so the binary stream turns into a
            // String one-to-one. URL encoding then makes it text-safe; for example, byte 0xAC
            // becomes char U+00AC, which is encoded as "%C2%AC".
            serStr = byteArrayOutputStream.toString("ISO-8859-1");
            serStr = URLEncoder.encode(serStr, "UTF-8");

            objectOutputStream.close();
            byteArrayOutputStream.close();

            Log.d("serial", "serialize str =" + serStr);
        } catch (IOException e) {
            e.printStackTrace();
            // On any IOException the caller receives null instead of a partial string.
            serStr = null;
        }
        return serStr;
    }
}
