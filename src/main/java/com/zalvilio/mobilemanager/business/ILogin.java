/*
 * Callback contract for LoginBusiness: invokBusinss runs after a successful automatic login.
 */
package com.zalvilio.mobilemanager.business;

public interface ILogin {
    void autoLogin();
    void invokBusinss();
}
