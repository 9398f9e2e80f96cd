/*
 * Drives the rate-this-app prompt and related links to the store pages. Launch count, first-launch
 * time, next prompt time and a do-not-show flag live in a private preferences file, which is
 * opened when the class loads. incrementLaunchCount is called on each launch to update these
 * values, and maybeShowRatePrompt then applies the store, locale, time, count and network checks
 * before showing the dialog. The dialog's buttons either open the store through openStore and stop
 * further prompts, dismiss the dialog, or only stop further prompts. Sharing and store links are
 * built from Config.StoreConfig.storeName, which selects one of the store keys.
 */
package app.util;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import app.config.Config;
import com.jaldalia.cronome.R;

import java.util.List;
import java.util.Locale;

public abstract class AppRater
{

    /**
     * Preference key names and the store names that Config.StoreConfig.storeName is compared with.
     */
    public static abstract class Keys
    {

        /**
         * 'Date firstLaunch' Key
         */
        public static String firstLaunchDateKey = "rate__date_first_launch";

        /**
         * 'Date to Prompt' Key
         */
        public static String promptDateKey = "rate__date_to_prompt";

        /**
         * 'Launch Count' Key
         */
        public static String launchCountKey = "rate__launch_count";

        /**
         * 'Dont Show Again' Key
         */
        public static String dontShowAgainKey = "rate__dont_show_again";

        /**
         * gplay store
         */
        public static String storeGplay = "gplay";

        /**
         * amazon store
         */
        public static String storeAmazon = "amazon";

        /**
         * samsung store
         */
        public static String storeSamsung = "samsung";

        /**
         * home page link
         */
        public static String storeHome = "home";

        /**
         * no dialog
         */
        public static String storeNone = "none";
    }

    /**
     * Opened once by initPrefs and shared by every method here; prefsEditor is a single editor
     * reused across commits.
     */
    public static SharedPreferences prefs;

    public static SharedPreferences.Editor prefsEditor;

    // Called every launch
    static boolean init = initPrefs();

    public static boolean initPrefs()
    {
        prefs = Config.appContext.getSharedPreferences("app_rater", 0);
        prefsEditor = prefs.edit();
        return true;
    }

    public static void maybeShowRatePrompt(Context context)
    {
        // When isPaused is set the dialog is shown at once unless the user opted out, skipping the
        // store, locale, timing and network checks below.
        if (Config.Flags.isPaused && !prefs.getBoolean(AppRater.Keys.dontShowAgainKey, false))
        {
            AppRater.showRateDialog(context);
            return;
        }

        if (Config.StoreConfig.storeName.equals(AppRater.Keys.storeNone))
        {
            return;
        }

        if (Config.StoreConfig.storeName.equals(AppRater.Keys.storeHome))
        {
            return;
        }

        if (prefs.getBoolean(AppRater.Keys.dontShowAgainKey, false))
        {
            return;
        }

        if (!isLocaleAllowed())
        {
            return;
        }

        // Missing keys read as 0, so an install that never ran incrementLaunchCount has a prompt
        // time of 0, which is always due, and a count of 0.
        Long datePrompt = prefs.getLong(AppRater.Keys.promptDateKey, 0);
        long launchCount = prefs.getLong(AppRater.Keys.launchCountKey, 0);
        long currentTime = System.currentTimeMillis();

        // All three conditions must hold: the prompt time has passed, the launch count has reached
        // firstCount, and the network is up.
        if (currentTime >= datePrompt && launchCount >= Config.StoreConfig.firstCount
                && NetworkUtil.isNetworkAvailable())
        {
            SharedPreferences.Editor editor = prefs.edit();
            // Pushes the next prompt secondCount days ahead before showing; with secondCount 3
            // that adds 3 × 86,400,000 = 259,200,000 ms. It is saved even if the user then taps
            // Later.
            long nextPrompt = currentTime + (Config.StoreConfig.secondCount * 24 * 3600 * 1000L);
            editor.putLong(AppRater.Keys.promptDateKey, nextPrompt);
            editor.commit();
            showRateDialog(context);
        }
    }


    /**
     * On the first launch only, it records the launch time and sets the first prompt time
     * thirdCount days later; with thirdCount 2 that is 172,800,000 ms after it. Every call adds
     * one to the launch count.
     */
    public static void incrementLaunchCount(Context context)
    {
        long launchCount = prefs.getLong(AppRater.Keys.launchCountKey, 0);
        long dateFirstLaunch = prefs.getLong(AppRater.Keys.firstLaunchDateKey, 0);
        long currentTime = System.currentTimeMillis();
        long daysToPrompt = (24 * 3600 * 1000L) * Config.StoreConfig.thirdCount; // config value

        if (dateFirstLaunch == 0)
        {
            prefsEditor.putLong(AppRater.Keys.firstLaunchDateKey, currentTime);
            prefsEditor.putLong(AppRater.Keys.promptDateKey, currentTime + daysToPrompt);
        }
        prefsEditor.putLong(AppRater.Keys.launchCountKey, launchCount + 1);
        prefsEditor.commit();
    }

    /**
     * The null check skips the write when initPrefs has not set up the editor.
     */
    public static void disableRatePrompt()
    {
        if (prefsEditor != null)
        {
            prefsEditor.putBoolean(AppRater.Keys.dontShowAgainKey, true);
            prefsEditor.commit();
        }
    }

    /**
     * Tries the installed app's page URI first and only falls back to the web page when that
     * package is missing, disabled or fails to start; done records whether the first attempt
     * worked. Errors from either attempt are swallowed.
     */
    public static void openFacebookPage(Context context, String fbPage)
    {
        int done = 0;
        try
        {
            ApplicationInfo info = Config.appContext.getPackageManager()
                    .getApplicationInfo("com.facebook.katana", 0);
            if (info.enabled)
            {
                Uri uri = Uri.parse("fb://page/" + fbPage);
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(uri);
                context.startActivity(intent);
                done = 1;
            }
        }
        catch (Exception e)
        {
        }

        if (done == 0)
        {

            try
            {
                Uri uri = Uri.parse("https://www.facebook.com/" + fbPage);
                Intent intent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse(uri.toString()));
                context.startActivity(intent);
            }
            catch (Exception e)
            {
            }
        }
    }

    /**
     * Falls back to "(unknown)" when the package lookup fails.
     */
    private static String getAppName(Context context)
    {
        PackageManager pm = context.getPackageManager();
        ApplicationInfo appInfo = null;
        try
        {
            appInfo = pm.getApplicationInfo(context.getPackageName(), 0);
        }
        catch (final PackageManager.NameNotFoundException e)
        {
        }
        return (String) (appInfo != null ? pm.getApplicationLabel(appInfo) : "(unknown)");
    }

    /**
     * Stops later prompts before opening the store, so the prompt stays off even if the store
     * cannot be opened.
     */
    private static void onRateClicked(Context context, Dialog dialog, View v)
    {
        disableRatePrompt();
        openStore(context, Config.StoreConfig.storeName, 0, context.getPackageName());
        dialog.dismiss();
    }

    /**
     * Only dismisses, so the prompt can come back after the prompt time saved by
     * maybeShowRatePrompt.
     */
    private static void onLaterClicked(Dialog dialog, View v)
    {
        dialog.dismiss();
    }

    private static void onNeverClicked(Dialog dialog, View v)
    {
        disableRatePrompt();
        dialog.dismiss();
    }

    /**
     * toggleBrowser picks the target: 0 uses the app URI and falls back to the web URI when no app
     * can handle it, 1 always keeps the app URI, and 2 always uses the web URI. An empty store or
     * package is replaced with the configured store or this app's package. Returns false for the
     * "none" store or when starting the activity throws.
     */
    public static Boolean openStore(Context context, String preferredStore, int toggleBrowser,
                                    String packageName)
    {
        if (preferredStore.equals(AppRater.Keys.storeNone))
        {
            return false;
        }

        if (preferredStore.isEmpty())
        {
            preferredStore = Config.StoreConfig.storeName;
        }

        if (packageName.isEmpty())
        {
            packageName = context.getPackageName();
        }

        // A store name that matches no key leaves both URIs at these initial values.
        String marketAppUri = "";
        String marketWebUri = "";

        if (preferredStore.equals(AppRater.Keys.storeGplay))
        {
            marketAppUri = StringUtils.decodeBase64String("") + packageName;
            marketWebUri = StringUtils.decodeBase64String("") + packageName;
        }

        if (preferredStore.equals(AppRater.Keys.storeAmazon))
        {
            marketAppUri = StringUtils.decodeBase64String("") + packageName;
            marketWebUri = StringUtils.decodeBase64String("") + packageName;
        }

        if (preferredStore.equals(AppRater.Keys.storeSamsung))
        {
            marketAppUri = StringUtils.decodeBase64String("") + packageName;
            marketWebUri = StringUtils.decodeBase64String("") + packageName;
        }

        if (preferredStore.equals(AppRater.Keys.storeHome))
        {
            marketAppUri = StringUtils.decodeBase64String("");
            marketWebUri = StringUtils.decodeBase64String("");
        }

        Intent marketIntent = new Intent(Intent.ACTION_VIEW);
        marketIntent.setData(Uri.parse(marketAppUri));

        // Only activities matching default intent handling are counted when deciding whether any
        // app can open the store URI.
        final List<ResolveInfo> possibleApps = context.getPackageManager()
                .queryIntentActivities(marketIntent, PackageManager.MATCH_DEFAULT_ONLY);

        // The web URI is used when nothing resolves or the browser is forced, unless mode 1 says
        // to stay on the app URI.
        if (possibleApps.isEmpty() || toggleBrowser == 2)
        {
            if (toggleBrowser != 1)
            {
                marketIntent.setData(Uri.parse(marketWebUri));
            }
        }

        try
        {
            context.startActivity(marketIntent);
            return true;
        }
        catch (Exception e)
        {
        }
        return false;
    }

    public static Boolean openStoreDefault(Context context, String store, String packageName)
    {
        return openStore(context, store, 0, packageName);
    }


    public static void shareText(Context context, String title, String text)
    {
        try
        {
            Intent sharingIntent = new Intent();
            sharingIntent.setAction(Intent.ACTION_SEND);
            sharingIntent.setType("text/plain");

            sharingIntent.putExtra(Intent.EXTRA_TEXT, text);
            sharingIntent.putExtra(Intent.EXTRA_SUBJECT, "");

            context.startActivity(Intent.createChooser(sharingIntent, title));
        }
        catch (Exception e)
        {
        }
    }

    public static void shareApp(Context context)
    {
        if (Config.StoreConfig.storeName.equals(AppRater.Keys.storeNone))
        {
            return;
        }
        String title = LocaleManager.getText(R.string.shareSubject);
        String mainLink = AppRater.getStoreUrl("", "");
        String message = LocaleManager.getText(R.string.shareBody);
        message = message.replace("@link@", "\n" + mainLink + "\n\n");
        AppRater.shareText(context, title, message);
    }


    /**
     * Uses the same empty-argument defaults as openStore, but reads the package name from the
     * application context and returns the link instead of starting anything; "none" yields an
     * empty result.
     */
    public static String getStoreUrl(String preferredStore, String packageName)
    {

        if (preferredStore.equals(AppRater.Keys.storeNone))
        {
            return "";
        }

        if (preferredStore.isEmpty())
        {
            preferredStore = Config.StoreConfig.storeName;
        }

        if (packageName.isEmpty())
        {
            packageName = Config.appContext.getPackageName();
        }

        String storeLink = "";

        if (preferredStore.equals(AppRater.Keys.storeGplay))
        {
            storeLink = StringUtils.decodeBase64String("") + packageName;
        }

        if (preferredStore.equals(AppRater.Keys.storeAmazon))
        {
            storeLink = StringUtils.decodeBase64String("") + packageName;
        }

        if (preferredStore.equals(AppRater.Keys.storeSamsung))
        {
            storeLink = StringUtils.decodeBase64String("") + packageName;
        }

        if (preferredStore.equals(AppRater.Keys.storeHome))
        {
            storeLink = StringUtils.decodeBase64String("");
        }
        return storeLink;
    }

    private static boolean isLocaleAllowed()
    {
        // inclusive list of language codes, each prefixed with '|'
        String localeAllowed = "";
        Locale locale = Locale.getDefault();
        String code = locale.getLanguage();
        // Prefixing with '|' matches a whole listed entry rather than part of one; for example
        // language "en" is searched for as "|en".
        String scanLocale = "|" + code;
        return localeAllowed.contains(scanLocale);
    }

    public static void showRateDialog(final Context context)
    {
        final Dialog dialog = new Dialog(context);
        // The window feature has to be requested before setContentView, or the framework throws.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        dialog.setContentView(R.layout.rate_dialog);
        dialog.setTitle(getAppName(context));

        String rating = "\u2665 \u2665 " + context.getString(R.string.rateButtonLabel)
                + " \u2665 \u2665";

        Button btnRate = dialog.findViewById(R.id.rateButton);
        btnRate.setText(rating);
        btnRate.setOnClickListener(v ->
        {
            onRateClicked(context, dialog, v);
        });

        Button btnLater = dialog.findViewById(R.id.laterButton);
        btnLater.setOnClickListener(v ->
        {
            onLaterClicked(dialog, v);
        });

        Button btnNever = dialog.findViewById(R.id.neverButton);
        btnNever.setOnClickListener(v ->
        {
            onNeverClicked(dialog, v);
        });

        dialog.show();
    }
}
