/*
 * Static wrapper around the default SharedPreferences. init, or getPrefs, must run first to fill
 * prefs and editor; before that, every other method fails on a null field. Getters read prefs
 * directly. put and remove only stage changes on the one shared editor, and those changes reach
 * prefs when applyChanges or commitChanges is called. firstUse is read from "app__first_use"
 * during init.
 */
package app.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

/**
 * Utility for shared preferences.
 */
public abstract class PrefsUtil {

    /** Shared preferences instance. */
    public static SharedPreferences prefs;

    /** Shared preferences editor instance. */
    public static SharedPreferences.Editor editor;

    /** Defines whether the app is starting for the first time. */
    public static boolean firstUse = true;

    /**
     * Applies changes asynchronously.
     */
    public static void applyChanges() {
        // apply updates prefs in memory at once and writes to disk in the background, without
        // reporting failure.
        editor.apply();
    }

    /**
     * Applies changes instantly.
     */
    public static void commitChanges() {
        // commit writes to disk synchronously on the calling thread; its boolean result is
        // discarded here.
        editor.commit();
    }

    /**
     * Initializes and returns the preferences object.
     *
     * @param activity Source activity. Must not be null.
     * @return Shared preferences instance.
     */
    public static SharedPreferences getPrefs(Activity activity) {
        // The application context is used so the preferences are not tied to this activity.
        init(activity.getApplicationContext());
        return prefs;
    }

    /**
     * Checks if preferences object is bound to application context.
     *
     * <p>If not, fetches shared preferences instance.</p>
     *
     * @param context Application context.
     */
    public static SharedPreferences init(Context context) {
        // Initialization happens once: after both fields are set, later calls return the same
        // prefs whatever context they pass.
        if (prefs == null || editor == null) {
            // Get shared preferences instance
            prefs = PreferenceManager.getDefaultSharedPreferences(context);
            editor = prefs.edit();
            // Defaults to true when the key is absent.
            firstUse = prefs.getBoolean("app__first_use", true);
        }
        return prefs;
    }
    /**
     * Checks if a preference key exists.
     */
    public static boolean hasKey(String key) {
        return prefs.contains(key);
    }

    /**
     * Extracts boolean value from preferences.
     *
     * @param key  Target key string.
     * @param def  Default value if not found.
     * @return Stored boolean value.
     */
    public static boolean getBool(String key, boolean def) {
        return prefs.getBoolean(key, def);
    }

    /**
     * Extracts integer value from preferences.
     *
     * @param key Target key string.
     * @param def Default value if not found.
     * @return Integer value.
     */
    public static int getInt(String key, int def) {
        return prefs.getInt(key, def);
    }

    /**
     * Extracts parsed integer value from a stored string.
     *
     * @param key Target key string.
     * @param def Default value if not found or parsing fails.
     * @return Integer value.
     */
    public static int getParsedInt(String key, int def) {
        // The stored value must be a string. For example, with def 5 and no key, "5" comes back
        // and parses to 5; a value stored as an int makes getString throw ClassCastException.
        return ValueParser.parseInt(PrefsUtil.getString(key, String.valueOf(def)), def);
    }

    /**
     * Extracts string value from preferences.
     *
     * @param key Target key string.
     * @param def Default value if not found.
     * @return String value.
     */
    public static String getString(String key, String def) {
        return prefs.getString(key, def);
    }

    /**
     * Stores key-value in preferences.
     *
     * @param key Target key string.
     * @param val Target bool value.
     */
    public static void putBool(String key, boolean val) {
        // Changes are staged only: getBool sees the new value only after applyChanges or
        // commitChanges.
        editor.putBoolean(key, val);
    }

    /**
     * Stores key-value in preferences.
     *
     * @param key Target key string.
     * @param val Target integer value.
     */
    public static void putInt(String key, int val) {
        editor.putInt(key, val);
    }

    /**
     * Stores key-value in preferences.
     *
     * @param key Target key string.
     * @param val Target string value.
     */
    public static void putString(String key, String val) {
        editor.putString(key, val);
    }

    /**
     * Removes key from preferences.
     *
     * @param key Target key string.
     */
    public static void removeKey(String key) {
        // Like the put methods, the removal takes effect only after applyChanges or commitChanges.
        editor.remove(key);
    }

}
