/*
 * Robolectric tests for the AppUi and AppUtils helpers: message, custom and resource dialogs, the
 * banner shown on a volume key, the info and code-entry dialogs, notifications and toasts,
 * shortcuts, the exact-alarm request, widget updates, and the two dialog-fragment wrappers. Most
 * tests launch acti_beta, open a dialog through a helper, and then act on ShadowDialog's latest
 * dialog through latest, message and press.
 */
package app.util;

import static com.jaldalia.cronome.Screens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ShortcutManager;
import android.provider.Settings;
import android.view.Gravity;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.jaldalia.cronome.R;
import com.jaldalia.cronome.acti_beta.acti_beta;
import com.jaldalia.cronome.widget.prov_widget;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import app.config.Config;
import app.data.DbRow;
import app.dialog.CompatDialogFragment;
import app.dialog.DialogWrapperFragment;

@RunWith(RobolectricTestRunner.class)
public class DialogsTest {

    /**
     * The cast assumes the most recent dialog is an androidx AlertDialog; a plain Dialog here
     * would throw ClassCastException.
     */
    static AlertDialog latest() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * Reads the text the dialog shows in the framework's standard message view.
     */
    static String message(Dialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    /**
     * Clicks the dialog's button for the given DialogInterface constant, then calls idle() before
     * the caller's next check.
     */
    static void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        idle();
    }

    @Test
    public void messageCustomAndResourceDialogsShowWhatTheyAreGiven() {
        acti_beta activity = launch().get();
        AppUi.showMessage(activity, "Hello");
        assertEquals("Hello", message(latest()));
        // showMessage centres its message text.
        assertEquals(Gravity.CENTER, ((TextView) latest().findViewById(android.R.id.message)).getGravity());

        List<Integer> pressed = new ArrayList<>();
        // The listener records which button was pressed, so the test can check which constant
        // reached it.
        AppUi.showCustomDialog(activity, "Title", "Sure?", null, "Yes", "No", (dialog, which) -> pressed.add(which));
        assertEquals("Yes", latest().getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        press(latest(), DialogInterface.BUTTON_POSITIVE);
        assertEquals(List.of(DialogInterface.BUTTON_POSITIVE), pressed);

        AppUi.showResDialog(activity, "Delete this timer?", R.string.delete, R.string.cancel, (dialog, which) -> pressed.add(which));
        assertEquals("Delete", latest().getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        assertEquals("Cancel", latest().getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        press(latest(), DialogInterface.BUTTON_NEGATIVE);
        // The count stays at 1: the negative press on the resource dialog does not reach the
        // listener passed to showResDialog.
        assertEquals(1, pressed.size());
    }

    @Test
    public void theBannerCopiesAndClears() {
        acti_beta activity = launch().get();
        // The volume-down key is ignored unless Config.Flags.isActivated is set.
        assertFalse(AppUi.handleKeyDown(activity, KeyEvent.KEYCODE_VOLUME_DOWN));
        Config.Flags.isActivated = true;
        assertTrue(AppUi.handleKeyDown(activity, KeyEvent.KEYCODE_VOLUME_DOWN));
        String banner = AppUi.banner;
        assertEquals(banner, message(latest()));
        // The neutral button copies the banner text to the clipboard.
        press(latest(), DialogInterface.BUTTON_NEUTRAL);
        assertEquals(banner, ClipboardUtils.getClipboardText());
        // After Screens.wait(61), the negative button replaces AppUi.banner and closes the dialog.
        com.jaldalia.cronome.Screens.wait(61);
        press(latest(), DialogInterface.BUTTON_NEGATIVE);
        assertNotEquals(banner, AppUi.banner);
        assertFalse(latest().isShowing());
    }

    @Test
    public void aWrongCodeChangesNoFlagButTheInputStillReachesItsListener() {
        acti_beta activity = launch().get();
        List<DbRow> got = new ArrayList<>();
        // Collects every event the dispatcher delivers, so the code-entry result can be inspected.
        app.data.EventReceiver receiver = got::add;
        EventDispatcher.register(receiver);
        AppUtils.showInfoDialog(activity);
        assertTrue(message(latest()).contains("version:   1.0 - "));
        // The negative button of the info dialog leads to a dialog with an EditText, which becomes
        // the latest dialog.
        press(latest(), DialogInterface.BUTTON_NEGATIVE);
        find(latest().getWindow().getDecorView(), EditText.class).setText("not a code");
        press(latest(), DialogInterface.BUTTON_POSITIVE);
        // Text that is not a valid code leaves all six flags false.
        assertFalse(Config.Flags.isAuthorized || Config.Flags.isActivated || Config.Flags.isPremium
                || Config.Flags.isTrial || Config.Flags.isSearched || Config.Flags.isEnabled);
        // The input is still sent as exactly one event, with user_in true and user_str holding the
        // typed text.
        assertEquals(1, got.size());
        assertEquals(true, got.get(0).get("user_in"));
        assertEquals("not a code", got.get(0).getString("user_str"));
    }

    @Test
    public void notificationsAndToastsShow() {
        Context context = RuntimeEnvironment.getApplication();
        AppUi.showNotification(acti_beta.class, new Intent(context, acti_beta.class), "main", "main-channel", "", "Title", "Text", R.mipmap.ic_notification, 0);
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The posted notification carries its title in the extras key "android.title".
        assertEquals("Title", shadowOf(manager).getAllNotifications().get(0).extras.getString("android.title"));
        AppUi.showToast(context, "Saved");
        assertEquals("Saved", ShadowToast.getTextOfLatestToast());
        assertEquals(Gravity.CENTER, ShadowToast.getLatestToast().getGravity());
    }

    @Test
    public void appUtilsTellTheAppAskForShortcutsOnceAndForExactAlarmsAndUpdateWidgets() {
        acti_beta activity = launch().get();
        assertEquals("Chronometers", AppUtils.getAppLabel());
        assertEquals("1.0", AppUtils.getVersionName());
        assertEquals("com.jaldalia.cronome", AppUtils.getPackageName());

        realClock();
        AppUtils.createShortcutOnce(acti_beta.class, "main", R.string.app_name, R.string.app_name, R.mipmap.ic_launcher);
        AppUtils.createShortcutOnce(acti_beta.class, "main", R.string.app_name, R.string.app_name, R.mipmap.ic_launcher);
        // A second call with the same id adds nothing, so only one pinned shortcut exists.
        assertEquals(1, activity.getSystemService(ShortcutManager.class).getPinnedShortcuts().size());

        ShadowAlarmManager.setCanScheduleExactAlarms(false);
        // When exact alarms are not allowed, the call returns false and opens the system settings
        // screen for the permission.
        assertFalse(AppUtils.requestExactAlarmPermission(activity, true));
        assertEquals(Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM, shadowOf(activity).getNextStartedActivity().getAction());
        ShadowAlarmManager.setCanScheduleExactAlarms(true);
        assertTrue(AppUtils.requestExactAlarmPermission(activity, true));
        // When they are allowed, it returns true and starts no activity.
        assertNull(shadowOf(activity).getNextStartedActivity());

        AppUtils.updateWidgets(activity, prov_widget.class);
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        // updateWidgets sends an APPWIDGET_UPDATE broadcast; the last broadcast sent is checked.
        assertEquals(AppWidgetManager.ACTION_APPWIDGET_UPDATE, sent.get(sent.size() - 1).getAction());
    }

    @Test
    public void dialogFragmentsShowTheDialogTheyWrapAndPassItsCancelOn() {
        acti_beta activity = launch().get();
        List<DialogInterface> canceled = new ArrayList<>();
        Dialog wrapped = new Dialog(activity);
        CompatDialogFragment.newInstance(wrapped, canceled::add).show(activity.getSupportFragmentManager(), "compat");
        idle();
        assertTrue(wrapped.isShowing());
        wrapped.cancel();
        idle();

        Dialog plain = new Dialog(activity);
        DialogWrapperFragment.newInstance(plain, canceled::add).show(activity.getFragmentManager(), "plain");
        idle();
        assertTrue(plain.isShowing());
        plain.cancel();
        idle();
        // Each wrapper passes its own dialog to the cancel callback, in the order the dialogs were
        // canceled.
        assertEquals(List.of(wrapped, plain), canceled);
    }
}
