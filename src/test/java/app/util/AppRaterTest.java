/*
 * Robolectric tests for AppRater: the launch bookkeeping it keeps in its shared preferences, the
 * conditions under which maybeShowRatePrompt opens the rate dialog, what each dialog button does,
 * and the share intent. Every check reads AppRater.prefs directly. Dialogs are driven by clicking
 * their buttons through tap. The first test expects one launch to be counted already when it
 * starts.
 */
package app.util;

import static com.jaldalia.cronome.Screens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;

import com.jaldalia.cronome.R;
import com.jaldalia.cronome.acti_beta.acti_beta;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import app.config.Config;

@RunWith(RobolectricTestRunner.class)
public class AppRaterTest {

    /**
     * Clicks the view with the given id inside the dialog and returns that same dialog, so a
     * caller can assert isShowing in one expression.
     */
    static Dialog tap(Dialog dialog, int button) {
        dialog.findViewById(button).performClick();
        return dialog;
    }

    @Test
    public void launchesAreCountedFromTheFirstOne() {
        long first = AppRater.prefs.getLong(AppRater.Keys.firstLaunchDateKey, 0);
        // The count is already 1 on entry, so the first launch is recorded before the test body
        // runs.
        assertEquals(1, AppRater.prefs.getLong(AppRater.Keys.launchCountKey, 0));
        // The prompt is due two days after the first launch: 2 * 24 * 3600 * 1000 = 172,800,000 ms
        // added to the first launch date.
        assertEquals(first + 2 * 24 * 3600 * 1000L, AppRater.prefs.getLong(AppRater.Keys.promptDateKey, 0));
        AppRater.incrementLaunchCount(RuntimeEnvironment.getApplication());
        assertEquals(2, AppRater.prefs.getLong(AppRater.Keys.launchCountKey, 0));
        // Later increments raise the count but leave the first launch date untouched.
        assertEquals(first, AppRater.prefs.getLong(AppRater.Keys.firstLaunchDateKey, 0));
    }

    @Test
    public void thePromptShowsOnlyUnderItsRules() {
        acti_beta activity = launch().get();
        for (int i = 0; i < 10; i++) {
            AppRater.incrementLaunchCount(activity);
        }
        // A prompt date of 0 is long past, so from here on only the other conditions decide
        // whether the dialog opens.
        AppRater.prefs.edit().putLong(AppRater.Keys.promptDateKey, 0).commit();
        AppRater.maybeShowRatePrompt(activity);
        // Eleven launches and a past date are not enough while Config.Flags.isPaused is false.
        assertNull(ShadowDialog.getLatestDialog());
        Config.Flags.isPaused = true;
        AppRater.maybeShowRatePrompt(activity);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        // After "never", the next call opens nothing new, so the latest dialog is still the
        // dismissed one. The flag is reset before the assertion so it is restored even if that
        // assertion fails.
        tap(ShadowDialog.getLatestDialog(), R.id.neverButton);
        AppRater.maybeShowRatePrompt(activity);
        Config.Flags.isPaused = false;
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void theRateDialogsButtonsRateLaterNeverAndShare() {
        acti_beta activity = launch().get();
        AppRater.showRateDialog(activity);
        assertFalse(tap(ShadowDialog.getLatestDialog(), R.id.laterButton).isShowing());
        // "Later" closes the dialog without setting the never-again flag, so the prompt can come
        // back.
        assertFalse(AppRater.prefs.getBoolean(AppRater.Keys.dontShowAgainKey, false));

        AppRater.showRateDialog(activity);
        assertFalse(tap(ShadowDialog.getLatestDialog(), R.id.rateButton).isShowing());
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // "Rate" opens an ACTION_VIEW intent whose data ends with the package name, and it also
        // sets the never-again flag.
        assertTrue(store.getDataString().endsWith("com.jaldalia.cronome"));
        assertTrue(AppRater.prefs.getBoolean(AppRater.Keys.dontShowAgainKey, false));

        // Clearing prefs resets the flag, so the next check shows that "never" sets it without
        // help from the "rate" press.
        AppRater.prefs.edit().clear().commit();
        AppRater.showRateDialog(activity);
        tap(ShadowDialog.getLatestDialog(), R.id.neverButton);
        assertTrue(AppRater.prefs.getBoolean(AppRater.Keys.dontShowAgainKey, false));

        AppRater.shareApp(activity);
        // shareApp starts an intent that carries the ACTION_SEND intent in EXTRA_INTENT; its text
        // holds the package name on a line of its own.
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("\ncom.jaldalia.cronome\n"));
    }
}
