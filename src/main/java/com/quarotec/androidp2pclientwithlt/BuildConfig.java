package com.quarotec.androidp2pclientwithlt;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.quarotec.p2pclientwithlt";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "needupgrade";
  public static final int VERSION_CODE = 42;
  public static final String VERSION_NAME = "1.7.0";
  public static final boolean IS_UPGRADE_IN_APP = true;
}
