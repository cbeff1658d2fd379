package com.cylafen.emergencymobile;

public final class BuildConfig {
  public final static boolean DEBUG = false;
  public final static String APPLICATION_ID = "com.cylafen.emergencymobile";
  public final static String BUILD_TYPE = "release";
  public final static String VERSION_NAME = "1.43";
  public final static int VERSION_CODE = 4068;
}
