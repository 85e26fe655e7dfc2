package com.pridalor.nm;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.radien.app";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "radien";
  public static final int VERSION_CODE = 5002006;
  public static final String VERSION_NAME = "5.2.1";
}
