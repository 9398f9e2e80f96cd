/*
 * Loads, stores and applies a color theme for the app's views. A theme is a set of key|Type|value
 * text rows. The rows come from a bundled asset for the current theme id or from imported text.
 * They go either into the in-memory themeMap or into default SharedPreferences under the theme_
 * prefix. A per-theme snapshot kept under getThemePrefix() is copied back over the theme_ keys
 * whenever a theme is applied. updateColors derives the static color fields from themeMap, the
 * drawable builders turn ten-int gradient arrays into backgrounds, and the tree walkers tint each
 * view by its string tag or its widget class.
 */
package app.util;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.core.view.ViewCompat;
import androidx.preference.PreferenceManager;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.textfield.TextInputLayout;
import com.jaldalia.wiz.acti.acti_thimi_edi;

import app.config.Config;
import app.config.TiledDrawable;
import app.data.DbRow;
import com.jaldalia.cronome.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Every member is static and the class is abstract, so it is used without instances; callers share
 * one global theme state.
 */
public abstract class ThemeManager {

    /**
     * Cached SDK level; the styling code uses it to skip tint setters below API 23.
     */
    public final static int apiLevel = Build.VERSION.SDK_INT;
    
    /**
     * Evaluated once when the class is first loaded, so Config.appContext must already be set by
     * then. It converts dp to px; for example, 10 dp at density 3 gives 30 px.
     */
    public static float density = Config.appContext.getResources().getDisplayMetrics().density;
    /**
     * Reciprocal of density; for example, density 2 gives 0.5.
     */
    public static float densityInverse = 1f / density;
    
    /**
     * Selects the asset themes/file_<id>.txt, the cache file written by saveTheme and the snapshot
     * prefix. applyTheme and setThemeId set it.
     */
    public static String themeId = "1";

    /**
     * Copied from the dark_is entry by updateColors; it picks black or white text and the light or
     * dark activity style.
     */
    public static boolean isDark = false;

    /**
     * These color fields stay 0 until updateColors runs. The view-styling methods read them
     * directly, so a theme must be loaded before any view is styled.
     */
    public static int textColor = 0;
    public static int iconColor = 0;
    public static int contrastColor = 0;
    public static int secondColor = 0;
    public static int secondTextColor = 0;
    public static int surfaceColor = 0;
    public static int highlightColor = 0;

    /**
     * Single-state lists wrapping secondColor and contrastColor. They stay null until updateColors
     * runs and are passed straight into tint setters.
     */
    public static ColorStateList secondColorList = null;
    public static ColorStateList textColorList = null;

    
    /**
     * Corner radius in dp, used when a gradient array asks for radius -1.
     */
    public static int defaultCornerRadius = 10;
    
    /**
     * refreshIfNeeded consumes these flags and clears each one before acting on it. While
     * recreateEnabled is false, refreshIfNeeded does nothing and the flags stay set.
     */
    public static boolean recolorAllPending = false;
    public static boolean recreatePending = false;
    public static boolean recreateEnabled = true;
    
    public static int defaultSize = 10;
    
    /**
     * Keys carry no theme_ prefix. Values are String, Integer, Boolean or an int[10] gradient laid
     * out as [orientation, corner radius dp, stroke dp, stroke color, color1..color6].
     */
    public static DbRow themeMap = new DbRow();

    /**
     * Merges the asset rows into the existing themeMap without clearing it first. Keys from an
     * earlier theme that the new file lacks therefore survive. The method then recomputes the
     * color fields.
     */
    public static void loadThemeFile() {
        String themeFilePath = "themes/file_" + ThemeManager.themeId + ".txt";
        String themeDataStr = AssetUtils.readAsset(themeFilePath);

        // An empty read returns before updateColors, leaving both the map and the colors
        // unchanged.
        if (themeDataStr.isEmpty()) {
            return;
        }

        String[] rows = themeDataStr.split("\n");
        int fileLen = rows.length;
        // Text with no newline is ignored entirely, even if its single row is valid.
        if (fileLen <= 1) {
            return;
        }

        for (int r = 0; r <= fileLen - 1; r++) {
            String row = rows[r];
            // String.split drops trailing empty strings, so "key|String|" yields two parts and is
            // skipped. A value containing another '|' yields four or more parts and is also
            // skipped.
            String[] parts = row.split("\\|");
            if (parts.length != 3) {
                continue;
            }

            String key = parts[0];
            String type = parts[1];
            String value = parts[2];

            // Type names are matched exactly and case-sensitively, and rows with any other type
            // are skipped. For example, "dark_is|Boolean|true" stores a Boolean under dark_is.
            if (type.equals("String")) {
                ThemeManager.themeMap.put(key, value);
            }

            if (type.equals("Int")) {
                ThemeManager.themeMap.put(key, ValueParser.parseInt(value));
            }

            if (type.equals("Boolean")) {
                ThemeManager.themeMap.put(key, ValueParser.parseBoolean(value));
            }

            // A Grd value must hold at least ten comma-separated fields, or parseGradient throws.
            if (type.equals("Grd")) {
                int[] gradient = ThemeManager.parseGradient(value);
                ThemeManager.themeMap.put(key, gradient);
            }
        }

        ThemeManager.updateColors();
    }

    /**
     * Copies every pref whose key starts with from to the key to + rest, overwriting any existing
     * target and keeping the source. For example, from "theme_" and to "themex_2__" turn
     * theme_icon_color into themex_2__icon_color.
     */
    public static void copyPrefs(String from, String to) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(Config.appContext);
        Map<String, ?> allPrefs = prefs.getAll();
        int len = allPrefs.size();
        if (len == 0) {
            return;
        }

        // detect type
        for (Map.Entry<String, ?> entry : allPrefs.entrySet()) {
            String key = entry.getKey();
            Object value = entry.getValue();

            // Only String, Integer and Boolean values are copied. Long, Float and string-set
            // values leave the type empty and fall through every write below.
            String valueType = "";
            if (value instanceof String) {
                valueType = "String";
            }

            if (value instanceof Integer) {
                valueType = "Int";
            }

            if (value instanceof Boolean) {
                valueType = "Boolean";
            }

            if (!key.startsWith(from)) {
                continue;
            }

            // replace removes every occurrence of from in the key, not only the leading one.
            key = key.replace(from, "");

            if (valueType.equals("String")) {
                PrefsUtil.putString(to + key, (String) value);
            }

            if (valueType.equals("Int")) {
                PrefsUtil.putInt(to + key, (Integer) value);
            }

            if (valueType.equals("Boolean")) {
                PrefsUtil.putBool(to + key, (Boolean) value);
            }
        }

        // All writes are queued through PrefsUtil and flushed once here.
        PrefsUtil.commitChanges();
    }

    /**
     * Rebuilds themeMap from scratch using only theme_ prefs, then recomputes the colors. With no
     * prefs at all, the old map is kept. With prefs but no theme_ keys, the map becomes empty.
     */
    public static void loadThemeFromPrefs() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(Config.appContext);
        Map<String, ?> allPrefs = prefs.getAll();
        if (allPrefs.isEmpty()) {
            return;
        }

        ThemeManager.themeMap = new DbRow();

        for (Map.Entry<String, ?> entry : allPrefs.entrySet()) {
            String key = entry.getKey();
            Object value = entry.getValue();

            // Snapshot keys begin with themex_, which is not theme_, so they are never read here.
            if (key.startsWith("theme_")) {
                key = key.replace("theme_", "");
                // Only the _co1 key triggers reassembly. For example, theme_bg_grad_co1 becomes
                // key bg_grad, and the ten parts are read from theme_bg_grad_or through
                // theme_bg_grad_co6. The other part keys reach the else branch and also land in
                // the map as plain entries such as bg_grad_cr.
                if (key.contains("_grad_co1")) {
                    int[] gradient = new int[10];
                    key = key.replace("_co1", "");

                    // importTheme stores the orientation as a String, hence getParsedInt; any
                    // missing part reads as 0.
                    gradient[0] = PrefsUtil.getParsedInt("theme_" + key + "_or", 0);
                    gradient[1] = PrefsUtil.getInt("theme_" + key + "_cr", 0);
                    gradient[2] = PrefsUtil.getInt("theme_" + key + "_ss", 0);
                    gradient[3] = PrefsUtil.getInt("theme_" + key + "_sc", 0);
                    gradient[4] = PrefsUtil.getInt("theme_" + key + "_co1", 0);
                    gradient[5] = PrefsUtil.getInt("theme_" + key + "_co2", 0);
                    gradient[6] = PrefsUtil.getInt("theme_" + key + "_co3", 0);
                    gradient[7] = PrefsUtil.getInt("theme_" + key + "_co4", 0);
                    gradient[8] = PrefsUtil.getInt("theme_" + key + "_co5", 0);
                    gradient[9] = PrefsUtil.getInt("theme_" + key + "_co6", 0);

                    ThemeManager.themeMap.put(key, gradient);
                } else {
                    ThemeManager.themeMap.put(key, value);
                }
            }
        }

        ThemeManager.updateColors();
    }

    /**
     * Writes the rows into prefs under theme_ and does not touch themeMap. It applies the same row
     * rules as loadThemeFile. Keys that the text does not mention keep their previous pref values.
     */
    public static void importTheme(String themeData) {
        if (themeData.isEmpty()) {
            return;
        }

        String[] rows = themeData.split("\n");
        int fileLen = rows.length;
        if (fileLen <= 1) {
            return;
        }

        for (int r = 0; r <= fileLen - 1; r++) {
            String row = rows[r];
            String[] parts = row.split("\\|");
            if (parts.length != 3) {
                continue;
            }

            String key = parts[0];
            String type = parts[1];
            String value = parts[2];

            if (type.equals("String")) {
                PrefsUtil.putString("theme_" + key, value);
            }

            if (type.equals("Int")) {
                PrefsUtil.putInt("theme_" + key, ValueParser.parseInt(value));
            }

            if (type.equals("Boolean")) {
                PrefsUtil.putBool("theme_" + key, ValueParser.parseBoolean(value));
            }

            if (type.equals("Grd")) {
                // One Grd row becomes ten prefs. For example, "card_grad|Grd|1,8,..." writes
                // theme_card_grad_or = "1", theme_card_grad_cr = 8 and so on up to _co6. Fewer
                // than ten fields throws ArrayIndexOutOfBoundsException partway, after earlier
                // keys were already queued.
                key += "_";

                String[] color = value.split(",");
                // The orientation goes in as a String while every other part is an Integer, which
                // is why readers use getParsedInt for _or.
                PrefsUtil.putString("theme_" + key + "or", ValueParser.parseInt(color[0]).toString());
                PrefsUtil.putInt("theme_" + key + "cr", ValueParser.parseInt(color[1]));
                PrefsUtil.putInt("theme_" + key + "ss", ValueParser.parseInt(color[2]));
                PrefsUtil.putInt("theme_" + key + "sc", ValueParser.parseInt(color[3]));
                PrefsUtil.putInt("theme_" + key + "co1", ValueParser.parseInt(color[4]));
                PrefsUtil.putInt("theme_" + key + "co2", ValueParser.parseInt(color[5]));
                PrefsUtil.putInt("theme_" + key + "co3", ValueParser.parseInt(color[6]));
                PrefsUtil.putInt("theme_" + key + "co4", ValueParser.parseInt(color[7]));
                PrefsUtil.putInt("theme_" + key + "co5", ValueParser.parseInt(color[8]));
                PrefsUtil.putInt("theme_" + key + "co6", ValueParser.parseInt(color[9]));
            }
        }

        PrefsUtil.applyChanges();
    }

    /**
     * Turns the theme_ prefs back into the key|Type|value row format that importTheme reads, with
     * the prefix stripped from each key.
     */
    public static String exportTheme() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(Config.appContext);
        Map<String, ?> map = prefs.getAll();
        int len = map.size();
        if (len == 0) {
            return "";
        }

        StringBuilder builder = new StringBuilder();

        // detect type
        for (Map.Entry<String, ?> entry : map.entrySet()) {
            String key = entry.getKey();
            Object value = entry.getValue();

            String type = "";
            if (value instanceof String) {
                type = "String";
            }

            if (value instanceof Integer) {
                type = "Int";
            }

            if (value instanceof Boolean) {
                type = "Boolean";
            }

            // Values default to their toString form; Integer values whose key contains "color" are
            // written with formatColor instead.
            String valueStr = value.toString();

            if (key.contains("color") && value instanceof Integer) {
                valueStr = ValueParser.formatColor((Integer) value);
            }

            // Each gradient collapses into one Grd row emitted from its _co1 entry, and the other
            // _grad_ parts are skipped. The key still carries theme_ here, so the lookups hit the
            // stored names. The field order matches importTheme, so export followed by import
            // restores the same keys.
            if (key.contains("_grad_")) {
                if (!key.contains("_grad_co1")) {
                    continue;
                }

                if (!(value instanceof Integer)) {
                    continue;
                }

                key = key.replace("_co1", "");
                valueStr = PrefsUtil.getParsedInt(key + "_or", 0) + "," + PrefsUtil.getInt(key + "_cr", 0) + "," + PrefsUtil.getInt(key + "_ss", 0) + "," + ValueParser.formatColor(PrefsUtil.getInt(key + "_sc", 0)) + "," + ValueParser.formatColor(PrefsUtil.getInt(key + "_co1", 0)) + "," + ValueParser.formatColor(PrefsUtil.getInt(key + "_co2", 0)) + "," + ValueParser.formatColor(PrefsUtil.getInt(key + "_co3", 0)) + "," + ValueParser.formatColor(PrefsUtil.getInt(key + "_co4", 0)) + "," + ValueParser.formatColor(PrefsUtil.getInt(key + "_co5", 0)) + "," + ValueParser.formatColor(PrefsUtil.getInt(key + "_co6", 0));
                type = "Grd";
            }

            // Non-theme prefs, such as pref__theme and the themex_ snapshots, are dropped here
            // after the type work.
            if (!key.startsWith("theme_")) {
                continue;
            }

            key = key.replace("theme_", "");

            builder.append(key);
            builder.append("|");
            builder.append(type);
            builder.append("|");
            builder.append(valueStr);
            builder.append("\n");
        }

        String output = builder.toString();
        // The rows pass through ArrayUtils.sortSegments and get a trailing newline; with no prefs
        // at all the method returns "" instead.
        output = ArrayUtils.sortSegments(output, "\n");
        output += "\n";

        return output;
    }

    /**
     * Derives the shared color fields from themeMap. contrastColor is computed from secondColor
     * rather than read from the map. The two ColorStateLists wrap secondColor and contrastColor.
     */
    public static void updateColors() {
        ThemeManager.isDark = ThemeManager.themeMap.getBoolean("dark_is", false);

        ThemeManager.secondColor = ThemeManager.themeMap.getInt("second_color");
        ThemeManager.secondTextColor = ThemeManager.themeMap.getInt("second_text_color");
        ThemeManager.iconColor = ThemeManager.themeMap.getInt("icon_color");
        ThemeManager.contrastColor = ColorUtils.contrastTextColor(ThemeManager.secondColor);

        ThemeManager.secondColorList = ColorStateList.valueOf(ThemeManager.secondColor);
        ThemeManager.textColorList = ColorStateList.valueOf(ThemeManager.contrastColor);

        // Text color follows isDark, while highlight and surface come from fixed literal pairs and
        // ignore themeMap.
        if (ThemeManager.isDark) {
            ThemeManager.textColor = Color.WHITE;
            ThemeManager.highlightColor = 0xffeb474e;
            ThemeManager.surfaceColor = 0xff19ee4e;
        } else {
            ThemeManager.textColor = Color.BLACK;
            ThemeManager.highlightColor = 0xffa43100;
            ThemeManager.surfaceColor = 0xff06661e;
        }
    }

    public static void openThemeEditor(Activity activ) {
        activ.startActivity(new Intent(activ, acti_thimi_edi.class));
    }

    /**
     * Removes every pref whose key starts with startWith. An empty startWith matches every key and
     * clears all default prefs.
     */
    public static void clearPrefs(String startWith) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(Config.appContext);
        Map<String, ?> map = prefs.getAll();
        int len = map.size();

        if (len == 0) {
            return;
        }

        for (Map.Entry<String, ?> entry : map.entrySet()) {
            String key = entry.getKey();

            if (!key.startsWith(startWith)) {
                continue;
            }

            PrefsUtil.removeKey(key);
        }

        PrefsUtil.commitChanges();
    }

    /**
     * Reads [0] orientation, [1] corner radius, [2] stroke size and [3] stroke color, so the array
     * needs at least four entries. Every entry from index 4 to the end is a candidate gradient
     * stop.
     */
    public static GradientDrawable createGradient(int[] gradeInfo) {
        int orientation = gradeInfo[0]; // ori
        int cornerRadius = gradeInfo[1]; // cr
        int strokeSize = gradeInfo[2]; // size
        int strokeColor = gradeInfo[3]; // color

        GradientDrawable.Orientation gra_orientation = GradientDrawable.Orientation.TOP_BOTTOM;
        // The orientation codes are: 1 LEFT_RIGHT, 2 TL_BR, 4 TR_BL, 10 radial (see below), and
        // any other value, including 3, TOP_BOTTOM.
        gra_orientation = orientation == 1 ? GradientDrawable.Orientation.LEFT_RIGHT : gra_orientation;
        gra_orientation = orientation == 2 ? GradientDrawable.Orientation.TL_BR : gra_orientation;
        gra_orientation = orientation == 3 ? GradientDrawable.Orientation.TOP_BOTTOM : gra_orientation;
        gra_orientation = orientation == 4 ? GradientDrawable.Orientation.TR_BL : gra_orientation;

        int[] cleanedColors;
        List<Integer> colorList = new ArrayList<>();
        int number = -1;
        // number tracks the array index so that the four header fields are skipped.
        for (int c : gradeInfo) {
            number++;
            if (number < 4) {
                continue;
            }
            // Stops whose RGB bits are all zero are dropped whatever their alpha, so 0 and
            // 0x80000000 are both left out.
            if ((c & 16777215) > 0) {
                // near-black colors keep only their alpha
                if (((c >> 16) & 0xff) < 0x10 && ((c >> 8) & 0xff) < 0x10 && ((c >> 0) & 0xff) < 0x10) {
                    // << binds tighter than &, so the mask is 0xff000000. For example, 0xcc0a0b0c
                    // has all channels below 0x10 and becomes 0xcc000000.
                    int val = (c & 0xff << 24);
                    colorList.add(val);
                } else {
                    colorList.add(c);
                }
            }
        }
        
        cleanedColors = ArrayUtils.toIntArray(colorList);
        
        // With zero or one usable stop, a fixed two-stop pair is used, so the drawable still gets
        // a fill.
        if (cleanedColors.length < 2) {
            cleanedColors = new int[]{0xff555555, 0xff555555};
        }

        GradientDrawable grad = new GradientDrawable(gra_orientation, cleanedColors);
        // -1 selects defaultCornerRadius, a positive value is used as dp, and 0 or other negatives
        // leave square corners. For example, 8 at density 2.5 gives 8 * 2.5 + 0.5 = 20.5 px.
        if (cornerRadius == -1) {
            grad.setCornerRadius(ThemeManager.defaultCornerRadius * ThemeManager.density + 0.5f);
        }
        if (cornerRadius > 0) {
            grad.setCornerRadius(cornerRadius * ThemeManager.density + 0.5f);
        }
        // The width is truncated to whole pixels; for example, 2 dp at density 1.5 gives 3 px. The
        // stroke color is not filtered like the stops.
        if (strokeSize != 0) {
            grad.setStroke((int) (strokeSize * ThemeManager.density), strokeColor);
        }
        // Code 10 switches to a radial gradient with a fixed 200 dp radius.
        if (orientation == 10) {
            grad.setGradientType(GradientDrawable.RADIAL_GRADIENT /* radial */);
            grad.setGradientRadius(200 * ThemeManager.density);
        }

        return grad;
    }
    
    // custom styling

    public static void tintImage(ImageView view, int color) {
        // SRC_IN replaces every pixel's color with color while keeping that pixel's alpha.
        view.setColorFilter(color, PorterDuff.Mode.SRC_IN);
    }

    /**
     * Shades the image vertically from iconColor to iconColor brightened by -50.
     */
    public static void shadeImage(ImageView view) {
        int start = iconColor;
        int end = ColorUtils.brighten(start, -50);
        applyGradientOverlay(view, start, end);
    }

    /**
     * Needs a non-null drawable with a positive intrinsic width and height, since
     * Bitmap.createBitmap throws IllegalArgumentException for zero or negative sizes. SRC_IN
     * paints the top-to-bottom gradient only where the rendered image has alpha. The result
     * replaces the view's drawable.
     */
    public static void applyGradientOverlay(ImageView imageView, int colorStart, int colorEnd) {
        Drawable drawable = imageView.getDrawable();

        // Create a bitmap the size of the drawable
        Bitmap originalBitmap = Bitmap.createBitmap(
                drawable.getIntrinsicWidth(),
                drawable.getIntrinsicHeight(),
                Bitmap.Config.ARGB_8888);

        // Get original bitmap dimensions
        int bitmapWidth = originalBitmap.getWidth();
        int bitmapHeight = originalBitmap.getHeight();

        // Draw the drawable onto the bitmap
        Canvas canvas = new Canvas(originalBitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);

        // Draw the original bitmap onto the canvas
        canvas.drawBitmap(originalBitmap, 0, 0, null);

        // Create a linear gradient from start to end color
        Paint paint = new Paint();
        paint.setShader(new LinearGradient(0, 0, 0, bitmapHeight, colorStart, colorEnd, Shader.TileMode.CLAMP));
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

        // Fill the canvas with the gradient
        canvas.drawRect(0, 0, bitmapWidth, bitmapHeight, paint);

        // Set the overlayed bitmap as the image of the ImageView
        imageView.setImageDrawable(new BitmapDrawable(Config.appContext.getResources(), originalBitmap));
    }

    /**
     * For example, id "2" gives themex_2__. Because "themex_" does not start with "theme_",
     * snapshot keys never match the theme_ scans.
     */
    public static String getThemePrefix() {
        return "themex_" + ThemeManager.themeId + "__";
    }

    /**
     * Writes the exported rows to theme_files/file_<id>.txt in app cache, then snapshots the live
     * theme_ prefs under this theme's prefix so that applyTheme can restore them.
     */
    public static void saveTheme() {
        String contents = ThemeManager.exportTheme();
        StorageUtils.writeTextFile(StorageUtils.resolveFile("app_cache:", "theme_files", "file_" + ThemeManager.themeId + ".txt"), contents);

        // also save to prefs
        ThemeManager.copyPrefs("theme_", ThemeManager.getThemePrefix());
    }

    /**
     * Sets every Integer theme_ pref whose key contains "color" or "grad_co" (co1 to co6) to one
     * color. The gradient header parts and non-Integer values stay as they are. themeMap is not
     * updated here.
     */
    public static void recolorAll(int color) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(Config.appContext);
        Map<String, ?> map = prefs.getAll();
        int len = map.size();
        if (len == 0) {
            return;
        }

        for (Map.Entry<String, ?> entry : map.entrySet()) {
            String key = entry.getKey();
            Object value = entry.getValue();

            if (key.startsWith("theme_") && key.contains("color")) {
                if (value instanceof Integer) {
                    PrefsUtil.putInt(key, color);
                }
            }

            if (key.startsWith("theme_") && key.contains("grad_co")) {
                if (value instanceof Integer) {
                    PrefsUtil.putInt(key, color);
                }
            }
        }

        PrefsUtil.commitChanges();
    }

    /**
     * 5 dp of elevation, converted with ViewUtils.density rather than this class's density.
     */
    public static void setCardElevation(ViewGroup view) {
        view.setElevation(5 * ViewUtils.density);
    }

    /**
     * The asset first fills themeMap. Once Config.Flags.isReady is set, the prefs are seeded from
     * the asset if needed, the theme's snapshot is copied over the theme_ keys, and themeMap is
     * rebuilt from those prefs, so saved edits win over the asset. The activity style is chosen
     * last.
     */
    public static void applyTheme(Activity activ, String defaultId, boolean fresh) {
        // apply app theme color
        int themeId = PrefsUtil.getInt("pref__theme", -1);
        // -1 means no theme was stored yet. The default id is parsed, falling back to 1, and
        // persisted.
        if (themeId == -1) {
            themeId = ValueParser.parseInt(defaultId, 1);
            PrefsUtil.putInt("pref__theme", themeId);
            PrefsUtil.commitChanges();
        }
        ThemeManager.themeId = String.valueOf(themeId);

        // create themeMap
        ThemeManager.loadThemeFile();

        // When not ready, themeMap comes only from the asset file and prefs are left untouched.
        if (Config.Flags.isReady) {
            // A missing theme_dark_is pref is taken to mean the asset was never imported, so its
            // rows are written into theme_ prefs first.
            if (!PrefsUtil.hasKey("theme_dark_is")) {
                ThemeManager.loadThemeFromFile();
            }

            // import to prefs
            ThemeManager.copyPrefs(ThemeManager.getThemePrefix(), "theme_");

            // create themeMap from prefs
            ThemeManager.loadThemeFromPrefs();

            // reset
            boolean doReset = PrefsUtil.getBool("reset_theme_do", false);
            // Reset reloads the asset into the map and over the theme_ prefs, then deletes the
            // snapshot so that the next copy-back cannot restore old edits. theme_ keys that the
            // asset lacks are not removed.
            if (doReset) {
                ThemeManager.loadThemeFile();
                ThemeManager.loadThemeFromFile();
                ThemeManager.clearPrefs(ThemeManager.getThemePrefix());
                PrefsUtil.putBool("reset_theme_do", false);
                AppUi.showToast(activ, "Reset theme");
            }

            // Flushes the writes queued by copyPrefs, the reset branch and the default-id store.
            PrefsUtil.applyChanges();
        }

        // isDark now reflects the loaded theme. setTheme only affects views inflated after this
        // call.
        activ.setTheme(ThemeManager.isDark ? R.style.themeDark : R.style.themeLight);
    }

    /**
     * Changes the id and merges that asset into themeMap. pref__theme and the theme_ prefs are
     * untouched, so the next applyTheme uses the stored id again.
     */
    public static void setThemeId(String themeId) {
        ThemeManager.themeId = themeId;

        // create themeMap
        ThemeManager.loadThemeFile();
    }

    /**
     * Builds a repeating tile of drawableId scaled to width dp. It is tinted with color's RGB and
     * faded by color's alpha.
     */
    public static Drawable createTintedTile(int drawableId, int color, int width) {
        // tile (drawable)
        Drawable tileDrawable = DrawableUtil.getDrawable(drawableId);

        // tile scaled to the given width, keeping its aspect ratio
        Drawable[] layersTile = new Drawable[1];
        // The anonymous wrapper reports the scaled size to the tiler while drawing the original
        // drawable at whatever bounds it is given.
        layersTile[0] = new ColorDrawable() {

            final Drawable inner = tileDrawable;
            final float intrinsicWidth = tileDrawable.getIntrinsicWidth();
            final float intrinsicHeight = tileDrawable.getIntrinsicHeight();
            // Height over width of the source tile, kept so that scaling preserves the aspect.
            final float ratio = intrinsicHeight / intrinsicWidth;

            @Override
            public void draw(Canvas canvas) {
                inner.draw(canvas);
            }

            @Override
            public int getIntrinsicHeight() {
                // For example, a 32x64 tile with width 20 at density 2 reports 40 x 80 px.
                return (int) (width * ratio * ThemeManager.density);
            }

            @Override
            public int getIntrinsicWidth() {
                return (int) (width * ThemeManager.density);
            }

            @Override
            public void setBounds(int left, int top, int right, int bottom) {
                super.setBounds(left, top, right, bottom);
                // Forwarding the bounds makes the inner drawable fill exactly the area the wrapper
                // was given.
                inner.setBounds(left, top, right, bottom);
            }
        };
        LayerDrawable maskedTile = new LayerDrawable(layersTile);
        // TiledDrawable is given the layer with Shader.TileMode.REPEAT.
        Drawable tileRes = new TiledDrawable(maskedTile, Shader.TileMode.REPEAT);
        // The tile's alpha comes from color; for example, 0x80ffffff gives 128, and alpha 0 hides
        // the tile.
        int tileAlpha = Color.alpha(color);
        PorterDuffColorFilter colorFilterRes = new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN);
        // skip color filter if color is set to 1
        if ((color & 16777215) != 1) {
            tileRes.setColorFilter(colorFilterRes);
        }
        tileRes.setAlpha(tileAlpha);
        return tileRes;
    }

    /**
     * Looks up the drawable id from its resource name and builds the tinted tile.
     */
    public static Drawable createTile(String tileName, int color, int size) {
        return ThemeManager.createTintedTile(DrawableUtil.getDrawableId(tileName), color, size);
    }

    /**
     * app__text_size is a percentage, so 120 gives a font scale of 1.2. The method always returns
     * true.
     */
    public static boolean applyTextSize(Activity activ) {
        int boost = PrefsUtil.getInt("app__text_size", 100);
        ViewUtils.setFontScale(activ, boost / 100.0f);
        return true;
    }

    /**
     * Each getter of this kind builds a fresh drawable from the gradient array stored under its
     * key.
     */
    public static GradientDrawable getBg2Gradient() {
        return ThemeManager.createGradient(ThemeManager.themeMap.getIntArray("bg2_grad"));
    }

    public static GradientDrawable getActionBarGradient() {
        return ThemeManager.createGradient(ThemeManager.themeMap.getIntArray("actionbar_grad"));
    }

    /**
     * The bg_grad gradient sits under a tile named "tile_" + bg_tile_name, colored and sized from
     * the theme.
     */
    public static Drawable getTiledBackground() {
        return ThemeManager.createTiledLayer(ThemeManager.themeMap.getIntArray("bg_grad"), "tile_" + ThemeManager.themeMap.getString("bg_tile_name"), ThemeManager.themeMap.getInt("bg_tile_color"), ThemeManager.themeMap.getInt("bg_tile_size"));
    }

    public static void setBg2Background(View target) {
        target.setBackground(ThemeManager.getBg2Gradient());
    }

    /**
     * Same layering as getTiledBackground, but the gradient gets a fixed faint 5 dp stroke.
     */
    public static Drawable getTiledBackgroundFaded() {
        return ThemeManager.createFadedTiledLayer(ThemeManager.themeMap.getIntArray("bg_grad"), "tile_" + ThemeManager.themeMap.getString("bg_tile_name"), ThemeManager.themeMap.getInt("bg_tile_color"), ThemeManager.themeMap.getInt("bg_tile_size"));
    }

    public static Drawable getBubble1Gradient() {
        return ThemeManager.createGradient(ThemeManager.themeMap.getIntArray("bubble1_grad"));
    }

    public static Drawable getBubble2Gradient() {
        return ThemeManager.createGradient(ThemeManager.themeMap.getIntArray("bubble2_grad"));
    }

    public static GradientDrawable getCardGradient() {
        int[] gradient = ThemeManager.themeMap.getIntArray("card_grad");
        return ThemeManager.createGradient(gradient);
    }

    /**
     * Works on a copy so the theme array is not changed. A positive size replaces the stroke
     * width, while color always replaces the stroke color. With size 0 and a theme stroke of 0, no
     * stroke is drawn at all.
     */
    public static GradientDrawable getCustomCardGradient(int color, int size) {
        int[] gradient = ArrayUtils.copyArray(ThemeManager.themeMap.getIntArray("card_grad"));
        gradient[2] = size > 0 ? size : gradient[2];
        gradient[3] = color;
        return ThemeManager.createGradient(gradient);
    }

    /**
     * Keeps the card's orientation and colors but drops the corner radius and the stroke.
     */
    public static GradientDrawable getPlainCardGradient() {
        int[] gradient = ArrayUtils.copyArray(ThemeManager.themeMap.getIntArray("card_grad"));
        gradient[1] = 0;
        gradient[2] = 0;
        gradient[3] = 0;
        return ThemeManager.createGradient(gradient);
    }

    public static GradientDrawable getDialogGradient() {
        return ThemeManager.createGradient(ThemeManager.themeMap.getIntArray("dialog_grad"));
    }

    public static GradientDrawable getDrawer2Gradient() {
        return ThemeManager.createGradient(ThemeManager.themeMap.getIntArray("drawer2_grad"));
    }

    public static GradientDrawable getDrawer1Gradient() {
        return ThemeManager.createGradient(ThemeManager.themeMap.getIntArray("drawer1_grad"));
    }

    /**
     * Layer 0 is the gradient and layer 1 the tile, so the tile draws on top.
     */
    public static Drawable createTiledLayer(int[] themeName, String tileName, int color, int width) {
        GradientDrawable gradDrawable = ThemeManager.createGradient(themeName);
        Drawable tileDrawable = ThemeManager.createTile(tileName, color, width);

        Drawable[] layers = new Drawable[2];
        layers[0] = gradDrawable;
        layers[1] = tileDrawable;

        LayerDrawable layered = new LayerDrawable(layers);

        return layered;
    }

    public static Drawable createFadedTiledLayer(int[] themeName, String tileName, int color, int width) {
        int[] gradient = ArrayUtils.copyArray(themeName);
        // The copy gets a 5 dp stroke in a translucent fixed color, leaving the theme array
        // intact.
        gradient[2] = 5;
        gradient[3] = 0x33444444;

        GradientDrawable gradDrawable = ThemeManager.createGradient(gradient);
        Drawable tileDrawable = ThemeManager.createTile(tileName, color, width);

        Drawable[] layers = new Drawable[2];
        layers[0] = gradDrawable;
        layers[1] = tileDrawable;

        LayerDrawable layered = new LayerDrawable(layers);

        return layered;
    }

    public static void setBgBackground(View target) {
        target.setBackground(ThemeManager.getBgGradient());
    }

    public static GradientDrawable getBgGradient() {
        int[] gradient = ThemeManager.themeMap.getIntArray("bg_grad");
        return ThemeManager.createGradient(gradient);
    }

    // refresh

    public static void refreshIfNeeded(Activity activ) {
        // Handles at most one pending action per call; a recolor takes precedence, and a recreate
        // request waits for a later call.
        if (!ThemeManager.recreateEnabled) {
            return;
        }
        if (ThemeManager.recolorAllPending) {
            ThemeManager.recolorAllPending = false;
            
            // 0 means no recolor color was stored, so a fully transparent black cannot be
            // requested.
            int recolorColor = PrefsUtil.getInt("recolor_all_do", 0);
            if (recolorColor != 0) {
                ThemeManager.recolorAll(recolorColor);
                // Snapshotting the recolored prefs keeps the next applyTheme copy-back from
                // undoing the recolor.
                ThemeManager.copyPrefs("theme_", ThemeManager.getThemePrefix());
                PrefsUtil.putInt("recolor_all_do", 0);
            }
            // The activity is recreated even when no recolor color was stored.
            activ.recreate();
            return;
        }
        if (ThemeManager.recreatePending) {
            ThemeManager.recreatePending = false;
            // Re-imports the asset into theme_ prefs and then restores the snapshot over it;
            // themeMap itself is not rebuilt here.
            if (Config.Flags.isReady) {
                ThemeManager.loadThemeFromFile();
                ThemeManager.copyPrefs(ThemeManager.getThemePrefix(), "theme_");
            }
            activ.recreate();
        }
    }

    // parse

    public static int[] parseGradient(String value) {
        // Requires at least ten comma fields, or it throws ArrayIndexOutOfBoundsException; extra
        // fields are ignored. Fields 0 to 2 go through parseColor and fields 3 to 9 through
        // parseInt.
        int[] gradient = new int[10];

        String[] components = value.split(",");
        gradient[0] = ValueParser.parseColor(components[0]);
        gradient[1] = ValueParser.parseColor(components[1]);
        gradient[2] = ValueParser.parseColor(components[2]);
        gradient[3] = ValueParser.parseInt(components[3]);
        gradient[4] = ValueParser.parseInt(components[4]);
        gradient[5] = ValueParser.parseInt(components[5]);
        gradient[6] = ValueParser.parseInt(components[6]);
        gradient[7] = ValueParser.parseInt(components[7]);
        gradient[8] = ValueParser.parseInt(components[8]);
        gradient[9] = ValueParser.parseInt(components[9]);

        return gradient;
    }

    // tree

    public static void applyThemeTree(View view) {
        // The cast throws ClassCastException unless view is a ViewGroup. The root itself is not
        // styled; applyThemeToGroupTree styles it.
        ThemeManager.applyThemeRecursive((ViewGroup) view);
    }

    /**
     * Walks depth-first. A child group is styled after its own subtree, and each leaf view is
     * styled by applyThemeToView.
     */
    public static void applyThemeRecursive(ViewGroup parent) {
        int viewCount = parent.getChildCount();
        for (int f = 0; f < viewCount; f++) {
            View view = parent.getChildAt(f);
            if (view instanceof ViewGroup) {
                ThemeManager.applyThemeRecursive((ViewGroup) view);
                ThemeManager.applyThemeToGroup((ViewGroup) view);
            } else {
                if (view != null) {
                    ThemeManager.applyThemeToView(view);
                }
            }
        }
    }

    /**
     * Styles the root group first and then every descendant.
     */
    public static void applyThemeToGroupTree(ViewGroup parent) {
        ThemeManager.applyThemeToGroup(parent);
        ThemeManager.applyThemeRecursive(parent);
    }

    /**
     * A string tag picks a fixed style and returns; otherwise the view is styled by its class.
     * SwitchCompat, Switch and RadioButton are Buttons, FloatingActionButton is an ImageButton,
     * and Button is a TextView, so the type checks must keep this order.
     */
    public static void applyThemeToView(View view) {
        // A null tag or a tag that is not a String falls through to the class-based styling.
        switch (view.getTag() instanceof String ? (String) view.getTag() : "") {
            case "|notheme|":
                return;
            case "|thm_black_icon|":
                // Icon tags cast unconditionally and throw ClassCastException on anything that is
                // not an ImageView.
                ImageView icon = (ImageView) view;
                ThemeManager.tintImage(icon, ThemeManager.textColor);
                return;
            case "|thm_ico|":
                ((ImageView) view).setColorFilter(ThemeManager.iconColor, PorterDuff.Mode.SRC_IN);
                return;
            case "|thm_sec_text|":
                if (view instanceof TextView) {
                    TextView textView = (TextView) view;
                    textView.setTextColor(ThemeManager.secondTextColor);
                }
                return;
            case "|thm_sec_ico|":
                ((ImageView) view).setColorFilter(ThemeManager.secondTextColor, PorterDuff.Mode.SRC_IN);
                return;
            case "|thm_sec2_btn|":
                // The background uses secondColor shifted 10 in hue, while the text keeps the
                // contrast computed from the unshifted color.
                int active2 = ColorUtils.shiftHue(ThemeManager.secondColor, 10);
                ViewCompat.setBackgroundTintList(view, ColorStateList.valueOf(active2));
                if (view instanceof Button) {
                    ((Button) view).setTextColor(ThemeManager.contrastColor);
                }
                return;
            case "|thm_red_btn|":
                // The fixed red is adjusted for dark or light mode first, and the text contrast is
                // computed from the adjusted color.
                int color3 = 0xffff0000;
                color3 = ColorUtils.adjustSaturation(color3, ThemeManager.isDark);
                ViewCompat.setBackgroundTintList(view, ColorStateList.valueOf(color3));
                int text3 = ColorUtils.contrastTextColor(color3);
                if (view instanceof Button) {
                    ((Button) view).setTextColor(text3);
                }
                return;
            case "|thm_green_fab|":
                int color2 = ColorUtils.adjustSaturation(0xff27e257, ThemeManager.isDark);
                ViewCompat.setBackgroundTintList(view, ColorStateList.valueOf(color2));
                ((ImageView) view).setColorFilter(ThemeManager.contrastColor, PorterDuff.Mode.SRC_IN);
                return;
            case "|thm_green_btn|":
                int color = 0xff27e257;
                color = ColorUtils.adjustSaturation(color, ThemeManager.isDark);
                ViewCompat.setBackgroundTintList(view, ColorStateList.valueOf(color));
                int text = ColorUtils.contrastTextColor(color);
                if (view instanceof Button) {
                    ((Button) view).setTextColor(text);
                }
                return;
            case "|thm_green_ico|":
                int color5 = 0xff27e257;
                color5 = ColorUtils.adjustSaturation(color5, ThemeManager.isDark);
                ((ImageView) view).setColorFilter(color5, PorterDuff.Mode.SRC_IN);
                return;
        }


        // default

        // toggle
        if (view instanceof SwitchCompat) {
            // Below API 23 the whole switch background is tinted instead of only the thumb.
            if (apiLevel >= 23) {
                SwitchCompat colorable = (SwitchCompat) view;
                colorable.setThumbTintList(ThemeManager.secondColorList);
                colorable.setThumbTintMode(PorterDuff.Mode.SRC_IN);
            } else {
                ViewUtils.setBackgroundTint(view, ThemeManager.secondColor);
            }
            return;
        }

        // toggle
        if (view instanceof Switch) {
            if (apiLevel >= 23) {
                Switch colorable = (Switch) view;
                colorable.setThumbTintList(ThemeManager.secondColorList);
                colorable.setThumbTintMode(PorterDuff.Mode.SRC_IN);
            } else {
                ViewUtils.setBackgroundTint(view, ThemeManager.secondColor);
            }
            return;
        }

        // radio button
        if (view instanceof RadioButton) {
            // Below API 23 a RadioButton is left unstyled.
            if (apiLevel >= 23) {
                RadioButton colorable = (RadioButton) view;
                colorable.setButtonTintList(ThemeManager.secondColorList);
                colorable.setButtonTintMode(PorterDuff.Mode.SRC_IN);
                colorable.setTextColor(ThemeManager.textColor);
            }
            return;
        }

        // fab
        if (view instanceof FloatingActionButton) {
            // The button body takes iconColor, and its icon takes a contrast color computed from
            // iconColor.
            ViewUtils.setBackgroundTint(view, ThemeManager.iconColor);
            FloatingActionButton colorable = (FloatingActionButton) view;
            int contrast = ColorUtils.contrastTextColor(ThemeManager.iconColor);
            colorable.setColorFilter(contrast, PorterDuff.Mode.SRC_IN);
            return;
        }

        // image button
        if (view instanceof ImageButton) {
            ImageButton imageButton = (ImageButton) view;
            imageButton.setColorFilter(ThemeManager.iconColor, PorterDuff.Mode.SRC_IN);
            return;
        }

        // button
        if (view instanceof Button) {
            Button colorable = (Button) view;
            if (apiLevel >= 23) {
                // A transparent button keeps its background and gets themed text and icons.
                // Otherwise its background takes secondColor and its text and icons take
                // contrastColor.
                if (ViewUtils.isTransparent(view)) {
                    // ok no paint color (because it is transparent)
                    colorable.setCompoundDrawableTintMode(PorterDuff.Mode.SRC_IN);
                    colorable.setCompoundDrawableTintList(ThemeManager.secondColorList);
                    colorable.setTextColor(ThemeManager.textColor);
                } else {
                    // ok paint bg color
                    ViewUtils.tintTextView(colorable, ThemeManager.secondColor);
                    colorable.setTextColor(ThemeManager.contrastColor);
                    colorable.setCompoundDrawableTintMode(PorterDuff.Mode.SRC_IN);
                    colorable.setCompoundDrawableTintList(ThemeManager.textColorList);
                }
            } else {
                // api under 23 = tint icon not available
                if (ViewUtils.isTransparent(view)) {
                    // ok no paint color (because it is transparent)
                    colorable.setTextColor(ThemeManager.textColor);
                } else {
                    // ok paint bg color
                    ViewUtils.tintTextView(colorable, ThemeManager.secondColor);
                    colorable.setTextColor(ThemeManager.contrastColor);
                }
            }
            return;
        }

        // text view
        if (view instanceof TextView) {
            // Below API 23 a plain TextView is left unstyled.
            if (apiLevel >= 23) {
                TextView colorable = (TextView) view;
                colorable.setCompoundDrawableTintMode(PorterDuff.Mode.SRC_IN);
                colorable.setCompoundDrawableTintList(ThemeManager.secondColorList);
                colorable.setTextColor(ThemeManager.textColor);
            }
            return;
        }

        // seek bar
        if (view instanceof SeekBar) {
            // The progress track and the thumb both take secondColor.
            SeekBar colorable = (SeekBar) view;
            colorable.setProgressTintList(ThemeManager.secondColorList);
            colorable.setProgressTintMode(PorterDuff.Mode.SRC_IN);
            colorable.setThumbTintList(ThemeManager.secondColorList);
            colorable.setThumbTintMode(PorterDuff.Mode.SRC_IN);
            return;
        }
    }

    /**
     * The background tags use break rather than return, so a tagged TextInputLayout still gets the
     * default styling below; only "|notheme|" skips it.
     */
    public static void applyThemeToGroup(ViewGroup view) {
        switch (view.getTag() instanceof String ? (String) view.getTag() : "") {
            case "|notheme|":
                return;
            case "|thm_bg|":
                ThemeManager.setBgBackground(view);
                break;
            case "|thm_bg2|":
                ThemeManager.setBg2Background(view);
                break;
            case "|thm_bubble1|":
                view.setBackground(ThemeManager.getBubble1Gradient());
                break;
            case "|thm_bubble2|":
                view.setBackground(ThemeManager.getBubble2Gradient());
                break;
            case "|thm_card|":
                view.setBackground(ThemeManager.getCardGradient());
                ThemeManager.setCardElevation(view);
                break;
            case "|thm_card_p|":
                view.setBackground(ThemeManager.getPlainCardGradient());
                break;
        }


        // default

        if (view instanceof TextInputLayout) {
            // Tints the hint and the edit field's background with secondColor from API 23 up. The
            // layout must already contain its EditText, since getEditText is dereferenced
            // directly.
            if (apiLevel >= 23) {
                TextInputLayout colorable = (TextInputLayout) view;
                colorable.setHintTextColor(ThemeManager.secondColorList);
                colorable.getEditText().setBackgroundTintList(ThemeManager.secondColorList);
                colorable.getEditText().setBackgroundTintMode(PorterDuff.Mode.SRC_IN);
            }
            return;
        }

    }

    /**
     * Imports the current theme's asset into theme_ prefs through importTheme. Unlike
     * loadThemeFile, it leaves themeMap and the color fields untouched.
     */
    public static void loadThemeFromFile() {
        String text = AssetUtils.readAsset("themes/file_" + ThemeManager.themeId + ".txt");

        if (text.isEmpty()) {
            return;
        }

        importTheme(text);
    }
}
