package io.te2.refapp;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.example.themepark";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "themePark";
  public static final int VERSION_CODE = 70000085;
  public static final String VERSION_NAME = "7.214.0";
  public static final String CI_BUILD_NUMBER = "6069";
}
