package com.daldanix.beem;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.daldanix.beem.glanbia";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "glanbia";
  public static final int VERSION_CODE = 20505001;
  public static final String VERSION_NAME = "2.5.5";
}
