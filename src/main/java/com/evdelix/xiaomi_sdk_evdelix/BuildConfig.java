package com.evdelix.xiaomi_sdk_evdelix;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("true");
  // This field is deprecated; prefer BuildConfig.LIBRARY_PACKAGE_NAME.
  @Deprecated
  public static final String APPLICATION_ID = "com.evdelix.xiaomi_sdk_evdelix";
  public static final String BUILD_TYPE = "debug";
  public static final String FLAVOR = "xiaomiNewOAID";
  public static final String LIBRARY_PACKAGE_NAME = "com.evdelix.xiaomi_sdk_evdelix";
  public static final int VERSION_CODE = 1;
  public static final String VERSION_NAME = "1.0";
  // Field from product flavor: xiaomi
  public static final String FLAVOR_channel = "xiaomi";
  // Field from product flavor: newOAID
  public static final String FLAVOR_oaid = "newOAID";
}
