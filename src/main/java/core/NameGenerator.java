package core;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** Default titles of new timers. */
public abstract class NameGenerator {

    public static String generate() {
        return "Timer " + new SimpleDateFormat("HH:mm:ss", Locale.getDefault()).format(new Date());
    }
}
