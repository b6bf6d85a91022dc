package com.garlenex.vestaezhome.lib;

public final class BuildConfig {
  public final static boolean DEBUG = false;
  public final static String APPLICATION_ID = "com.elkron.vestaezhome";
  public final static String BUILD_TYPE = "release";
  public final static String FLAVOR = "el_myCR200";
  public final static int VERSION_CODE = 8;
  public final static String VERSION_NAME = "1.8";
}
