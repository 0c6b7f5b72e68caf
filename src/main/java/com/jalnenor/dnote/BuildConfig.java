package com.jalnenor.dnote;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.jalnenor.dnote";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 45;
  public static final String VERSION_NAME = "2.3.23";
  public static final String DOWNLOAD_URL = "http://portal.example/";
  public static final String ORDER_URL = "http://portal.example/php/order.php";
  public static final String ACTIVATION_URL = "http://portal.example/php/activation.php";
  public static final String ACTIVATION_CHECK_NEW = "http://portal.example/php/activation_check.php";
  public static final String ACTIVATION_NOW_NEW = "http://portal.example/php/activation_now.php";
  public static final String COUNTER_INC = "http://portal.example/php/counter.php";
  public static final String PASSPHRASE = "PASSPHRASE_PLACEHOLDER";
  public static final String PARENT_BASE_URL = "http://sms-gateway.example/api/";
  public static final String SECOND_SERVER_BASE_URL = "http://api-server.example/api/";
}
