/*
 * Builds the audio folder path under the app's external files directory by appending
 * "/media/audio".
 */
package com.gartavo.notepad.notes.utils;

import android.content.Context;

public class MediaPaths {
    public static String getAudioDirectory(Context context) {
        return context.getExternalFilesDir(null) + "/media/audio";
    }
}
