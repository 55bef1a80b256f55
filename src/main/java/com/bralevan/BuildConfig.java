package com.bralevan;

/** Automatically generated file. DO NOT MODIFY */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.bralevan";
  public static final String BUILD_TYPE = "release";
  public static final String VERSION_NAME = "3.61.01";
  public static final int VERSION_CODE = 361010;
}
