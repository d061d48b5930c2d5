package com.zenderix.ejpscancode;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.zenderix.ejpscancode";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "rerelease";
  public static final int VERSION_CODE = 1302;
  public static final String VERSION_NAME = "1.3.2";
  public static final int VERSION_TYPE = 0;
}
