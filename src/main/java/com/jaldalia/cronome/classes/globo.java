/*
 * Application class that sets up process-wide state at startup. It stores itself as
 * Config.appContext, runs the initializer and preference setup, creates the database from the
 * bundled empty asset when none exists, then opens it, loads the timers and counts the launch. It
 * also refreshes the locale on configuration changes and installs MultiDex when the base context
 * attaches.
 */
package com.jaldalia.cronome.classes;

import core.AppInitializer;
import core.TimerRegistry;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;

import androidx.multidex.MultiDex;

import app.config.Config;

import app.util.AppRater;
import app.util.Database;
import app.util.LocaleManager;
import app.util.PrefsUtil;

public class globo extends Application {
	public static String sharedText = "";
	public static boolean ready = false;


    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(this);
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        LocaleManager.update();
    }

	@Override
	public void onCreate() {
		super.onCreate();

		// Set first because PrefsUtil.init below is passed Config.appContext.
		Config.appContext = this;
        AppInitializer.init();

        PrefsUtil.init(Config.appContext);

        if(!Database.databaseExists()) {
        Database.prepareDatabase();
        Database.copyAssetDatabase("app_empty.db"); //copy pre-made DB only first time ...
        }
        Database.openDatabase();
        TimerRegistry.load();
    AppRater.incrementLaunchCount(Config.appContext);
	}

}
