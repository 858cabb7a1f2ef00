/*
 * Stores a single boolean in the app's preferences: isFirstLaunch is true until registerLaunch has
 * written the flag. apply writes to disk in the background, but later reads of the same
 * preferences already see true.
 */
package com.dalleren.melronia.biz;

import android.content.Context;

import preferences.PreferencesUtils;

/**
 * Remembers whether the app has been launched before.
 */
public class StartupHelper {

    private static final String KEY_LAUNCHED = "launched";

    public static boolean isFirstLaunch(Context ctx) {
        return !PreferencesUtils.getPreferences(ctx).getBoolean(KEY_LAUNCHED, false);
    }

    public static void registerLaunch(Context ctx) {
        PreferencesUtils.getPreferences(ctx).edit().putBoolean(KEY_LAUNCHED, true).apply();
    }
}
