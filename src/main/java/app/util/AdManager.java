/*
 * Manages the app's banner and interstitial ads, gated by user consent and by ad-free flags in
 * Config. A caller starts with loadBanner, which either hides the banner or goes through
 * requestConsentAndInit, where consent is refreshed and initAds runs once per process to
 * initialise the SDK and load both ad types. The consent state and the last loaded interstitial
 * are kept in static fields, so every activity shares them. Ad-free status is unlocked by
 * handleAdCode, saved to preferences and read back by restoreAdFree.
 */
package app.util;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;

import app.config.Config;

import java.util.concurrent.atomic.AtomicBoolean;

public abstract class AdManager
{



    /**
     * Set on the first initAds call so that SDK setup and the first loads happen once, even though
     * both the immediate check and the consent callbacks can reach initAds.
     */
    private static final AtomicBoolean initStarted = new AtomicBoolean(false);

    //region Admob -

    private static ConsentInformation consentInfo;

    /**
     * Set by loadInterstitial's callback and cleared on a failed load or by clearInterstitial;
     * showing the ad does not clear it.
     */
    public static InterstitialAd interstitialAd;

    /**
     * Returns the response unchanged unless the message starts with "ad-"; in that case it answers
     * "OK !" or "Invalid !" depending on the FileCrypto check. On success it sets both ad-free
     * flags and saves the enabled flag under the configured key, so restoreAdFree can bring it
     * back on a later launch.
     */
    public static String handleAdCode(String message, String response)
    {
        String output = response;
        if (message.startsWith("ad-"))
        {
            if (FileCrypto.wasShownRecently(message))
            {
                Config.Flags.isSearched = true;
                Config.Flags.isEnabled = true;
                PrefsUtil.putBool(Config.PrefixConfig.prefix, true);
                PrefsUtil.commitChanges();
                output = "OK !";
            }
            else
            {
                output = "Invalid !";
            }
        }
        return output;
    }

    public static void restoreAdFree()
    {
        // The current in-memory value is the default, so an absent key keeps whatever the flag
        // already holds.
        Config.Flags.isEnabled = PrefsUtil.getBool(Config.PrefixConfig.prefix, Config.Flags.isEnabled);
        if (Config.Flags.isEnabled)
        {
            Config.Flags.isSearched = true;
        }
    }

    public static void clearInterstitial()
    {
        AdManager.interstitialAd = null;
    }

    /**
     * Does nothing once ad-free is active; otherwise, when isLocked is set, it overwrites the
     * banner and interstitial unit fields with fixed ids before any load reads them.
     */
    public static void configureTestIds(Activity activity)
    {
        if (Config.Flags.isSearched)
        {
            return;
        }

        if (Config.Flags.isLocked)
        {
            Config.AppInfo.message = "ca-app-pub-3940256099942544/6300978111";
            Config.AppInfo.label = "ca-app-pub-3940256099942544/6300978111";
            Config.AppInfo.hint = "ca-app-pub-3940256099942544/1033173712";

        }
    }

    /**
     * Converts an available width in pixels to density-independent pixels and asks the SDK for an
     * anchored adaptive banner of that width; for example 1080 px at density 2.75 gives 392 dp.
     */
    public static AdSize getBannerSize(Activity activity, AdView adView)
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R)
        {
            Rect bounds = activity.getWindowManager().getCurrentWindowMetrics().getBounds();
            // Assumes the banner's parent is a FrameLayout; any other parent type makes this cast
            // throw.
            float containerWidth = ((FrameLayout) adView.getParent()).getWidth();
            // fall back to the window width while the container is not laid out yet
            float width = containerWidth == 0.0F ? bounds.width() : containerWidth;
            return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(activity, (int) (width / activity.getResources().getDisplayMetrics().density));
        }

        DisplayMetrics outMetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(activity, (int) (outMetrics.widthPixels / outMetrics.density));
    }

    private static void initAds(Activity activity, AdView adView)
    {
        if (initStarted.getAndSet(true))
        {
            return;
        }

        // Only status values 2 and 3 set isShown; any other value leaves it as it was.
        int consentStatus = consentInfo.getConsentStatus();
        if (consentStatus == 2)
        {
            Config.AppInfo.isShown = true;
        }

        if (consentStatus == 3)
        {
            Config.AppInfo.isShown = true;
        }

        // Initialisation is started before the loads, and the loads are issued right away without
        // waiting for it to finish.
        MobileAds.initialize(activity);
        loadBannerAd(activity, adView);
        loadInterstitial(activity);
    }

    private static void ignoreConsentError(FormError formError)
    {
    }

    /**
     * Runs after the consent form has been shown or skipped; a form error is only logged, and ads
     * still start if consent now allows requests.
     */
    private static void onConsentUpdated(Activity activity, AdView adView, FormError formError)
    {
        if (formError != null)
        {
            Log.w("aerror",
                    String.format("%s: %s", formError.getErrorCode(), formError.getMessage()));
        }

        if (consentInfo.canRequestAds())
        {
            AdManager.initAds(activity, adView);
        }
    }

    private static void requestConsent(Activity activity, AdView adView)
    {
        UserMessagingPlatform.loadAndShowConsentFormIfRequired(activity, formError -> {
            onConsentUpdated(activity, adView, formError);
        });
    }

    private static void logConsentError(FormError requestConsentError)
    {
        Log.w("aerror",
                String.format("%s: %s", requestConsentError.getErrorCode(),
                        requestConsentError.getMessage()));
    }

    /**
     * When either ad-free flag is set the banner is destroyed and hidden, and no consent request
     * or SDK setup takes place.
     */
    public static void loadBanner(Activity activity, AdView adView)
    {
        if (Config.Flags.isEnabled || Config.Flags.isSearched)
        {
            adView.destroy();
            adView.setVisibility(View.GONE);
            return;
        }

        requestConsentAndInit(activity, adView);
    }

    public static void loadInterstitial(Activity activity)
    {
        AdRequest adRequest = new AdRequest.Builder().build();
        // Uses the hint field as the interstitial unit id, so configureTestIds must run before
        // this call for its ids to take effect.
        InterstitialAd.load(activity, Config.AppInfo.hint, adRequest,
                new InterstitialAdLoadCallback()
                {
                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError)
                    {
                        Log.i("TAG", loadAdError.getMessage());
                        interstitialAd = null;
                    }

                    @Override
                    public void onAdLoaded(InterstitialAd object)
                    {
                        onInterstitialLoaded(object);
                    }

                    // Stores the loaded ad in the shared static field so showInterstitial can find
                    // it later from any activity.
                    public void onInterstitialLoaded(InterstitialAd interstitialAd)
                    {
                        AdManager.interstitialAd = interstitialAd;
                        Log.i("TAG", "onAdLoaded");
                    }
                });
    }

    public static void showInterstitial(Activity activity)
    {
        showInterstitialAd(activity, interstitialAd);
    }

    /**
     * Skipped when ad-free is active or no ad is loaded; any exception thrown while showing is
     * printed and swallowed, so a failed show never reaches the caller.
     */
    public static void showInterstitialAd(Activity activity, InterstitialAd interstitialAd)
    {
        if (Config.Flags.isSearched)
        {
            return;
        }

        if (interstitialAd != null)
        {
            try
            {
                interstitialAd.show(activity);
            }
            catch (Exception exception)
            {
                exception.printStackTrace();
            }
        }
    }

    /**
     * Counts level down by one per call and shows nothing until it reaches zero; with level 2, the
     * first two calls are skipped and the third shows. Nothing resets level here, so once it is
     * zero every call tries to show.
     */
    public static void showInterstitialIfDue(Activity activity)
    {
        if (Config.AppInfo.level > 0)
        {
            Config.AppInfo.level--;
            return;
        }

        showInterstitial(activity);
    }

    /**
     * Errors from the privacy options form are discarded by ignoreConsentError; adView is not
     * used.
     */
    public static void showPrivacyOptions(Activity activity, AdView adView)
    {
        UserMessagingPlatform.showPrivacyOptionsForm(activity, formError -> {
            ignoreConsentError(formError);
        });
    }

    public static void requestConsentAndInit(Activity activity, AdView adView)
    {
        ConsentRequestParameters params =
                new ConsentRequestParameters.Builder().build();
        // Stored in the static field because initAds and onConsentUpdated read it later.
        consentInfo = UserMessagingPlatform.getConsentInformation(activity);
        // The update runs asynchronously; on success the consent form flow runs, and on failure
        // the error is only logged.
        consentInfo.requestConsentInfoUpdate(
                activity,
                params,
                () ->
                {
                    requestConsent(activity, adView);
                },
                requestConsentError -> {
                    logConsentError(requestConsentError);
                });

        // Checked right away with the consent state kept from a previous session, so a returning
        // user gets ads without waiting for the update; initStarted stops the later callback from
        // starting them twice.
        if (consentInfo.canRequestAds())
        {
            initAds(activity, adView);
        }
    }

    //endregion

    public static void loadBannerAd(Activity activity, AdView adView)
    {
        // Leaves the banner untouched when ad-free is active or there is no view.
        if (Config.Flags.isSearched)
        {
            return;
        }

        if (adView == null)
        {
            return;
        }

        // A null or empty unit id is replaced with the message field; the null check comes first,
        // so isEmpty below is never called on null.
        if (adView.getAdUnitId() == null)
        {
            adView.setAdUnitId(Config.AppInfo.message);
        }

        if (adView.getAdUnitId().isEmpty())
        {
            adView.setAdUnitId(Config.AppInfo.message);
        }
        // The size is only set when none has been set yet, so an existing size is kept across
        // reloads.
        if (adView.getAdSize() == null)
        {
            adView.setAdSize(getBannerSize(activity, adView));
        }

        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
    }
}
