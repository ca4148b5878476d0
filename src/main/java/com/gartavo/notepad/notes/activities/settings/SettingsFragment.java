/*
 * Builds the preference screen from R.xml.settings and keeps note display settings in the private
 * SharedPreferences file "Settings". onCreatePreferencesFix seeds the color, text size and
 * ringtone widgets from that file, and onPreferenceChange writes each new choice back under the
 * same keys (Background, TextColor, FontSize, NotificationSound). Clicks are logged to Firebase
 * Analytics by preference key and routed to the passcode screens, the problem report, backup and
 * restore, or the host SettingsActivity's purchase flow. The host activity calls
 * updateRemoveAdsSummary once billing returns a price, and onResume refreshes the passcode entries
 * after the passcode screen closes.
 */
package com.gartavo.notepad.notes.activities.settings;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.core.graphics.ColorUtils;
import androidx.preference.Preference;

import com.gartavo.notepad.notes.R;
import com.gartavo.notepad.notes.activities.FirebaseUIActivity;
import com.gartavo.notepad.notes.ui.ColorPickerPreference;
import com.gartavo.notepad.notes.utils.AppPreferences;
import com.gartavo.notepad.notes.utils.AppUtils;
import com.gartavo.notepad.notes.utils.Logger;
import com.gartavo.notepad.notes.utils.SpeechUtils;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.takisoft.preferencex.RingtonePreference;
import com.takisoft.preferencex.SimpleMenuPreference;
import com.takisoft.preferencex.PreferenceFragmentCompat;

import org.wordpress.passcodelock.PasscodeManagePasswordActivity;
import org.wordpress.passcodelock.AppLockManager;

public class SettingsFragment extends PreferenceFragmentCompat implements Preference.OnPreferenceClickListener, Preference.OnPreferenceChangeListener {

    private Preference changePasscodePreference;
    private Preference reportProblemPreference;
    private Preference passcodeTogglePreference;
    private RingtonePreference ringtonePreference;
    private Preference removeAdsPreference;
    private SimpleMenuPreference textSizePreference;
    private ColorPickerPreference backgroundColorPreference;
    private ColorPickerPreference textColorPreference;
    private SharedPreferences mSharedPreferences;
    /**
     * One editor is reused for every write; each put is followed by apply, which stores the change
     * asynchronously.
     */
    private SharedPreferences.Editor editor;
    private FirebaseAnalytics firebaseAnalytics;

    /**
     * Titles the toggle as turn-off when a passcode is set and as turn-on otherwise, and enables
     * the change-passcode entry only while a passcode is set. Only the toggle is null-checked, so
     * the change entry must exist whenever the toggle does.
     */
    private void updatePasscodePreferences(boolean isEnabled) {
        if (passcodeTogglePreference != null) {
            if (isEnabled) {
                // passcode is turned on , show turn off
                passcodeTogglePreference.setTitle(R.string.passcode_turn_off);
                changePasscodePreference.setEnabled(true);
            } else {
                // passcode is turned off , show turn on
                passcodeTogglePreference.setTitle(R.string.passcode_turn_on);
                changePasscodePreference.setEnabled(false);
            }
        }
    }

    @Override
    public void onCreatePreferencesFix(@Nullable Bundle savedInstanceState, String rootKey) {
        setPreferencesFromResource(R.xml.settings, rootKey);

        mSharedPreferences = getActivity().getSharedPreferences("Settings", Context.MODE_PRIVATE);
        editor = mSharedPreferences.edit();
        firebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
        removeAdsPreference = findPreference(getString(R.string.pref_key_remove_ads));
        backgroundColorPreference = findPreference(getString(R.string.pref_key_background_color));
        textColorPreference = findPreference(getString(R.string.pref_key_text_color));
        textSizePreference = findPreference(getString(R.string.pref_key_text_size));
        ringtonePreference = findPreference(getString(R.string.pref_key_ringtone));
        passcodeTogglePreference = findPreference(getString(R.string.pref_key_passcode_toggle));
        changePasscodePreference = findPreference(getString(R.string.pref_key_change_passcode));
        reportProblemPreference = findPreference(getString(R.string.pref_key_report_problem));

        removeAdsPreference.setOnPreferenceClickListener(this);

        backgroundColorPreference.setOnPreferenceChangeListener(this);
        textColorPreference.setOnPreferenceChangeListener(this);
        textSizePreference.setOnPreferenceClickListener(this);
        textSizePreference.setOnPreferenceChangeListener(this);
        ringtonePreference.setOnPreferenceClickListener(this);
        ringtonePreference.setOnPreferenceChangeListener(this);
        changePasscodePreference.setOnPreferenceClickListener(this);
        backgroundColorPreference.setOnPreferenceChangeListener(this);
        passcodeTogglePreference.setOnPreferenceClickListener(this);
        passcodeTogglePreference.setOnPreferenceChangeListener(this);
        reportProblemPreference.setOnPreferenceClickListener(this);
        findPreference(getString(R.string.pref_key_backup_restore)).setOnPreferenceClickListener(this);

        //updating remove ads text to empty and then later updating with price
        updateRemoveAdsSummary("");

        // These defaults apply when nothing has been saved yet; the default background carries the
        // same alpha, 0xAA (170), that onPreferenceChange applies to picked colors.
        // Color.parseColor throws IllegalArgumentException on a malformed stored string.
        String backgroundColor = mSharedPreferences.getString("Background", "#AAFFFFFF");
        String fontColor = mSharedPreferences.getString("TextColor", "#000000"); //black
        String fontSize = mSharedPreferences.getString("FontSize", "medium"); //medium
        String notificationSound = mSharedPreferences.getString("NotificationSound", "None");

        Logger.logError(backgroundColor + ", " + fontColor + ", " + fontSize + ", " + notificationSound);
        backgroundColorPreference.setColor(Color.parseColor(backgroundColor));
        textColorPreference.setColor(Color.parseColor(fontColor));

        // Maps the stored size to the menu index: small to 0, medium to 1, large to 2; any other
        // stored value leaves the selection as the preference already had it.
        if (fontSize.equals("small"))
            textSizePreference.setValueIndex(0);

        if (fontSize.equals("medium"))
            textSizePreference.setValueIndex(1);

        if (fontSize.equals("large"))
            textSizePreference.setValueIndex(2);

        ringtonePreference.setRingtone(Uri.parse(notificationSound));
    }

    /**
     * Pro users get a fixed title and thank-you summary. Otherwise the price is appended to the
     * summary already shown, so calls accumulate: the empty call at creation adds a space, and the
     * activity then appends price text once per product.
     */
    public void updateRemoveAdsSummary(String price) {
        if (AppPreferences.hasProAccess()) {
            removeAdsPreference.setTitle("Pro User");
            removeAdsPreference.setSummary("Thank you for using Notepad Pro!");
        } else {
            String summary = removeAdsPreference.getSummary() + " " + price;
            removeAdsPreference.setSummary(summary);
        }
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {

        if (newValue == null) {
            return false;
        }

        String key = "";
        if (preference.getKey() != null) {
            key = preference.getKey();
        }

        if (key.equals(getString(R.string.pref_key_background_color))) {

            // store the background color with an alpha of 170
            int translucentColor = ColorUtils.setAlphaComponent((int) newValue, 170);
            // For example, a picked 0xFF336699 becomes 0xAA336699 before SpeechUtils turns it into
            // a hex string; the text color below is stored without changing its alpha.
            String backgroundColor = SpeechUtils.colorToHexWithAlpha(translucentColor);
            editor.putString("Background", backgroundColor).apply();
        }

        if (key.equals(getString(R.string.pref_key_text_color))) {
            String fontColor = SpeechUtils.colorToHex((int) newValue);
            editor.putString("TextColor", fontColor).apply();
        }

        if (key.equals(getString(R.string.pref_key_text_size))) {

            // The menu's value string is stored as is, so the entry values must be small, medium
            // or large for the index mapping at creation to restore them.
            String fontSize = String.valueOf(newValue);
            editor.putString("FontSize", fontSize).apply();
        }

        if (key.equals(getString(R.string.pref_key_ringtone))) {
            String ringtone = String.valueOf(newValue);
            editor.putString("NotificationSound", ringtone).apply();
        }

        return true;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {

        String key = "";
        if (preference.getKey() != null) {
            key = preference.getKey();
        }

        firebaseAnalytics.logEvent(key, new Bundle());

        if (key.equals(getString(R.string.pref_key_change_passcode))) {
            //passcode change do...
            int type = 2;
            // The type value 2 is sent both as the extra and as the request code of the passcode
            // activity.
            Intent intent = new Intent(getActivity(), PasscodeManagePasswordActivity.class);
            intent.putExtra("type", type);
            intent.putExtra("message", getString(R.string.passcode_enter_old_passcode));
            startActivityForResult(intent, type);

            return true;
        }

        if (key.equals(getString(R.string.pref_key_passcode_toggle))) {

            //toggle passcode
            boolean isEnabled = AppLockManager.getInstance().getAppLock().isPasswordLocked();
            // The type is 1 when a passcode is set and 0 when not, and it again doubles as the
            // request code; the toggle's title is refreshed by onResume after the passcode screen
            // returns.
            int type = isEnabled ? 1 : 0;
            Intent intent = new Intent(getActivity(), PasscodeManagePasswordActivity.class);
            intent.putExtra("type", type);
            startActivityForResult(intent, type);

            return true;
        }

        if (key.equals(getString(R.string.pref_key_remove_ads))) {
            // Lifetime Pro or an active yearly flag only shows a toast; otherwise the host is cast
            // to SettingsActivity, so this fragment must be hosted by that activity.
            if (AppPreferences.isPro() || AppPreferences.isYearlySubscriber()) {
                AppUtils.showShortToast(R.string.pro_version_active);
            } else {
                //start purchase
                ((SettingsActivity) requireActivity()).startProPurchase();
            }
            return true;
        }

        if (key.equals(getString(R.string.pref_key_report_problem))) {
            SpeechUtils.reportProblem(getActivity());
            return true;
        }

        if (key.equals(getString(R.string.pref_key_backup_restore))) {
            // Backup and restore opens FirebaseUIActivity without expecting a result back.
            Intent loginIntent = new Intent(getActivity(), FirebaseUIActivity.class);
            startActivity(loginIntent);
            return true;
        }

        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-reading the lock state on every resume picks up changes made in the passcode activity
        // started from the clicks above.
        updatePasscodePreferences(AppLockManager.getInstance().getAppLock().isPasswordLocked());
    }
}
