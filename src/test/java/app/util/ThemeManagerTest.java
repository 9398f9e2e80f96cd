/*
 * Tests ThemeManager: loading the bundled theme file, exporting and importing theme text, copying,
 * clearing and recolouring prefixed prefs, building gradients and tiled drawables, and applying
 * theme colours to views. Theme values live in prefs under the "theme_" prefix, so the import,
 * export and pref helpers all work on the same keys.
 */
package app.util;

import static org.junit.Assert.*;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jaldalia.cronome.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
public class ThemeManagerTest {

    /**
     * Read once from the asset when the class loads; reused by the import tests.
     */
    static final String FILE = AssetUtils.readAsset("themes/file_1.txt");

    @Test
    public void theFileLoadsIntoTheMapAndImportExportImportKeepsIt() {
        ThemeManager.loadThemeFile();
        assertEquals(0xFF1E88E5, ThemeManager.secondColor);
        assertEquals(Color.BLACK, ThemeManager.textColor);
        // card_grad is stored as an array of ten ints: settings first, then colours.
        assertArrayEquals(new int[]{0, -1, 1, 0xFF90CAF9, 0xFFFFFFFF, 0xFFF1F8FF, 0, 0, 0, 0}, ThemeManager.themeMap.getIntArray("card_grad"));

        ThemeManager.importTheme(FILE);
        String exported = ThemeManager.exportTheme();
        // Export writes one "key|Type|value" line per entry, with colours as #AARRGGBB and
        // gradients as comma-separated values.
        assertTrue(exported.contains("card_grad|Grd|0,-1,1,#FF90CAF9,#FFFFFFFF,#FFF1F8FF,#00000000"));
        assertTrue(exported.contains("icon_color|Int|#FF1565C0\n"));
        assertTrue(exported.contains("bg_tile_size|Int|16\n"));
        ThemeManager.clearPrefs("theme_");
        // Clearing the "theme_" prefix leaves nothing to export.
        assertEquals("", ThemeManager.exportTheme().trim());
        ThemeManager.importTheme(exported);
        // Importing the exported text gives back exactly the same text, so export and import
        // round-trip.
        assertEquals(exported, ThemeManager.exportTheme());
    }

    @Test
    public void prefsAreCopiedUnderAnotherPrefixClearedAndRecolored() {
        ThemeManager.importTheme(FILE);
        // Each "theme_" key is copied under the new prefix with the same suffix: theme_icon_color
        // becomes themex_1__icon_color.
        ThemeManager.copyPrefs("theme_", "themex_1__");
        assertEquals(0xFF1565C0, PrefsUtil.getInt("themex_1__icon_color", 0));
        assertEquals("dots", PrefsUtil.getString("themex_1__bg_tile_name", ""));
        // recolorAll turns second_color and bg_grad_co2 red, but leaves card_grad_ss and
        // card_grad_sc with their loaded values.
        ThemeManager.recolorAll(Color.RED);
        assertEquals(Color.RED, PrefsUtil.getInt("theme_second_color", 0));
        assertEquals(Color.RED, PrefsUtil.getInt("theme_bg_grad_co2", 0));
        assertEquals(1, PrefsUtil.getInt("theme_card_grad_ss", -5));
        assertEquals(0xFF90CAF9, PrefsUtil.getInt("theme_card_grad_sc", 0));
        // Clearing one prefix removes only its keys; the "theme_" entries remain.
        ThemeManager.clearPrefs("themex_1__");
        assertFalse(PrefsUtil.hasKey("themex_1__icon_color"));
        assertTrue(PrefsUtil.hasKey("theme_icon_color"));
    }

    @Test
    public void gradientsFollowTheirRules() {
        // For this array the gradient runs left to right, its colours are 0xFF112233 and opaque
        // black, and its corner radius is 10 × density + 0.5.
        GradientDrawable plain = ThemeManager.createGradient(new int[]{1, -1, 0, 0, 0xFF112233, 0x00000000, 0xFF0A0B0C, 0, 0, 0});
        assertEquals(GradientDrawable.Orientation.LEFT_RIGHT, plain.getOrientation());
        assertArrayEquals(new int[]{0xFF112233, 0xFF000000}, plain.getColors());
        assertEquals(10 * ThemeManager.density + 0.5f, plain.getCornerRadius(), 0.01f);

        // Here both colours come out as 0xFF555555, the gradient type is radial, and the corner
        // radius is 0.
        GradientDrawable single = ThemeManager.createGradient(new int[]{10, 0, 2, Color.RED, 0xFF445566, 0, 0, 0, 0, 0});
        assertArrayEquals(new int[]{0xFF555555, 0xFF555555}, single.getColors());
        assertEquals(GradientDrawable.RADIAL_GRADIENT, single.getGradientType());
        assertEquals(0f, single.getCornerRadius(), 0.01f);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aTileRepeatsOverItsBoundsWithItsAlphaAndTint() {
        Drawable tile = ThemeManager.createTile("tile_dots", 0x80FF0000, 8);
        tile.setBounds(0, 0, 64, 64);
        Bitmap bitmap = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        tile.draw(new Canvas(bitmap));
        // The tile's side in pixels is 8 dp times density, truncated.
        int size = (int) (8 * ThemeManager.density);
        int dot = bitmap.getPixel(size / 2, size / 2);
        // The pixel at the centre of the first tile matches the one a tile to the right and two
        // tiles down, showing that the tile repeats.
        assertEquals(dot, bitmap.getPixel(size + size / 2, 2 * size + size / 2));
        assertEquals(0xFF, Color.red(dot));
        // the tint's alpha and the tile's alpha (both 0x80) apply together
        assertEquals(0x40, Color.alpha(dot), 2);
        // The top-left corner, outside the dot, stays fully transparent.
        assertEquals(0, Color.alpha(bitmap.getPixel(0, 0)));
    }

    @Test
    public void viewsTakeTheColoursTheirTagsOrTypesName() {
        ThemeManager.loadThemeFile();
        android.content.Context context = RuntimeEnvironment.getApplication();
        TextView second = new TextView(context);
        // Tags are matched between pipes: "|thm_sec_text|" takes the secondary text colour,
        // "|notheme|" is left alone, and "|thm_ico|" gets an SRC_IN colour filter.
        second.setTag("|thm_sec_text|");
        TextView untouched = new TextView(context);
        untouched.setTag("|notheme|");
        untouched.setTextColor(Color.GREEN);
        ImageView icon = new ImageView(context);
        icon.setTag("|thm_ico|");
        TextView plain = new TextView(context);
        for (View view : new View[]{second, untouched, icon, plain}) {
            ThemeManager.applyThemeToView(view);
        }
        assertEquals(0xFF546E7A, second.getCurrentTextColor());
        assertEquals(Color.GREEN, untouched.getCurrentTextColor());
        assertEquals(new PorterDuffColorFilter(0xFF1565C0, PorterDuff.Mode.SRC_IN), icon.getColorFilter());
        // An untagged TextView gets the theme's text colour, black in this file.
        assertEquals(Color.BLACK, plain.getCurrentTextColor());
    }
}
