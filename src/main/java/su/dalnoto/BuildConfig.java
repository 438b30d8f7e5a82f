package su.dalnoto;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "su.dalnoto";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 1;
  public static final String VERSION_NAME = "1.0";
  public static final String BASE_URL = "https://chat.example/";
  public static final String PUSHER_APP_KEY = "YOUR_PUSHER_APP_KEY";
}
