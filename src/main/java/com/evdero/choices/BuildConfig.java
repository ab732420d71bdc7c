package com.evdero.choices;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.evdero.choices";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "googleRelease";
  public static final int VERSION_CODE = 200110;
  public static final String VERSION_NAME = "4.6.8";
}
