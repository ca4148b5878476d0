/*
 * Application object that publishes itself as a static context and opens the default shared
 * preferences when the process starts, then enables the passcode lock library.
 */
package com.gartavo.notepad.notes;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import org.wordpress.passcodelock.AppLockManager;

/**
 * The application object. instance and preferences are set in onCreate, before any screen starts.
 */
public class MyApp extends Application {

    public static MyApp instance;

    /**
     * The app's default shared preferences, read and written by AppPreferences.
     */
    public SharedPreferences preferences;

    /**
     * Returns null if called before onCreate has run, since instance is set only there.
     */
    public static Context getAppContext() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        // turns on the passcode lock
        AppLockManager.getInstance().enableDefaultAppLockIfAvailable(this);
    }
}
