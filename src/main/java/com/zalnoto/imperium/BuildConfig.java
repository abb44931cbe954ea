package com.zalnoto.imperium;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("true");
  public static final String APPLICATION_ID = "com.zalnoto.imperium";
  public static final String BUILD_TYPE = "debug";
  // The game server; a run can point it elsewhere (the stand-in on loopback) with -Dzalnoto.apiBaseUrl.
  public static final String API_BASE_URL = System.getProperty("zalnoto.apiBaseUrl", "https://app-host.example/api/v1/");
  public static final String SITE_BASE_URL = "https://app-host.example/";
  public static final String GOOGLE_WEB_CLIENT_ID = System.getProperty("zalnoto.googleWebClientId", "");
  public static final int VERSION_CODE = 2;
  public static final String VERSION_NAME = "1.0.1";
}
