/*
 * Color helpers built on the colorPrimary resource: a hex string, a parsed int and a translucent
 * variant.
 */
package com.gartavo.notepad.notes.utils;

import android.graphics.Color;

import com.gartavo.notepad.notes.MyApp;
import com.gartavo.notepad.notes.R;

public class ColorUtils2 {

    public static String toHexString(int colorResId) {
        // The mask drops the alpha byte, so a resource color 0xFF3F51B5 yields "#3F51B5"; %06X
        // keeps leading zeros.
        return String.format("#%06X", (0xFFFFFF & MyApp.instance.getResources().getColor(colorResId)));
    }

    public static int getTranslucentPrimary() {
        int color = ColorUtils2.getPrimaryColor();
        // Alpha 70 of 255 is about 27% opacity, with the primary color's red, green and blue
        // unchanged.
        return Color.argb(70, Color.red(color), Color.green(color), Color.blue(color));
    }

    public static int getPrimaryColor() {
        // The hex string has six digits, so the parsed color is always fully opaque.
        return Color.parseColor(getPrimaryColorHex());
    }

    public static String getPrimaryColorHex() {
        return toHexString(R.color.colorPrimary);
    }
}
