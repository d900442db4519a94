package cc.talletro.ihome.wan.sdk.user.entity;

import com.alibaba.fastjson.JSONObject;

/**
 * A cloud account: what it logs in with (the password only as MD5) and what getUserInfo reads
 * about it.
 */
public class User {

    private String account;
    private String md5password;
    private String userId;
    private String userName;
    private String phone;

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getMd5password() {
        return md5password;
    }

    public void setMd5password(String md5password) {
        this.md5password = md5password;
    }

    public String getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public String getPhone() {
        return phone;
    }

    public JSONObject getLoginRequestBody() {
        JSONObject body = new JSONObject();
        body.put("account", account);
        body.put("passwd", md5password);
        return body;
    }

    public void parseUserInfo(JSONObject userInfo) {
        userId = userInfo.getString("userId");
        userName = userInfo.getString("userName");
        phone = userInfo.getString("phone");
    }
}
