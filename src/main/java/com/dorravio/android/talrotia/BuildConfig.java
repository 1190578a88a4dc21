package com.dorravio.android.talrotia;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final boolean isUAT = false;
  public static final boolean isSkipCheckVersion = false;
  public static final String APPLICATION_ID = "com.dorravio.android.talrotia";
  public static final String BUILD_TYPE = "release";
  public static final String BUILD_VERSION = "b1";
  public static final String BUILD_TIME = "20261207115456";
  public static final int VERSION_CODE = 111;
  public static final String VERSION_NAME = "4.9.1";
  public static final String URL_DORSADEX_AUTH = "https://login.digipassone.eu/bsg-bss/webapps/nnlgateway/nnl/auth";
  public static final String URL_DORSADEX_REG = "https://login.digipassone.eu/bsg-bss/webapps/nnlgateway/nnl/reg";
}
