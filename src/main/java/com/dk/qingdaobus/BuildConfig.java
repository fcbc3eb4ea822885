package com.dk.qingdaobus;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.hisense.huoshanbus";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "huoshan";
  public static final int VERSION_CODE = 40;
  public static final String VERSION_NAME = "1.1.0";
}
