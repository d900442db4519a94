package com.zalvilio.mobilemanager.intercept;

/**
 * 防骚扰界面
 */
public class InterceptActivity_old{
		
}
