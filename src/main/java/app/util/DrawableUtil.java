/*
 * Resolves drawables, resource ids and strings through Config.appContext, which must be assigned
 * before any of these helpers is called.
 */
package app.util;

import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

import app.config.Config;

/**
 * Utility for drawables and resources.
 */
public abstract class DrawableUtil {

    /**
     * Retrieves drawable resource by ID.
     *
     * @param id Target drawable resource ID.
     * @return Drawable object, or black color drawable if not found.
     */
    public static Drawable getDrawable(int id) {
        Drawable drawable;
        try {
            // A missing id throws Resources.NotFoundException; it is caught and logged, and a
            // black ColorDrawable is returned, so callers never see this exception.
            drawable = Config.appContext.getDrawable(id);
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
            drawable = new ColorDrawable(Color.BLACK);
        }
        return drawable;
    }

    /**
     * Retrieves drawable resource ID by name.
     *
     * @param name Target drawable name.
     * @return Drawable resource ID.
     */
    public static int getDrawableId(String name) {
        // getIdentifier returns 0 when no drawable has that name in this package, and callers must
        // check for 0 themselves.
        return Config.appContext.getResources()
                .getIdentifier(name, "drawable",
                        Config.appContext.getPackageName());
    }

    /**
     * Retrieves mipmap resource ID by name.
     *
     * @param name Target mipmap name.
     * @return Mipmap resource ID.
     */
    public static int getMipmapId(String name) {
        // Returns 0 for an unknown name, just as getDrawableId does.
        return Config.appContext.getResources()
                .getIdentifier(name, "mipmap",
                        Config.appContext.getPackageName());
    }

    /**
     * Retrieves string resource by ID.
     *
     * @param id Target string resource ID.
     * @return String object.
     */
    public static String getResString(int id) {
        // Unlike getDrawable, a missing id is not caught here and surfaces as
        // Resources.NotFoundException.
        return Config.appContext.getResources().getString(id);
    }

}
