/*
 * Static accessors over the application's shared preferences, reached through
 * MyApp.instance.preferences under keys with a notepad. prefix. They cover locale, note sort
 * order, whether the app was rated and the two pro-access flags. Every write uses apply, so it is
 * saved asynchronously and is visible to the next read at once.
 */
package com.gartavo.notepad.notes.utils;

import android.content.Context;

import com.gartavo.notepad.notes.MyApp;

public class AppPreferences {
    /**
     * Each constant is stored by its int value, so renumbering a constant would change the meaning
     * of values already saved.
     */
    public enum SortOrder {
        SORT_CREATION_DATE_NEW_TO_OLD(0),
        SORT_CREATION_DATE_OLD_TO_NEW(1),
        SORT_NOTIFICATION_DATE(2),
        SORT_ALPHABET_AZ(3),
        SORT_ALPHABET_ZA(4),
        ;

        private final int value;

        SortOrder(final int newValue) {
            value = newValue;
        }

        public int getValue() {
            return value;
        }
    }

    public static String getLocale(Context context) {
        // The default is the device configuration locale's string form, such as "en_US", and is
        // used only when no locale has been saved.
        String locale_default = context.getResources().getConfiguration().locale.toString();
        String lang = MyApp.instance.preferences.getString("notepad.locale", locale_default);
        if (lang == null) { lang = "en"; }
        return lang;
    }

    public static int getEntriesSort() {
        // With nothing saved, notes sort by creation date from newest to oldest, which is value 0.
        return MyApp.instance.preferences.getInt("notepad.entries_sort", SortOrder.SORT_CREATION_DATE_NEW_TO_OLD.getValue());
    }

    public static boolean isAppRated() {
        return MyApp.instance.preferences.getBoolean("notepad.app_rated", false);
    }

    /**
     * True when either the one-time pro flag or the yearly subscription flag is set.
     */
    public static boolean hasProAccess() {
        return AppPreferences.isPro() || AppPreferences.isYearlySubscriber() ;
    }

    public static boolean isPro() {
        return MyApp.instance.preferences.getBoolean("notepad.pro", false);
    }

    public static boolean isYearlySubscriber() {
        return MyApp.instance.preferences.getBoolean("notepad.pro_subs_yearly", false);
    }

    public static void setAppRated(boolean value) {
        MyApp.instance.preferences.edit().putBoolean("notepad.app_rated", value).apply();
    }

    public static void setEntriesSort(SortOrder order) {
        MyApp.instance.preferences.edit().putInt("notepad.entries_sort", order.getValue()).apply();
    }

    /**
     * Clears only the one-time pro flag; yearly subscription access is cleared separately by
     * clearYearlySubscription.
     */
    public static void clearPro() {
        MyApp.instance.preferences.edit().putBoolean("notepad.pro", false).apply();
    }

    public static void clearYearlySubscription() {
        MyApp.instance.preferences.edit().putBoolean("notepad.pro_subs_yearly", false).apply();
    }

    public static void setYearlySubscription() {
        MyApp.instance.preferences.edit().putBoolean("notepad.pro_subs_yearly", true).apply();
    }
}
