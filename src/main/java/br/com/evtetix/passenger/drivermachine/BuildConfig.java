package br.com.evtetix.passenger.drivermachine;

/**
 * Automatic generated. No touch!
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "br.com.evtetix.passenger.drivermachine";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 1038;
  public static final String VERSION_NAME = "18.4";
  public static final String BUILD_URL = "";
}
