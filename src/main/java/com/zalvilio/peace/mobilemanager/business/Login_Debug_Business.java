/*
 * Empty class with no fields or methods, so it holds no state.
 */
package com.zalvilio.peace.mobilemanager.business;

public class Login_Debug_Business {

}
