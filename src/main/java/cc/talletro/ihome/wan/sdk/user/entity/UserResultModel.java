/*
 * Response models for registration and login, each adding one returned value, a user id or a
 * token, to the shared HTTP status fields.
 */
package cc.talletro.ihome.wan.sdk.user.entity;

import cc.talletro.ihome.wan.core.http.HttpResponseStatus;

public class UserResultModel {

    public static class RegisterResult extends HttpResponseStatus {
        public String userId;
    }

    public static class LoginResult extends HttpResponseStatus{
        public String token;
    }
}
