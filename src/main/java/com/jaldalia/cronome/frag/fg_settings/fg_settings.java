/*
 * Shows the clock settings screen and runs the backup save and load flow through the event
 * dispatcher back into this same fragment. A click on any preference is sent out as a
 * "click_com_pref" event addressed to this fragment. onEvent then opens a file picker with request
 * code 22 for save or 33 for load, turning ThemeManager recreation off first. The picker's outcome
 * comes back as a new-data event carrying request code, result code and intent. A save writes at
 * once, while a load waits for a confirmation dialog whose buttons end in onUriDialogResult.
 */
package com.jaldalia.cronome.frag.fg_settings;

import helpers.BackupHelper;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.Preference;
import androidx.preference.PreferenceCategory;
import androidx.preference.PreferenceFragmentCompat;

import com.jaldalia.cronome.R;

import app.config.Config;
import app.config.ExtraKey;

import app.config.EventField;
import app.data.DbRow;
import app.data.EventReceiver;

import app.util.EventDispatcher;
import app.util.ThemeManager;

//############################ preference_fragment ############################
public class fg_settings extends PreferenceFragmentCompat implements EventReceiver {

    public Activity getHostActivity() {
        return getActivity();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Only the positive button loads the backup, but either button turns recreation back on, since
     * it stays off from the load click until this dialog is answered.
     */
    private void onUriDialogResult(Uri uri, DialogInterface dialogInterface, int id) {
        if (id == DialogInterface.BUTTON_POSITIVE) {
            BackupHelper.loadFromUri(getHostActivity(), uri);
        }
        ThemeManager.recreateEnabled = true;
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        setPreferencesFromResource(R.xml.pref_clock, rootKey);

        // The consent entry is removed from the privacy category only when Config.AppInfo.isShown
        // is false; its key is looked up inside cat_privacy as written.
        if (!Config.AppInfo.isShown) {
            PreferenceCategory cat_privacy = findPreference("cat_privacy");
            Preference show_gdpr_consent = cat_privacy.findPreference("com show_gdpr_consent");
            cat_privacy.removePreference(show_gdpr_consent);
        }

        // Registration here pairs with unregister in onDestroy, so events reach this fragment from
        // creation until it is destroyed, even while its view is gone.
        EventDispatcher.register(this);
    }

    @Override
    public void onDestroy() {
        EventDispatcher.unregister(this);
        super.onDestroy();
    }

    @Override
    public boolean onPreferenceTreeClick(Preference preference) {
        // The click is not acted on here: it is dispatched with the preference key and this
        // fragment as destination, and handled in onEvent, while the default tree handling still
        // runs.
        EventDispatcher.sendEvent("click_com_pref", true, "key", preference.getKey(), EventField.dest_pp, this);
        return super.onPreferenceTreeClick(preference);
    }

    @Override
    public void onEvent(DbRow event) {
        if (event.hasKey("click_com_pref")) {
            String key = event.getString("key");
            // Request codes 33 for load and 22 for save are what the result branches below match
            // on; recreation stays off until that result or the load dialog comes back.
            if (key.equals("load_game__clicker")) {
                ThemeManager.recreateEnabled = false;
                BackupHelper.pickLoadFile(getHostActivity(), "chronometer", 33);
            }
            if (key.equals("save_game__clicker")) {
                ThemeManager.recreateEnabled = false;
                BackupHelper.pickSaveFile(getHostActivity(), "chronometer", 22);
            }
        }

        if (event.hasKey(ExtraKey.new_data_tag)) {
            // These three values come from one new-data event, so the request code tells which
            // picker answered.
            int request_code = event.getInt(ExtraKey.request_code);
            int result_code = event.getInt(ExtraKey.result_code);
            Intent com_intent = (Intent) event.get(ExtraKey.intent);

            // A picker closed without a file returns no intent: recreation is turned back on and
            // the result dropped. Results arriving after the fragment has lost its host are dropped.
            if (com_intent == null) {
                ThemeManager.recreateEnabled = true;
                return;
            }
            if (getHostActivity() == null) {
                return;
            }

            // A save writes straight to the picked URI without asking, then turns recreation back
            // on.
            if (request_code == 22 && result_code == Activity.RESULT_OK) {
                Uri uri = com_intent.getData();

                BackupHelper.saveToUri(getHostActivity(), uri);
                ThemeManager.recreateEnabled = true;
            }
            // The load goes through a confirmation dialog; both buttons share one listener, which
            // passes the button id on to onUriDialogResult.
            if (request_code == 33 && result_code == Activity.RESULT_OK) {
                Uri uri = com_intent.getData();

                DialogInterface.OnClickListener listener = (dialogInterface, id) -> onUriDialogResult(uri, dialogInterface, id);

                AlertDialog.Builder builder = new AlertDialog.Builder(getHostActivity());
                builder.setTitle(R.string.g_dialog_title)
                        .setMessage(R.string.g_dialog_desc)
                        .setPositiveButton(R.string.general__ok, listener)
                        .setNegativeButton(R.string.general__cancel, listener)
                        .show();
            }
        }

    }

}
