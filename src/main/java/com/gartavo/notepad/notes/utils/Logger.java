/*
 * Logging wrapper that prefixes messages with the calling stack frame. Since isLoggingEnabled
 * returns false, both logError and logInfo currently write nothing.
 */
package com.gartavo.notepad.notes.utils;

import android.util.Log;

import com.gartavo.notepad.notes.MyApp;

public class Logger {
    public static String TAG = "Notepad";

    public static void logError(String message) {
        if (isLoggingEnabled()) {
            // Frame 3 of the current stack is taken as the code that called this method.
            StackTraceElement caller = Thread.currentThread().getStackTrace()[3];
            Log.e(TAG, buildLogPrefix(caller) + message);
        }
    }

    public static String buildLogPrefix(StackTraceElement caller) {
        // Removes the first occurrence of the app package name from the frame text and starts the
        // prefix with a double quote.
        return "\"" + caller.toString().replaceFirst(MyApp.instance.getPackageName(), "") + " > ";
    }

    public static void logInfo(String message) {
        if (isLoggingEnabled()) {
            StackTraceElement caller = Thread.currentThread().getStackTrace()[3];
            Log.i(TAG, buildLogPrefix(caller) + message);
        }
    }

    public static boolean isLoggingEnabled() {
        return false;
    }
}
