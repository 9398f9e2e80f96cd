/*
 * Renders the app's first screen to an image. The activity is built with the application and
 * screen the configuration names, the looper is idled, and the decor view is drawn into a bitmap.
 * Native graphics mode is what makes the drawing produce real pixels in the PNG.
 */
package com.jaldalia.cronome;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.jaldalia.cronome.acti_beta.acti_beta;
import com.jaldalia.cronome.classes.globo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start command (README): Robolectric creates the application globo, launches acti_beta and
 * saves a PNG of the screen under target/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi", application = globo.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        // setup runs the activity up to visible, and idling lets posted layout and data work
        // finish before drawing.
        Activity activity = Robolectric.buildActivity(acti_beta.class).setup().get();
        ShadowLooper.idleMainLooper();
        System.out.println("Screenshot: " + screenshot(activity, "target/screen.png"));
    }

    /** Draws the activity's window into a PNG file; returns its path. */
    public static String screenshot(Activity activity, String path) throws Exception {
        View root = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size; at xhdpi, 360 by 640 dp is 720 by 1280
        // px.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File(path);
        // try-with-resources closes the stream even if compress throws.
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument 100 has no effect; the path is resolved
            // against the working directory.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getAbsolutePath();
    }
}
