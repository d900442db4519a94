package cc.talletro.ihome.wan.sdk.user.entity;

/**
 * A user account bound to a device.
 */
public class BindUser {

    private boolean admin;
    private int userId;
    private String userName;

    public boolean isAdmin() {
        return admin;
    }

    public void setAdmin(boolean admin) {
        this.admin = admin;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }
}
