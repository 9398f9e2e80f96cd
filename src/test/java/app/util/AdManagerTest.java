package app.util;

import static com.jaldalia.cronome.Screens.*;
import static org.junit.Assert.*;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.UserMessagingPlatform;
import com.jaldalia.cronome.acti_beta.acti_beta;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import app.config.Config;

@RunWith(RobolectricTestRunner.class)
public class AdManagerTest {

    static AdView banner(Activity activity) {
        FrameLayout place = new FrameLayout(activity);
        AdView adView = new AdView(activity);
        place.addView(adView);
        return adView;
    }

    @Test
    public void theBannerLoadsAfterConsentAndNotWhenAdFree() {
        acti_beta activity = launch().get();
        Config.AppInfo.message = "banner-unit";
        AdView adView = banner(activity);
        AdManager.loadBanner(activity, adView);
        assertEquals("banner-unit", adView.getAdUnitId());
        assertNotNull(adView.getAdSize());
        assertFalse(Config.AppInfo.isShown);
        assertNull(AdManager.interstitialAd);

        Config.Flags.isEnabled = true;
        AdView adFree = banner(activity);
        AdManager.loadBanner(activity, adFree);
        assertEquals(View.GONE, adFree.getVisibility());
        assertNull(adFree.getAdUnitId());
    }

    @Test
    public void consentObtainedShowsThePrivacyEntry() {
        acti_beta activity = launch().get();
        UserMessagingPlatform.getConsentInformation(activity).consentStatus = ConsentInformation.OBTAINED;
        AdManager.loadBanner(activity, banner(activity));
        assertTrue(Config.AppInfo.isShown);
    }

    @Test
    public void anInterstitialShowsOnlyWhenDue() {
        acti_beta activity = launch().get();
        List<Activity> shown = new ArrayList<>();
        AdManager.interstitialAd = new InterstitialAd() {
            @Override
            public void show(Activity on) {
                shown.add(on);
            }
        };
        AdManager.showInterstitialIfDue(activity);
        assertEquals(0, Config.AppInfo.level);
        assertTrue(shown.isEmpty());
        AdManager.showInterstitialIfDue(activity);
        assertEquals(List.of(activity), shown);
    }

    @Test
    public void anAdFreeCodeThatIsNotValidIsRefused() {
        assertEquals("Invalid !", AdManager.handleAdCode("ad-AAAAAAAAAAAAAAAAAAAAAA==", ""));
        assertEquals("kept", AdManager.handleAdCode("other", "kept"));
        assertFalse(Config.Flags.isEnabled || Config.Flags.isSearched);
        assertFalse(PrefsUtil.getBool(Config.PrefixConfig.prefix, false));
    }
}
