package br.com.cylazo;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "br.com.treinamentoapice";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "apice";
  public static final int VERSION_CODE = 19;
  public static final String VERSION_NAME = "1.19";
}
