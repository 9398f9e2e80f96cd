/*
 * Stand-in for the colour picker library's ColorPreference, which no registry here serves: only
 * the members the theme editor calls. It keeps an int colour; its dialog takes the colour as
 * #AARRGGBB text instead of a picker.
 */
package com.rarepebble.colorpicker;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.preference.DialogPreference;

public class ColorPreference extends DialogPreference {

    public ColorPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public int getColor() {
        return getPersistedInt(Color.GRAY);
    }

    public void setColor(int color) {
        persistInt(color);
        notifyChanged();
    }

    @Override
    public CharSequence getSummary() {
        return String.format("#%08X", getColor());
    }

    /** Asks for the colour; text that is no colour changes nothing. */
    public void showDialog(Fragment fragment, int requestCode) {
        EditText input = new EditText(getContext());
        input.setText(getSummary());
        new AlertDialog.Builder(getContext()).setTitle(getTitle()).setView(input)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    try {
                        setColor(Color.parseColor(input.getText().toString().trim()));
                    } catch (IllegalArgumentException ignored) {
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }
}
