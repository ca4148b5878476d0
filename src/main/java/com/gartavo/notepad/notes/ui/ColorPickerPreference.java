/*
 * Preference that displays a colour as a round icon and stores it as an int under its key; the
 * static block registers the dialog that edits it, so the registration happens when this class is
 * first loaded.
 */
package com.gartavo.notepad.notes.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;

import androidx.preference.DialogPreference;

import com.takisoft.preferencex.PreferenceFragmentCompat;

/**
 * A colour setting. It shows its colour as a round swatch in place of the icon; tapping it opens
 * ColorPickerPreferenceDialog.
 */
public class ColorPickerPreference extends DialogPreference {

    static {
        // preferencex's fragment creates this dialog, with the preference's key, when the
        // preference is tapped.
        PreferenceFragmentCompat.registerPreferenceFragment(ColorPickerPreference.class, ColorPickerPreferenceDialog.class);
    }

    public ColorPickerPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Shows the colour; it is not stored.
     */
    public void setColor(int color) {
        float density = getContext().getResources().getDisplayMetrics().density;
        // 24dp in pixels: density 1.5 gives 36px. The stroke is the density rounded, at least 1px,
        // so density 0.75 still draws a 1px outline.
        int size = Math.round(24 * density);
        GradientDrawable swatch = new GradientDrawable();
        swatch.setShape(GradientDrawable.OVAL);
        swatch.setSize(size, size);
        swatch.setColor(color);
        // a 1dp outline keeps a white swatch visible
        swatch.setStroke(Math.max(1, Math.round(density)), Color.GRAY);
        setIcon(swatch);
    }

    /**
     * Stores the colour in the preference's key and shows it.
     */
    public void persistColor(int color) {
        // Writes through the preference's own storage before updating the icon.
        persistInt(color);
        setColor(color);
    }
}
