package com.zalnoto.imperium;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("true");
  public static final String APPLICATION_ID = "com.zalnoto.imperium";
  public static final String BUILD_TYPE = "debug";
  public static final String API_BASE_URL = "https://app-host.example/api/v1/";
  public static final String SITE_BASE_URL = "https://app-host.example/";
  public static final String GOOGLE_WEB_CLIENT_ID = "";
  public static final int VERSION_CODE = 2;
  public static final String VERSION_NAME = "1.0.1";
}
