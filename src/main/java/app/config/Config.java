/*
 * Static, mutable settings and runtime state shared across the app, grouped into nested abstract
 * classes that are never instantiated and are read and written directly by other code. AppUi's
 * code-entry dialog sets several Flags, and AppUi.handleKeyDown reads Flags.isActivated.
 * appContext must be assigned before DisplayUtil, DrawableUtil, NetworkUtil or
 * AppUi.showNotification run, since they call it without a null check. Each nested class runs its
 * field initializers once, when it is first used, so derived values such as defaultMode,
 * sdkVersion and the storage paths are fixed at that moment.
 */
package app.config;

import android.content.Context;
import android.os.Environment;

import constants.Defaults;
import constants.Limits;
import app.util.AppUtils;

import java.util.HashMap;

/**
 * Application-wide configuration and runtime state.
 */
public abstract class Config {

    /** Application context */
    public static Context appContext;

    /** Shared map */
    public static HashMap cache = new HashMap();

    /** General configuration */
    public abstract static class AppInfo {

        public static String packageName = "";

        public static String filename = "";

        public static String title = "";

        public static String message = "";

        /** Privacy policy URL */
        public static String privacyUrl = "http://sampleapps.example/privacy-policy-for-apps/";

        public static int level = 1;

        public static boolean isShown = false;

        /** Banner ad unit id */
        public static String label = "";

        /** Interstitial ad unit id */
        public static String hint = "";

    }

    /** Preference key prefixes */
    public abstract static class PrefixConfig {

        /** Key the ad-free state is kept under */
        public static String prefix = "ad_free";

    }

    /** Screen configuration */
    public abstract static class ScreenConfig {

        /**
         * Computed by AppUtils.getPackageHash() once, when ScreenConfig is first loaded; it is not
         * recomputed afterwards.
         */
        public static int defaultMode = AppUtils.getPackageHash();

        /** Indicates no value */
        public static int noValue = -1;

    }

    /** Token configuration */
    public abstract static class TokenConfig {

        public static String token = "TOKEN_PLACEHOLDER";

    }

    /** Label configuration */
    public abstract static class LabelConfig {

        public static String label = "antmop";

    }

    /** Storage configuration */
    public abstract static class DbConfig {

        /** Primary database file name */
        public static String databaseName = "app.db";

        /** App storage path */
        public static String databasePath = "data/data/com.sampleapps.xxxxx/databases/";

    }

    /** Store configuration */
    public abstract static class StoreConfig {

        public static int firstCount = 5;

        public static int secondCount = 5;

        public static int thirdCount = 2;

        public static String storeName = "gplay";

    }

    /** Flag configuration */
    public abstract static class Flags {

        /**
         * AppUi.showInputDialog sets this together with isAuthorized whenever the entered text
         * contains any of the first three codes. AppUi.handleKeyDown opens the banner on
         * volume-down only while it is true.
         */
        public static boolean isActivated = false;

        /**
         * AppUi only ever sets these flags to true, and they are plain statics, so within the
         * shown code they last until the process ends.
         */
        public static boolean isAuthorized = false;

        public static boolean isTrial = false;

        /**
         * Set, with isEnabled, only by the fourth code check in AppUi, which also needs the
         * current date code in the same text.
         */
        public static boolean isSearched = false;

        public static boolean isEnabled = false;

        public static boolean isHidden = false;

        /**
         * AppUi sets this one when the text contains the second code, together with isAuthorized
         * and isActivated.
         */
        public static boolean isPremium = false;

        public static boolean isLocked = false;

        public static boolean isReady = false;

        public static boolean isPaused = false;

        public static boolean isVisible = false;

    }

    /** Time-related configuration */
    public abstract static class TimeConfig {

        /** Time interval in milliseconds */
        public static Long intervalMillis = ((long) 1000 * 60 * 60 * 30);

    }

    /** Item-related configuration */
    public abstract static class ItemConfig {

        /** Version identifier */
        public static String version = "4";

        /**
         * Copies the int value of Limits.maxItems when ItemConfig loads; a later change to the
         * source does not reach this field.
         */
        public static int maxItems = Limits.maxItems;

        public static int[] codes = new int[]{};

    }

    /** Device-related configuration */
    public abstract static class DeviceInfo {

        /** Device SDK version */
        public static int sdkVersion = android.os.Build.VERSION.SDK_INT;

        public static int counter = 0;

        public static String text = "";

        public static float ratingValue = 4.5f;

        public static float maxRating = 5f;

        public static boolean debugMode = false;

        public static boolean autoStart = true;

        public static boolean isPremium = false;

        public static boolean showIntro = true;

        public static boolean accessCode = false;

        /** Download path */
        public static String downloadPath = (Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)).toString() + "/";

        /** Data storage path */
        public static String dataPath = (Environment.getDataDirectory()).toString() + "/";

        /**
         * Like sdkVersion and the two paths above it, this is taken once, when DeviceInfo is first
         * loaded.
         */
        public static Long timeout = Defaults.timeout;

    }

}
