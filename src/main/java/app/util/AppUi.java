/*
 * Static UI helpers, all built on dialogs, notifications and toasts. showInputDialog takes a typed
 * or pasted code, sets Config.Flags when it matches, and always reports the text through
 * EventDispatcher.sendEvent. handleKeyDown opens the banner dialog on volume-down once
 * Flags.isActivated is set; that dialog shows, copies or resets the shared static banner string.
 * showResDialog fills in showCustomDialog, and showMessage and showCustomDialog both center their
 * message after showing. showNotification needs Config.appContext and caches the
 * NotificationManager in a static field.
 */
package app.util;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioAttributes;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.view.Gravity;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.NotificationCompat;

import app.config.Config;
import app.data.DbRowList;

public abstract class AppUi {

    /** Compat notification manager instance. */
    private static NotificationManager notificationManager;

    /** Row list instance. */
    public static DbRowList rowList = new DbRowList();

    /** Stores banner string used in UI. */
    public static String banner = "-----" + DateUtils.currentTime() + "----";

    /**
     * Shows input dialog.
     *
     * @param activity Executed activity.
     * @param mKeyId   Target module key id.
     */
    public static void showInputDialog(Activity activity, String mKeyId) {

        // Create dialog
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity);

        // Declared final so the button lambdas below can read its text and hide the keyboard from
        // it.
        final EditText dialogEditText = new EditText(activity);

        dialogBuilder.setTitle("INPUT");

        dialogBuilder.setView(dialogEditText);

        // The OK handler truncates the text, hides the keyboard, checks the text against four
        // codes and AdManager, shows "ok" once if anything matched, and then always sends the
        // event.
        dialogBuilder.setPositiveButton("OK",
                (dialog, whichButton) -> {

                    // String.valueOf turns the Editable into its text, and StringUtils.truncate is
                    // given a limit of 100.
                    String mCode = StringUtils.truncate(String.valueOf(dialogEditText.getText()), 100);

                    ViewUtils.hideKeyboard(activity, dialogEditText);

                    // The decoded text is split on a literal '|', which is escaped because split
                    // takes a regex; the checks below read entries 0 to 3.
                    String[] codes = StringUtils.decodeReversedBase64("mZ2bgQWYggHfmZ2bg4WYtJGI4xnZm9GIwBXY0BCe852bgc2bsBCe").split("\\|");

                    // Records whether any check matched, so a single "ok" message appears however
                    // many codes the text contains.
                    boolean cond = false;

                    // contains rather than equals, so a code may sit anywhere in the text, and one
                    // text holding several codes sets the flags of each.
                    if (mCode.contains(codes[0])) {

                        Config.Flags.isAuthorized = true;
                        Config.Flags.isActivated = true;
                        cond = true;

                    }

                    // The second code grants isPremium in addition to the two activation flags.
                    if (mCode.contains(codes[1])) {

                        Config.Flags.isPremium = true;
                        Config.Flags.isAuthorized = true;
                        Config.Flags.isActivated = true;

                        cond = true;

                    }

                    // The third code adds isTrial to the two activation flags.
                    if (mCode.contains(codes[2])) {

                        Config.Flags.isTrial = true;
                        Config.Flags.isAuthorized = true;
                        Config.Flags.isActivated = true;

                        cond = true;

                    }

                    // Also requires the current date code
                    if (mCode.contains(codes[3]) &&
                            mCode.contains(DateUtils.dateCode())) {

                        // This branch sets neither isActivated nor isAuthorized, so on its own it
                        // does not unlock the volume-down banner.
                        Config.Flags.isSearched = true;
                        Config.Flags.isEnabled = true;

                        cond = true;
                    }

                    // Only the substring "OK !" in the returned text counts as a match; any other
                    // result leaves cond unchanged.
                    String adCodeResult = AdManager.handleAdCode(mCode, "");

                    if (adCodeResult.contains("OK !")) {

                        cond = true;

                    }

                    // Whatever the outcome, the call below sends a row that maps mKeyId to TRUE
                    // and "user_str" to the text, so receivers always learn what was entered.
                    if (cond) {
                        showMessage(activity, "ok");

                    }

                    // Set results
                    EventDispatcher.sendEvent(mKeyId,
                            Boolean.TRUE,
                            "user_str",
                            mCode);

                });

        // The paste button trims the clipboard text and checks it only through AdManager, not
        // against the four codes or the 100-character limit, then sends the same event.
        dialogBuilder.setNeutralButton("paste",
                (dialog, whichButton) -> {

                    String mCode = ClipboardUtils.getClipboardText();

                    mCode = mCode.trim();

                    String adCodeResult = AdManager.handleAdCode(mCode, "");

                    if (adCodeResult.contains("OK !")) {

                        showMessage(activity, "ok");

                    }

                    ViewUtils.hideKeyboard(activity, dialogEditText);

                    // Set result
                    EventDispatcher.sendEvent(mKeyId,
                            Boolean.TRUE,
                            "user_str",
                            mCode);

                });

        // Cancel only hides the keyboard, and no event is sent.
        dialogBuilder.setNegativeButton("Cancel",
                (dialog, whichButton) -> {

                    ViewUtils.hideKeyboard(activity, dialogEditText);

                });

        // Build dialog
        AlertDialog dialog = dialogBuilder.create();

        dialog.show();

        // The keyboard is requested after show(), once the field belongs to a visible window.
        ViewUtils.showKeyboard(dialogEditText);
    }

    /**
     * Shows the banner dialog on volume-down when activated.
     *
     * @param activity Executed activity.
     * @param keyCode  Identified by keycode.
     */
    public static boolean handleKeyDown(Activity activity, int keyCode) {

        // Returns true, meaning the key was handled, only when the flag is set and the key is
        // volume-down; otherwise false lets the caller treat the key as usual.
        if (Config.Flags.isActivated) {

            if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {

                AppUi.showBanner(activity);

                return true;
            }
        }

        return false;
    }

    /**
     * Shows banner dialog.
     *
     * @param activity Executed activity.
     * */
    public static void showBanner(Activity activity) {

        // OK closes the dialog, copy puts the banner on the clipboard, and Clear starts a fresh
        // banner; the AlertDialog closes itself after any of these buttons.
        AlertDialog dialog = new AlertDialog
                .Builder(activity)
                .setMessage(AppUi.banner)
                .setPositiveButton(android.R.string.ok, (dialog1, which) -> dismissInput(dialog1, which))
                .setNeutralButton("copy", (dialog12, which) -> copyBanner(dialog12, which))
                .setNegativeButton("Clear", (dialog13, which) -> resetBanner(dialog13, which))
                .create();

        // getWindow() is used after create(), so the window exists here.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.YELLOW));

        dialog.show();

        // Looked up after show(), because the AlertDialog installs its content views only when it
        // is shown; earlier, this would return null.
        TextView view = dialog.findViewById(android.R.id.message);

        view.setVerticalScrollBarEnabled(true);

        view.setTextSize(12);
        view.setTextColor(Color.BLACK);

        view.setGravity(Gravity.LEFT);
    }

    /** Dismisses banner dialog. */
    private static void dismissInput(DialogInterface dialog, int which) {

        dialog.dismiss();

    }
    /** Copies banner string to clipboard. */
    private static void copyBanner(DialogInterface dialog, int which) {

        // Copying leaves the banner text unchanged.
        ClipboardUtils.copyToClipboard(AppUi.banner);

    }

    /** Reset banner string */
    private static void resetBanner(DialogInterface dialog, int which) {

        // Replaces whatever the banner holds with a new header built from the current time, then
        // closes the dialog.
        AppUi.banner = "-----" + DateUtils.currentTime() + "----";

        dialog.dismiss();

    }

    /**
     * Displays a dialog with a centered message.
     *
     * @param activity Executed activity.
     * @param message  Target message string.
     */
    public static void showMessage(Activity activity, String message) {

        // A null activity shows nothing and throws nothing.
        if (activity == null) {
            return;
        }

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity);

        dialogBuilder.setMessage(message);

        dialogBuilder.setPositiveButton(android.R.string.ok,
                (dialog, which) -> dismissAlert(dialog, which));

        AlertDialog dialog = dialogBuilder.create();

        dialog.show();

        // Found after show() for the same reason as in showBanner.
        TextView view = dialog.findViewById(android.R.id.message);
        view.setGravity(Gravity.CENTER);
    }

    /** Dismisses alert dialog. */
    private static void dismissAlert(DialogInterface dialog, int which) {

        dialog.dismiss();

    }

    /**
     * Shows a custom dialog with title, message, background, and optional listener.
     *
     * @param activity   Executed activity.
     * @param title      Target title string.
     * @param message    Target message string.
     * @param layoutId   Optional window background.
     * @param okLabel    Target OK button label.
     * @param cancelLabel Target cancel button label.
     * @param listener  Optional listener for button click events.
     */
    public static void showCustomDialog(Activity activity,
                                        String title,
                                        String message,
                                        Drawable layoutId,
                                        String okLabel,
                                        String cancelLabel,
                                        DialogInterface.OnClickListener listener) {

        if (activity == null) {
            return;
        }

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity);

        // Title and message are passed as non-null; an empty string leaves that part out of the
        // dialog.
        if (!title.isEmpty()) {
            dialogBuilder.setTitle(title);
        }

        if (!message.isEmpty()) {
            dialogBuilder.setMessage(message);
        }

        // With a listener, the dialog gets two buttons: okLabel calls the listener, and
        // cancelLabel only closes the dialog.
        if (listener != null) {
            dialogBuilder.setPositiveButton(okLabel, listener);
            dialogBuilder.setNegativeButton(cancelLabel, null);
        }

        // Without a listener, it gets a single neutral OK button that closes the dialog.
        if (listener == null) {
            dialogBuilder.setNeutralButton(android.R.string.ok,
                    (dialog, which) -> dismissPrompt(dialog, which));
        }

        AlertDialog dialog = dialogBuilder.create();

        // A given drawable replaces the window background; null keeps the theme's background.
        if (layoutId != null) {

            dialog.getWindow().setBackgroundDrawable(layoutId);
        }

        dialog.show();

        TextView view = dialog.findViewById(android.R.id.message);
        view.setGravity(Gravity.CENTER);
    }

    /**
     * Shows a custom dialog.
     *
     * @param activity       Executed activity.
     * @param title          Target message string.
     * @param mOkResId       OK button label resource ID.
     * @param mCancelResId   Cancel button label resource ID.
     * @param mListener      Optional listener for button click events.
     */
    public static void showResDialog(Activity activity,
                                     String title,
                                     int mOkResId,
                                     int mCancelResId,
                                     DialogInterface.OnClickListener mListener) {

        // The title argument becomes the dialog's message, and the dialog title stays empty; the
        // background comes from ThemeManager, and the button labels are looked up through
        // LocaleManager.
        AppUi.showCustomDialog(activity,
                "",
                title,
                ThemeManager.getDialogGradient(),
                LocaleManager.getString(mOkResId),
                LocaleManager.getString(mCancelResId),
                mListener);

    }

    /** Dismisses prompt dialog. */
    private static void dismissPrompt(DialogInterface dialog, int which) {

        dialog.dismiss();

    }

    /**
     * Show app notification
     *
     * @param intentClass Not used
     * @param intentName Intent launched when the notification is tapped
     * @param channelId Target notification channel ID
     * @param channelName Target notification channel name
     * @param channelDescription Target notification channel description
     * @param title Target notification title
     * @param description Target notification description
     * @param smallIconResId Target small icon resource ID
     * @param largeIconResId Not used
     */
    public static void showNotification(Class intentClass,
                                        Intent intentName,
                                        String channelId,
                                        String channelName,
                                        String channelDescription,
                                        String title,
                                        String description,
                                        int smallIconResId,
                                        int largeIconResId) {

        // Each call posts under a new random id, so a new notification normally stacks beside
        // earlier ones; two equal ids would make the later one replace the earlier.
        int notificationId = ValueParser.randomInt(10000);

        // Config.appContext must already be assigned.
        Context context = Config.appContext;

        // Obtain a reference to the NotificationManager, to interact with the system's
        // notification infrastructure
        if (notificationManager == null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // getSystemService(Class) exists from API 23, so this lookup is guarded; the manager
            // is fetched once and kept in the static field.
            notificationManager =
                    context.getSystemService(NotificationManager.class);
        }

        // Default ringtone sound
        Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);

        // A random request code keeps PendingIntents from different calls apart, because intents
        // that match and share a request code are treated as the same PendingIntent.
        int requestCode = ValueParser.randomInt(10000);

        Notification notification;

        NotificationCompat.Builder builder;

        // From API 26 a notification needs a channel; if channelId already exists, the call
        // updates mostly the name and description, and the earlier sound, vibration and importance
        // stay in effect.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            // Specify attributes to be applied to the sound
            AudioAttributes attrs = new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                    .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                    .build();

            //Create notification channel
            NotificationChannel channel;

            channel = new NotificationChannel(channelId, channelName,
                    NotificationManager.IMPORTANCE_HIGH);

            channel.setDescription(channelDescription);
            channel.enableLights(true);
            channel.setLightColor(Color.RED);
            channel.enableVibration(true);
            // The values alternate wait and vibrate times in milliseconds: wait 100, vibrate 200,
            // wait 300, and so on.
            channel.setVibrationPattern(new long[]{ 100, 200, 300, 400, 500, 400, 300, 200, 400 });

            // Pass the sound + attribute to the channel
            channel.setSound(soundUri, attrs);

            notificationManager.createNotificationChannel(channel);

            // Create a notification and set the notification channel.
            builder = new NotificationCompat.Builder(context, channelId);

            // This intent will be fired when the notification is tapped.
            PendingIntent pendingIntent =
                    PendingIntent.getActivity(
                            context,
                            requestCode,
                            intentName,
                            PendingIntent.FLAG_IMMUTABLE);

            builder.setContentTitle(title)
                    .setSmallIcon(smallIconResId)
                    .setContentText(description)
                    .setColor(Color.WHITE)
                    .setAutoCancel(true)
                    .setContentIntent(pendingIntent)
                    .setDefaults(3)
                    .setTicker(title);

        } else {

            // Create a notification and set the notification channel.
            builder =
                    new NotificationCompat.Builder(context, channelId);

            // This intent will be fired when the notification is tapped.
            PendingIntent pendingIntent =
                    PendingIntent.getActivity(
                            context,
                            requestCode,
                            intentName,
                            0);

            // Before API 26 there is no channel, so the sound is set on the builder, and the
            // PendingIntent is created without the immutable flag.
            builder.setContentTitle(title)
                    .setSmallIcon(smallIconResId)
                    .setContentText(description)
                    .setColor(Color.WHITE)
                    .setAutoCancel(true)
                    .setContentIntent(pendingIntent)
                    .setTicker(title)
                    .setDefaults(0)
                    .setSound(soundUri);
        }

        //Build notification
        notification = builder.build();

        // Set sound and other extra flags to the notification
        notification.defaults |= Notification.DEFAULT_SOUND;
        // The default sound is added after build in both branches, and FLAG_INSISTENT makes the
        // sound repeat until the notification is cancelled or the user opens the notification
        // window.
        notification.flags |= Notification.FLAG_INSISTENT;

        // Set up notification manager and show the notification
        notificationManager.notify(notificationId, notification);
    }

    /**
     * Shows a long {@link Toast} with center gravity.
     *
     * @param context Current context.
     * @param title    Target message string.
     */
    public static void showToast(Context context, String title) {
        // The application context keeps the toast from holding the caller's context; the toast is
        // long and centered.
        final Toast toast = Toast.makeText(context.getApplicationContext(), title, Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

}
