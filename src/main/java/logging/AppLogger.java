/*
 * Small logging wrapper over android.util.Log in which each instance carries one tag: the shared
 * logger uses "melronia", and tag() makes others. debug and e format only when they receive
 * arguments, so a message that contains % and has no arguments is logged as it is. warn and error
 * pass the message through String.valueOf, so a null message is logged as "null".
 */
package logging;

import android.util.Log;

/**
 * Thin wrapper over android.util.Log for one tag.
 */
public class AppLogger {

    public static final AppLogger logger = new AppLogger("melronia");

    private final String tag;

    private AppLogger(String tag) {
        this.tag = tag;
    }

    public static AppLogger tag(String tag) {
        return new AppLogger(tag);
    }

    /**
     * Passes no arguments, so msg is never read as a format string.
     */
    public static void log(String msg) {
        logger.debug(msg);
    }

    public void debug(String fmt, Object... args) {
        Log.d(tag, format(fmt, args));
    }

    public void warn(String msg) {
        Log.w(tag, String.valueOf(msg));
    }

    public void error(String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    /**
     * Same as warn, with no formatting.
     */
    public void w(String msg) {
        warn(msg);
    }

    /**
     * Formats like debug, then logs at error level.
     */
    public void e(String fmt, Object... args) {
        error(format(fmt, args));
    }

    // formatta solo quando ci sono argomenti (anche null)
    private static String format(String fmt, Object... args) {
        // A single null argument gives an array of length 1, so formatting still runs;
        // debug("50%") logs "50%" unchanged, while debug("%d items", 3) logs "3 items".
        return args == null || args.length == 0 ? String.valueOf(fmt) : String.format(fmt, args);
    }
}
