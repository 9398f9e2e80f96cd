/*
 * Tests the settings screen fg_settings, reached from the main menu. It covers its EventDispatcher
 * registration, saving and loading timer backups through the system document picker, and the
 * consent entry. pick answers the request the activity started, with a cache-directory file or
 * with nothing, and answer presses a button of the latest confirmation dialog. Results are checked
 * in the database and in the list once back returns to it.
 */
package com.jaldalia.cronome;

import static com.jaldalia.cronome.Screens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import androidx.appcompat.app.AlertDialog;

import com.jaldalia.cronome.acti_beta.acti_beta;
import com.jaldalia.cronome.frag.fg_chrono.fg_chrono;
import com.jaldalia.cronome.frag.fg_settings.fg_settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import app.config.Config;
import app.util.DateUtils;
import app.util.EventDispatcher;
import app.util.ThemeManager;
import core.TimerRegistry;
import helpers.BackupHelper;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    static fg_settings openSettings(acti_beta activity) {
        // Clicks the menu entry through the activity's shadow and idles so the navigation to
        // settings has completed.
        shadowOf(activity).clickMenuItem(R.id.menu_settings);
        idle();
        return shown(activity);
    }

    /** Taps the entry; the picker it opens returns the file, or no file when uri is null. */
    static ShadowActivity.IntentForResult pick(acti_beta activity, String entry, int resultCode, Uri uri) {
        fg_settings settings = shown(activity);
        settings.findPreference(entry).performClick();
        // Takes the request the entry started and hands a result back to the activity;
        // RESULT_CANCELED with no data is the user backing out.
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).receiveResult(picker.intent, resultCode, uri == null ? null : new Intent().setData(uri));
        idle();
        return picker;
    }

    /**
     * A file URI in the app's cache directory; the same name gives the same file, so a save and a
     * load in one test share it.
     */
    static Uri file(String name) {
        return Uri.fromFile(new File(RuntimeEnvironment.getApplication().getCacheDir(), name));
    }

    /**
     * Presses a button of the newest dialog and idles so its handler has run.
     */
    static void answer(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        idle();
    }

    @Test
    public void theMenuOpensTheSettingsAndBackReturnsToTheList() {
        acti_beta activity = launch().get();
        fg_settings settings = openSettings(activity);
        // Settings is registered with EventDispatcher while shown and unregistered once back
        // leaves it.
        assertTrue(EventDispatcher.isRegistered(settings));
        activity.getOnBackPressedDispatcher().onBackPressed();
        idle();
        assertTrue(shown(activity) instanceof fg_chrono);
        assertFalse(EventDispatcher.isRegistered(settings));
    }

    @Test
    public void saveWritesTheTimersToThePickedFile() {
        TimerRegistry.insert("a", "count_up", "Kept", "", "wgt_aaa", "clock", DateUtils.nowMillis(), 3);
        acti_beta activity = launch().get();
        openSettings(activity);
        ShadowActivity.IntentForResult picker = pick(activity, "save_game__clicker", Activity.RESULT_OK, file("backup"));
        assertEquals(Intent.ACTION_CREATE_DOCUMENT, picker.intent.getAction());
        // The save entry asks for a new document with request code 22, and the picked file must
        // not be empty afterwards.
        assertEquals(22, picker.requestCode);
        assertTrue(new File(file("backup").getPath()).length() > 0);

        // Round trip: after the timer is deleted, loading the file brings back its title.
        TimerRegistry.delete("a");
        BackupHelper.loadFromUri(activity, file("backup"));
        assertEquals("Kept", savedTimer("a").getString("title"));
    }

    @Test
    public void loadAsksFirstAndPutsTheBackupsTimersInPlace() {
        TimerRegistry.insert("a", "count_up", "Kept", "", "wgt_aaa", "clock", DateUtils.nowMillis(), 3);
        acti_beta activity = launch().get();
        // The backup holds only "a"; "b" is added afterwards, so a load that replaces the timers
        // removes it.
        BackupHelper.saveToUri(activity, file("backup"));
        TimerRegistry.delete("a");
        TimerRegistry.insert("b", "count_up", "Other", "", "wgt_aaa", "clock", DateUtils.nowMillis(), 4);
        openSettings(activity);

        // A cancelled pick shows no dialog and leaves recreateEnabled true.
        ShadowActivity.IntentForResult picker = pick(activity, "load_game__clicker", Activity.RESULT_CANCELED, null);
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, picker.intent.getAction());
        assertNull(ShadowDialog.getLatestDialog());
        assertTrue(ThemeManager.recreateEnabled);
        // With a file picked, recreateEnabled is false while the confirmation waits. The negative
        // button turns it back on and keeps "b".
        pick(activity, "load_game__clicker", Activity.RESULT_OK, file("backup"));
        assertFalse(ThemeManager.recreateEnabled);
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(ThemeManager.recreateEnabled);
        assertEquals("Other", savedTimer("b").getString("title"));

        // The positive button replaces the timers: "b" is gone, and the list shows "a" alone at
        // index 0.
        pick(activity, "load_game__clicker", Activity.RESULT_OK, file("backup"));
        answer(DialogInterface.BUTTON_POSITIVE);
        assertTrue(savedTimer("b").isEmpty());
        activity.getOnBackPressedDispatcher().onBackPressed();
        idle();
        fg_chrono list = shown(activity);
        assertEquals(1, list.timers.size());
        assertEquals(0, list.indexOfTimer("a"));
    }

    @Test
    public void thePrivacyEntryShowsOnlyWhenConsentMatters() {
        acti_beta activity = launch().get();
        // The entry is absent while Config.AppInfo.isShown is false, as TestApp sets it for each
        // test.
        assertNull(openSettings(activity).findPreference("com show_gdpr_consent"));
        activity.getOnBackPressedDispatcher().onBackPressed();
        // Set before settings opens again, so the new settings fragment includes the entry.
        Config.AppInfo.isShown = true;
        assertNotNull(openSettings(activity).findPreference("com show_gdpr_consent"));
    }
}
