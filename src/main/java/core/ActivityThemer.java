package core;

import android.app.Activity;

import app.util.ThemeManager;

/** Readies an activity for the theme; both steps run before the layout is inflated. */
public abstract class ActivityThemer {

    /** The text size the settings chose. */
    public static void prepare(Activity activity) {
        ThemeManager.applyTextSize(activity);
    }

    /** The theme (first the one of assets/themes/file_1.txt): its colours and the light or dark app style. */
    public static void apply(Activity activity) {
        ThemeManager.applyTheme(activity, "1", false);
    }
}
