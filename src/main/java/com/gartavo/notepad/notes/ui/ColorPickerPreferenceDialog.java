/*
 * Preference dialog that shows the background color popup in place of a standard preference
 * dialog. onCreateDialog builds the popup and routes the picked hex string to setColorFromHex.
 * That method turns it into a color int and stores it through the hosting ColorPickerPreference
 * when the change listener accepts it. onDialogClosed stores the last picked color again when the
 * dialog closes with a positive result.
 */
package com.gartavo.notepad.notes.ui;

import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.preference.PreferenceDialogFragmentCompat;

import com.gartavo.notepad.notes.utils.SpeechUtils;

public class ColorPickerPreferenceDialog extends PreferenceDialogFragmentCompat {
    /**
     * Packed ARGB int of the last picked color; it stays 0 until a circle is tapped.
     */
    private int selectedColor;

    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        BackgroundColorPopupDialog colorPickerPopup = new BackgroundColorPopupDialog(getActivity());
        // A tap on a circle saves right away from this callback instead of waiting for
        // onDialogClosed.
        colorPickerPopup.setOnColorSelectedListener(colorHex -> setColorFromHex(colorHex));
        return colorPickerPopup;
    }

    @Override
    public void onDialogClosed(boolean result) {
        final ColorPickerPreference preference = getColorPreference();

        // callChangeListener runs first so that a registered listener can veto the value before it
        // is persisted.
        if (result && preference.callChangeListener(selectedColor)) {
            preference.persistColor(selectedColor);
        }
    }

    /**
     * The cast holds only while this fragment is opened for a ColorPickerPreference.
     */
    ColorPickerPreference getColorPreference() {
        return (ColorPickerPreference) getPreference();
    }

    private void setColorFromHex(String hexValue) {
        // Color.parseColor throws IllegalArgumentException for a string it cannot parse; the
        // popup's strings such as "#AA00BCD4" parse to an int with alpha 0xAA.
        selectedColor = Color.parseColor(hexValue);
        // The int is turned back into a hex string by SpeechUtils.colorToHex and parsed again, so
        // selectedColor holds whatever value that round trip yields.
        selectedColor = Color.parseColor(SpeechUtils.colorToHex(selectedColor));

        final ColorPickerPreference preference = getColorPreference();
        if (preference.callChangeListener(selectedColor)) {
            preference.persistColor(selectedColor);
        }
    }
}
