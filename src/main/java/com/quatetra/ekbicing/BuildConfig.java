package com.quatetra.ekbicing;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.quatetra.ekbizi";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "bizi";
  public static final int VERSION_CODE = 10;
  public static final String VERSION_NAME = "0.11.0";
  public static final int CITY_ID = 2;
}
