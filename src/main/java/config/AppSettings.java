package config;

/**
 * Global settings and defaults of the app.
 */
public class AppSettings {

    public static final boolean DEBUG = false;

    public static boolean defaultNightMode = false;

    public static final String DOWNLOAD_IMAGES_DEFAULT = "sempre";

    public static final boolean USE_INTERNAL_BROWSER_DEFAULT = false;

    // indirizzo del server della guida
    public static String SERVER_URL = "http://127.0.0.1:8765/";
}
