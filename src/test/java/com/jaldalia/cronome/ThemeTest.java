/*
 * Tests the app's theming. It checks which theme and colours acti_beta draws with, the theme
 * editor acti_thimi_edi opened from the main menu, and how an edited colour reaches prefs,
 * ThemeManager and the main screen. It also covers recolor-all and reset, text size, and the
 * editor's kept scroll position. openEditor builds the editor from the intent the menu started,
 * setColor types a colour into an entry's dialog, and leave destroys the editor before resuming
 * the main screen.
 */
package com.jaldalia.cronome;

import static com.jaldalia.cronome.Screens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.view.View;
import android.widget.EditText;

import androidx.preference.Preference;
import androidx.recyclerview.widget.RecyclerView;

import com.jaldalia.cronome.acti_beta.acti_beta;
import com.jaldalia.wiz.acti.acti_thimi_edi;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import app.util.Database;
import app.util.PrefsUtil;
import app.util.ThemeManager;

@RunWith(RobolectricTestRunner.class)
public class ThemeTest {

    /**
     * The opaque green, as ARGB, that the editor tests set.
     */
    static final int GREEN = 0xFF00C853;

    static int themeOf(acti_beta activity) {
        // getThemeResId is not public, so it is called by reflection.
        return ReflectionHelpers.callInstanceMethod(activity, "getThemeResId");
    }

    static ColorStateList addButtonTint(acti_beta activity) {
        // The add button's background tint, which follows the icon colour.
        return activity.findViewById(R.id.new_ev_fab).getBackgroundTintList();
    }

    /** The theme editor as the main screen's menu opens it. */
    static ActivityController<acti_thimi_edi> openEditor(acti_beta activity) {
        shadowOf(activity).clickMenuItem(R.id.menu_theme);
        // Robolectric records a started activity without launching it, so the editor is built from
        // that intent, carrying whatever extras the menu set.
        Intent started = shadowOf(activity).getNextStartedActivity();
        ActivityController<acti_thimi_edi> editor = Robolectric.buildActivity(acti_thimi_edi.class, started).setup();
        idle();
        return editor;
    }

    static Preference entry(acti_thimi_edi editor, String key) {
        // The editor's first fragment is its PrefsFragment, which holds the colour entries.
        acti_thimi_edi.PrefsFragment prefs = (acti_thimi_edi.PrefsFragment) editor.getSupportFragmentManager().getFragments().get(0);
        return prefs.findPreference(key);
    }

    /** Taps the colour entry and types the colour in its dialog. */
    static void setColor(acti_thimi_edi editor, String key, String color) {
        entry(editor, key).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The dialog's text field is found by searching its decor view.
        find(dialog.getWindow().getDecorView(), EditText.class).setText(color);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** Leaves the editor; the main screen comes back. */
    static acti_beta leave(ActivityController<acti_thimi_edi> editor, ActivityController<acti_beta> main) {
        // The editor is destroyed before main resumes, so the main screen sees the saved theme
        // when it returns; the activity returned is the one to check.
        editor.pause().stop().destroy();
        main.resume();
        idle();
        return main.get();
    }

    @Test
    public void theScreensAreDrawnInTheThemeOfTheFile() {
        acti_beta activity = launch().get();
        assertEquals(R.style.themeLight, themeOf(activity));
        // Defaults with no edits: the light theme, the colours shown here and a two-colour
        // gradient behind the root view.
        assertEquals(0xFF1E88E5, ThemeManager.secondColor);
        assertEquals(0xFF1565C0, addButtonTint(activity).getDefaultColor());
        View root = ((android.view.ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        assertArrayEquals(new int[]{0xFFE3F2FD, 0xFFBBDEFB}, ((android.graphics.drawable.GradientDrawable) root.getBackground()).getColors());

        // Committing the dark flag makes the next launch use themeDark with white text.
        PrefsUtil.putBool("theme_dark_is", true);
        PrefsUtil.commitChanges();
        assertEquals(R.style.themeDark, themeOf(launch().get()));
        assertEquals(0xFFFFFFFF, ThemeManager.textColor);
    }

    @Test
    public void theEditorListsTheColoursAndKeepsTheOneSetInItsDialog() {
        ActivityController<acti_thimi_edi> editor = openEditor(launch().get());
        for (String key : new String[]{"theme_second_color", "theme_icon_color", "theme_bg_grad_co1", "theme_card_grad_co2", "recolor_all_do"}) {
            assertNotNull(key, entry(editor.get(), key));
        }
        // The summary shows the colour as #AARRGGBB hex.
        assertEquals("#FF1565C0", entry(editor.get(), "theme_icon_color").getSummary());
        setColor(editor.get(), "theme_icon_color", "#FF00C853");
        assertEquals(GREEN, PrefsUtil.getInt("theme_icon_color", 0));
        // Text that is not a colour leaves the stored colour unchanged.
        setColor(editor.get(), "theme_icon_color", "green-ish");
        assertEquals(GREEN, PrefsUtil.getInt("theme_icon_color", 0));
    }

    @Test
    public void leavingTheEditorSavesTheThemeAndTheMainScreenShowsItNowAndAfterARestart() {
        ActivityController<acti_beta> main = launch();
        ActivityController<acti_thimi_edi> editor = openEditor(main.get());
        setColor(editor.get(), "theme_icon_color", "#FF00C853");
        acti_beta recreated = leave(editor, main);
        assertEquals(GREEN, ThemeManager.iconColor);
        assertEquals(GREEN, addButtonTint(recreated).getDefaultColor());

        // Closing the database and calling onCreate again replays a fresh start, with TestApp's
        // resets, so the green must come from stored data.
        Database.closeDatabase();
        RuntimeEnvironment.getApplication().onCreate();
        assertEquals(GREEN, addButtonTint(launch().get()).getDefaultColor());
    }

    @Test
    public void recolorAllGivesEveryColourThatColourAndResetPutsTheFileBack() {
        ActivityController<acti_beta> main = launch();
        ActivityController<acti_thimi_edi> editor = openEditor(main.get());
        // Setting recolor_all_do gives every theme colour the same value, and the entry itself is
        // back to 0 afterwards.
        setColor(editor.get(), "recolor_all_do", "#FF00C853");
        leave(editor, main);
        assertEquals(GREEN, PrefsUtil.getInt("theme_second_color", 0));
        assertEquals(GREEN, PrefsUtil.getInt("theme_card_grad_co1", 0));
        assertEquals(0, PrefsUtil.getInt("recolor_all_do", -1));

        editor = openEditor(main.get());
        entry(editor.get(), "reset_theme_do").performClick();
        leave(editor, main);
        // A new launch after the reset makes ThemeManager read the restored colours.
        launch();
        assertEquals(0xFF1E88E5, ThemeManager.secondColor);
        assertEquals(0xFF1E88E5, PrefsUtil.getInt("theme_second_color", 0));
        assertEquals("Reset theme", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theTextSizeSettingScalesTheNextScreen() {
        acti_beta activity = launch().get();
        shadowOf(activity).clickMenuItem(R.id.menu_settings);
        idle();
        androidx.preference.SeekBarPreference size = ((com.jaldalia.cronome.frag.fg_settings.fg_settings) shown(activity)).findPreference("app__text_size");
        // A value of 150 gives a font scale of 1.5 on the next screen launched, compared within
        // 0.001.
        size.setValue(150);
        assertEquals(1.5f, launch().get().getResources().getConfiguration().fontScale, 0.001f);
    }

    @Test
    public void theEditorReopensWhereItWasLeft() {
        acti_beta main = launch().get();
        ActivityController<acti_thimi_edi> editor = openEditor(main);
        RecyclerView rows = find(editor.get().getWindow().getDecorView(), RecyclerView.class);
        // Scrolling to row 10 makes the first visible adapter position greater than 0, which the
        // reopened editor must restore.
        rows.scrollToPosition(10);
        idle();
        int first = rows.getChildAdapterPosition(rows.getChildAt(0));
        assertTrue(first > 0);
        editor.pause().stop().destroy();

        editor = openEditor(main);
        // Lets a second pass so work the editor posts with a delay has run before the rows are
        // compared.
        Screens.wait(1);
        rows = find(editor.get().getWindow().getDecorView(), RecyclerView.class);
        assertEquals(first, rows.getChildAdapterPosition(rows.getChildAt(0)));
    }
}
