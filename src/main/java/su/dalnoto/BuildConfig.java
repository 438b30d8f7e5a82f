package su.dalnoto;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "su.dalnoto";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 1;
  public static final String VERSION_NAME = "1.0";
  /** The system property chat.server (http://host:port/) points the API and the socket at another server. */
  private static final String CHAT_SERVER = System.getProperty("chat.server");
  public static final String BASE_URL = CHAT_SERVER != null ? CHAT_SERVER : "https://chat.example/";
  public static final String PUSHER_URL = CHAT_SERVER != null ? CHAT_SERVER.replaceFirst("^http", "ws") : "wss://ws-ap2.pusher.com/";
  public static final String PUSHER_APP_KEY = "YOUR_PUSHER_APP_KEY";
}
