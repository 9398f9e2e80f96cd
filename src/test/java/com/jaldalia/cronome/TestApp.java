/*
 * Each assignment puts one piece of shared static state back to the value a fresh start would
 * have. appContext is set before AppRater.initPrefs is called, and super.onCreate runs only after
 * everything is reset.
 */
package com.jaldalia.cronome;

import com.google.android.ump.UserMessagingPlatform;
import com.jaldalia.cronome.classes.globo;

import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.atomic.AtomicBoolean;

import app.config.Config;
import app.data.DbRow;
import app.util.AdManager;
import app.util.AppRater;
import app.util.AppUi;
import app.util.EventDispatcher;
import app.util.PrefsUtil;
import app.util.ThemeManager;

/**
 * The app as a new process starts it: Robolectric keeps the classes, and so their static state,
 * from one test to the next; this puts that state back as it starts, then runs globo's start.
 */
public class TestApp extends globo {

    @Override
    public void onCreate() {
        // Must come first, before AppRater.initPrefs below is called.
        Config.appContext = this;
        PrefsUtil.prefs = null;
        PrefsUtil.editor = null;
        AppRater.initPrefs();
        // notificationManager is a private static field, so it is cleared by reflection.
        ReflectionHelpers.setStaticField(AppUi.class, "notificationManager", null);
        EventDispatcher.eventQueue.clear();
        EventDispatcher.listeners.clear();
        ThemeManager.themeMap = new DbRow();
        ThemeManager.recolorAllPending = false;
        ThemeManager.recreatePending = false;
        ThemeManager.recreateEnabled = true;
        Config.Flags.isReady = false;
        Config.Flags.isEnabled = false;
        Config.Flags.isSearched = false;
        Config.AppInfo.isShown = false;
        Config.AppInfo.level = 1;
        AdManager.interstitialAd = null;
        // initStarted is a private AtomicBoolean; it is set back to false in place rather than
        // replaced.
        ReflectionHelpers.<AtomicBoolean>getStaticField(AdManager.class, "initStarted").set(false);
        // Clears the consent status kept on the consent information object.
        UserMessagingPlatform.getConsentInformation(this).consentStatus = 0;
        globo.sharedText = "";
        // Runs globo's own start last, from the reset state.
        super.onCreate();
    }
}
