package com.lanravo;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  @Deprecated
  public static final String APPLICATION_ID = "com.lanravo";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "live";
  public static final int VERSION_CODE = 2;
  public static final String VERSION_NAME = "28.0.17";
  public static final String API_KEY = "pxK2$JpA@8BED8G3'E!CEqJJ}J3qax8H:%`CeG\"";
  public static final String LIBRARY_PACKAGE_NAME = "com.lanravo";
}
