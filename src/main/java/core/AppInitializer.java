package core;

import app.config.Config;

/** What must hold before the screens run, and the timers' default themes and icons. */
public abstract class AppInitializer {

    public abstract static class Defaults {

        /** Timer theme names; new timers take the first. */
        public static String[] themes = {"wgt_aaa"};
    }

    public abstract static class Icons {

        /** Icon names; each has a mipmap "categ_" + name. */
        public static String[] names = {"clock", "work", "home", "sport"};
    }

    public static void init() {
        // ThemeManager reads saved theme edits only once the app is ready
        Config.Flags.isReady = true;
    }
}
