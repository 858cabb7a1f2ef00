/*
 * Wraps PreferenceManager so that callers get a context's default SharedPreferences in one call.
 */
package preferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Access to the app's default preferences.
 */
public class PreferencesUtils {

    public static SharedPreferences getPreferences(Context ctx) {
        return PreferenceManager.getDefaultSharedPreferences(ctx);
    }
}
