package com.welbevo.smart;

public final class BuildConfig {
  public static final boolean isDebug = false;
  public static final String applicationId = "com.welbevo.smart";
  public static final String buildType = "release";
  public static final String flavor = "stwl";
  public static final int versionCode = 2;
  public static final String versionName = "1.0.1";
}
