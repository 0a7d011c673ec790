package com.tortavik.lens.helpers;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String LIBRARY_PACKAGE_NAME = "com.tortavik.lens.helpers";
  public static final String BUILD_TYPE = "release";
  public static final String LD_MODEL = "ldv12.tortavik";
  public static final int VERSION_CODE = 100971;
  public static final String VERSION_NAME = "2.1.0.0";
}
