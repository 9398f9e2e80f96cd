package app.util;

import android.content.res.Resources;

import app.config.Config;

/** Reads the app's strings in the current locale. */
public abstract class LocaleManager {

    private static Resources resources;

    /** Takes the resources of the new configuration, e.g. after a change of locale. */
    public static void update() {
        resources = Config.appContext.getResources();
    }

    public static String getString(int resId) {
        if (resources == null) {
            update();
        }
        return resources.getString(resId);
    }

    public static String getText(int resId) {
        return getString(resId);
    }

    /** The string resource of that name. */
    public static String getText(String name) {
        return getString(Config.appContext.getResources().getIdentifier(name, "string", Config.appContext.getPackageName()));
    }
}
