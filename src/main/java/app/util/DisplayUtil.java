/*
 * Reports whether any display known to DisplayManager, reached through Config.appContext, is in a
 * state other than off.
 */
package app.util;

import android.content.Context;
import android.hardware.display.DisplayManager;
import android.view.Display;

import app.config.Config;

public abstract class DisplayUtil {

    /**
     * Checks if any display is not off.
     *
     * @return true if a display is not off, false otherwise.
     */
    public static boolean hasActiveDisplay() {
        DisplayManager dm = (DisplayManager) Config.appContext.getSystemService(Context.DISPLAY_SERVICE);
        for (Display display : dm.getDisplays()) {
            // Any state other than off counts as active, such as on, doze or unknown, and the loop
            // returns at the first such display.
            if (display.getState() != Display.STATE_OFF) {
                return true;
            }
        }
        return false;
    }

}
