package com.zalvilio.mobilemanager;

/** Automatically generated file. DO NOT MODIFY */
public final class Manifest {
  public static final class permission {
    public static final String JPUSH_MESSAGE = "com.zalvilio.mobilemanager.permission.JPUSH_MESSAGE";
  }
}
