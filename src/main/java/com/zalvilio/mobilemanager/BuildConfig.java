package com.zalvilio.mobilemanager;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.zalvilio.mobilemanager";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "GW";
  public static final int VERSION_CODE = 451;
  public static final String VERSION_NAME = "4.5.1";
  public static final boolean isTY_ZK = false;
}
