/*
 * Hosts the app theme preference screen. The inner fragment keeps the list's scroll place across
 * pause and resume through PrefsUtil, and colour entries open their own picker dialog. When the
 * activity pauses, the theme is saved and a full recolour is flagged for other screens.
 */
package com.jaldalia.wiz.acti;

import android.os.Bundle;
import android.os.Handler;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.rarepebble.colorpicker.ColorPreference;

import com.jaldalia.cronome.R;

import app.util.PrefsUtil;
import app.util.ThemeManager;

public class acti_thimi_edi extends AppCompatActivity {

    public static class PrefsFragment extends PreferenceFragmentCompat {

        @Override
        public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
            setPreferencesFromResource(R.xml.pref_theme_app, rootKey);
        }

        @Override
        public void onDisplayPreferenceDialog(Preference preference) {

            // Colour preferences are passed to showDialog and return early. Every other preference goes to
            // the superclass.
            if (preference instanceof ColorPreference) {

                ((ColorPreference) preference).showDialog(this, 0);
                return;

            }
            super.onDisplayPreferenceDialog(preference);
        }

        @Override
        public void onPause() {
            super.onPause();

            // The adapter position of the first visible row and its top edge in pixels are stored;
            // a row partly scrolled off has a negative top, e.g. row 4 at top -30 stores 4 and
            // -30.
            RecyclerView rv = getListView();
            View my_view = rv.getChildAt(0);

            int backup_pos = rv.getChildAdapterPosition(my_view);
            int backup_offset = my_view.getTop();

            PrefsUtil.putInt("thimi_edi_pos", backup_pos);
            PrefsUtil.putInt("thimi_edi_offset", backup_offset);
            PrefsUtil.applyChanges();

        }

        @Override
        public void onResume() {
            super.onResume();

            // Defaults of 0 and 0 put a first visit at the list's start.
            int backup_pos = PrefsUtil.getInt("thimi_edi_pos", 0);
            int backup_offset = PrefsUtil.getInt("thimi_edi_offset", 0);

            RecyclerView rv = getListView();
            rv.scrollToPosition(backup_pos);

            // restore the saved offset after a short delay
            new Handler().postDelayed(() -> scrollRecyclerBy(rv, backup_offset)
                    , 500);


        }

        private static void scrollRecyclerBy(RecyclerView rv, int offset) {
            // The stored top is negated, so a top of -30 becomes a downward scroll of 30.
            rv.scrollBy(0, -offset);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.acti_thimi_edi);

        // replace swaps any fragment already in the container for a new PrefsFragment.
        getSupportFragmentManager().beginTransaction().replace(R.id.pref_frame_container, new PrefsFragment()).commit();

        ActionBar abar = getSupportActionBar();
        if (abar != null) {
            abar.setDisplayHomeAsUpEnabled(true);
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Pausing covers both leaving through the up button and leaving the app, so theme edits
        // are saved either way.
        ThemeManager.saveTheme();
        ThemeManager.recolorAllPending = true;
    }
}
