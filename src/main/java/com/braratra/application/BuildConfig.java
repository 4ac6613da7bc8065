package com.braratra.application;

public final class BuildConfig {
  public static final boolean DEBUG = false;

  public static final String APPLICATION_ID = "com.example.MasterChessMultiplayer";

  public static final String BUILD_TYPE = "release";

  public static final int VERSION_CODE = 306000;

  public static final String VERSION_NAME = "3.06";

  public static final String ONESIGNAL_LIBRARY_ACTIVE = "";

  public static final String GDRP_LIBRARY_ACTIVE = "";

  public static final String ADMOB_LIBRARY_ACTIVE = "";
}
