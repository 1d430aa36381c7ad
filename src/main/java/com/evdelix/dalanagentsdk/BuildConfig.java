package com.evdelix.dalanagentsdk;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("true");
  public static final String APPLICATION_ID = "com.xiaomi.zsg.liandong.mi";
  public static final String BUILD_TYPE = "debug";
  public static final String FLAVOR = "evdelix_xiaomiWithoutUpdateWithApplicationWithAgreementSplashDlOnlineDex";
  public static final int VERSION_CODE = 1;
  public static final String VERSION_NAME = "1.0";
  // Fields from product flavor: evdelix_xiaomi
  public static final String FLAVOR_app = "evdelix_xiaomi";
  // Fields from product flavor: withoutUpdate
  public static final String FLAVOR_switch = "withoutUpdate";
  // Fields from product flavor: withApplication
  public static final String FLAVOR_application = "withApplication";
  // Fields from product flavor: withAgreementSplash
  public static final String FLAVOR_splash = "withAgreementSplash";
  // Fields from product flavor: dl
  public static final String FLAVOR_sdk = "dl";
  // Fields from product flavor: online
  public static final String FLAVOR_env = "online";
  // Fields from product flavor: dex
  public static final String FLAVOR_dex = "dex";
}
