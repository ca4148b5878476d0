/*
 * Layer drawable that tints all its layers with one color and darkens that tint while the drawable
 * is pressed or focused.
 */
package com.gartavo.notepad.notes.ui;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;

/**
 * onStateChange chooses between the base color and a darker one and applies it as an SRC_ATOP
 * color filter.
 */
public class TintedLayerDrawable extends LayerDrawable {
    private int color;

    public TintedLayerDrawable(Drawable[] layers, int color) {
        super(layers);
        this.color = color;
    }

    /**
     * Scales the HSV value component by 0.7; a tint with value 1.0 becomes 0.7, and hue and
     * saturation stay the same.
     */
    private static int darken(int color) {
        float[] hsv = new float[3];

        Color.colorToHSV(color, hsv);
        hsv[2] *= 0.7f;

        return Color.HSVToColor(hsv);
    }

    @Override
    protected boolean onStateChange(int[] states) {
        boolean pressedOrFocused = false;

        // A single pressed or focused entry is enough to switch to the darker tint, so the loop
        // stops at the first match.
        for (int state : states) {
            if (state == android.R.attr.state_pressed || state == android.R.attr.state_focused) {
                pressedOrFocused = true;
                break;
            }
        }

        if (pressedOrFocused) {
            // SRC_ATOP paints the tint only where the layers already have pixels, so each layer's
            // shape and transparency are kept.
            super.setColorFilter(darken(color), PorterDuff.Mode.SRC_ATOP);
        } else {
            super.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
        }

        // The superclass still forwards the new state to each layer.
        return super.onStateChange(states);
    }

    /**
     * Returning true makes the framework deliver state changes, without which onStateChange and
     * the darker pressed tint would never run.
     */
    @Override
    public boolean isStateful() {
        return true;
    }
}
