package com.evdelix.xiaomi_sdk;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("true");
  public static final String APPLICATION_ID = "com.evdelix.xiaomi_sdk";
  public static final String BUILD_TYPE = "debug";
  public static final String FLAVOR = "evdelix_xiaomiWithoutUpdateWithApplicationWithAgreementSplashDlOnlineDex";
  public static final int VERSION_CODE = 1;
  public static final String VERSION_NAME = "1.0";
  // Field from product flavor: evdelix_xiaomi
  public static final String FLAVOR_app = "evdelix_xiaomi";
  // Field from product flavor: withApplication
  public static final String FLAVOR_application = "withApplication";
  // Field from product flavor: dex
  public static final String FLAVOR_dex = "dex";
  // Field from product flavor: online
  public static final String FLAVOR_env = "online";
  // Field from product flavor: dl
  public static final String FLAVOR_sdk = "dl";
  // Field from product flavor: withAgreementSplash
  public static final String FLAVOR_splash = "withAgreementSplash";
  // Field from product flavor: withoutUpdate
  public static final String FLAVOR_switch = "withoutUpdate";
}
