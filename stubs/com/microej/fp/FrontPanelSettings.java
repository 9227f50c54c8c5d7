/* Stand-in for the front-panel engine's settings, which can't be had here: values kept in java.util.prefs. */
package com.microej.fp;

import java.util.prefs.Preferences;

public final class FrontPanelSettings {
    private static final Preferences PREFERENCES = Preferences.userNodeForPackage(FrontPanelSettings.class);

    private FrontPanelSettings() {
    }

    public static int getInt(String key, int defaultValue) {
        return PREFERENCES.getInt(key, defaultValue);
    }

    public static boolean getBoolean(String key, boolean defaultValue) {
        return PREFERENCES.getBoolean(key, defaultValue);
    }

    public static void putInt(String key, int value) {
        PREFERENCES.putInt(key, value);
    }

    public static void putBoolean(String key, boolean value) {
        PREFERENCES.putBoolean(key, value);
    }
}
