package app.util;

import Q0.a_2;
import Q0.b_2;
import D0.g_2;
import D0.h_2;
import D0.i_2;
import D0.m_2;
import S1.c_2;
import S1.d_2;
import S1.e_2;
import S1.f_2;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;

import com.google.android.gms.ads.MobileAds;

import app.config.Config;

import java.util.concurrent.atomic.AtomicBoolean;

public abstract class AdManager
{



    private static final AtomicBoolean initStarted = new AtomicBoolean(false);

    //region Admob -

    private static c_2 consentInfo;

    public static a_2 interstitialAd;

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

    public static h_2 getBannerSize(Activity activity, i_2 adView)
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R)
        {
            Rect bounds = activity.getWindowManager().getCurrentWindowMetrics().getBounds();
            float containerWidth = ((FrameLayout) adView.getParent()).getWidth();
            // fall back to the window width while the container is not laid out yet
            float width = containerWidth == 0.0F ? bounds.width() : containerWidth;
            return h_2.a(activity, (int) (width / activity.getResources().getDisplayMetrics().density));
        }

        DisplayMetrics outMetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
        return h_2.a(activity, (int) (outMetrics.widthPixels / outMetrics.density));
    }

    private static void initAds(Activity activity, i_2 adView)
    {
        if (initStarted.getAndSet(true))
        {
            return;
        }

        int consentStatus = consentInfo.c();
        if (consentStatus == 2)
        {
            Config.AppInfo.consentHandled = true;
        }

        if (consentStatus == 3)
        {
            Config.AppInfo.consentHandled = true;
        }

        MobileAds.a(activity);
        loadBannerAd(activity, adView);
        loadInterstitial(activity);
    }

    private static void ignoreConsentError(e_2 formError)
    {
    }

    private static void onConsentUpdated(Activity activity, i_2 adView, e_2 formError)
    {
        if (formError != null)
        {
            Log.w("aerror",
                    String.format("%s: %s", formError.a(), formError.b()));
        }

        if (consentInfo.b())
        {
            AdManager.initAds(activity, adView);
        }
    }

    private static void requestConsent(Activity activity, i_2 adView)
    {
        f_2.b(activity, formError -> {
            onConsentUpdated(activity, adView, formError);
        });
    }

    private static void logConsentError(e_2 requestConsentError)
    {
        Log.w("aerror",
                String.format("%s: %s", requestConsentError.a(),
                        requestConsentError.b()));
    }

    public static void loadBanner(Activity activity, i_2 adView)
    {
        if (Config.Flags.isEnabled || Config.Flags.isSearched)
        {
            adView.c();
            adView.setVisibility(View.GONE);
            return;
        }

        requestConsentAndInit(activity, adView);
    }

    public static void loadInterstitial(Activity activity)
    {
        g_2.a_2 adb = new g_2.a_2();
        g_2 adRequest = adb.g();
        a_2.b(activity, Config.AppInfo.hint, adRequest,
                new b_2()
                {
                    @Override
                    public void a(m_2 loadAdError)
                    {
                        Log.i("TAG", loadAdError.c());
                        interstitialAd = null;
                    }

                    @Override
                    public void b(Object object)
                    {
                        a_2 object2 = (a_2) object;
                        onInterstitialLoaded(object2);
                    }

                    public void onInterstitialLoaded(a_2 interstitialAd)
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

    public static void showInterstitialAd(Activity activity, a_2 interstitialAd)
    {
        if (Config.Flags.isSearched)
        {
            return;
        }

        if (interstitialAd != null)
        {
            try
            {
                interstitialAd.e(activity);
            }
            catch (Exception exception)
            {
                exception.printStackTrace();
            }
        }
    }

    public static void showInterstitialIfDue(Activity activity)
    {
        if (Config.AppInfo.level > 0)
        {
            Config.AppInfo.level--;
            return;
        }

        showInterstitial(activity);
    }

    public static void showPrivacyOptions(Activity activity, i_2 adView)
    {
        f_2.c(activity, formError -> {
            ignoreConsentError(formError);
        });
    }

    public static void requestConsentAndInit(Activity activity, i_2 adView)
    {
        d_2 params =
                new d_2.a_2().a();
        consentInfo = f_2.a(activity);
        consentInfo.a(
                activity,
                params,
                () ->
                {
                    requestConsent(activity, adView);
                },
                requestConsentError -> {
                    logConsentError(requestConsentError);
                });

        if (consentInfo.b())
        {
            initAds(activity, adView);
        }
    }

    //endregion

    public static void loadBannerAd(Activity activity, i_2 adView)
    {
        if (Config.Flags.isSearched)
        {
            return;
        }

        if (adView == null)
        {
            return;
        }

        if (adView.getAdUnitId() == null)
        {
            adView.setAdUnitId(Config.AppInfo.message);
        }

        if (adView.getAdUnitId().isEmpty())
        {
            adView.setAdUnitId(Config.AppInfo.message);
        }
        if (adView.getAdSize() == null)
        {
            adView.setAdSize(getBannerSize(activity, adView));
        }

        g_2 adRequest = new g_2.a_2().g();
        adView.b(adRequest);
    }
}
