/*
 * Tests for the settings screen that store choices in the "Settings" shared preferences, which
 * other screens then read. They also cover the passcode lock, the purchase flow, the problem
 * report and the backup screen. startSettings and pref find preferences in the fragment tagged
 * "settings-fragment". Other screens are reached by checking the started intent and building that
 * activity from it, because Robolectric does not start it. The passcode helpers type into the
 * manage-password screen by child position.
 */
package com.gartavo.notepad.notes;

import static com.gartavo.notepad.notes.NoteTestSupport.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.preference.Preference;
import androidx.recyclerview.widget.RecyclerView;

import com.gartavo.notepad.notes.activities.FirebaseUIActivity;
import com.gartavo.notepad.notes.activities.notetext.AddTextNote;
import com.gartavo.notepad.notes.activities.settings.SettingsActivity;
import com.gartavo.notepad.notes.activities.settings.SettingsFragment;
import com.gartavo.notepad.notes.backuprestore.BackupRestoreFragment;
import com.gartavo.notepad.notes.utils.AppPreferences;
import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.wordpress.passcodelock.PasscodeManagePasswordActivity;
import org.wordpress.passcodelock.PasscodeUnlockActivity;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    private static ActivityController<SettingsActivity> startSettings() {
        ActivityController<SettingsActivity> controller = Robolectric.buildActivity(SettingsActivity.class).setup();
        // Lets the fragment work posted during setup finish, so that pref can find the fragment by
        // its tag.
        idle();
        return controller;
    }

    private static Preference pref(SettingsActivity settings, int keyId) {
        // The cast fails if another fragment holds the tag. findPreference returns null if the key
        // is not in the hierarchy.
        SettingsFragment fragment = (SettingsFragment) settings.getSupportFragmentManager()
                .findFragmentByTag("settings-fragment");
        return fragment.findPreference(settings.getString(keyId));
    }

    private static SharedPreferences stored() {
        // This is the same file the screens read, so the assertions see exactly what was saved.
        return RuntimeEnvironment.getApplication().getSharedPreferences("Settings", Context.MODE_PRIVATE);
    }

    private static void pickColor(SettingsActivity settings, int keyId, int circleId) {
        // Clicking the preference opens a colour dialog. The circle is then clicked in whichever
        // dialog is latest, so nothing else may open in between.
        pref(settings, keyId).performClick();
        idle();
        ShadowDialog.getLatestDialog().findViewById(circleId).performClick();
        idle();
    }

    /** Job 16: colours, text size and sound are stored and a new text note uses them. */
    @Test
    public void settingsAreStoredAndUsedByANewNote() {
        SettingsActivity settings = startSettings().get();
        pickColor(settings, R.string.pref_key_background_color, R.id.circle_blue);
        pickColor(settings, R.string.pref_key_text_color, R.id.circle_red);
        pref(settings, R.string.pref_key_text_size).performClick();
        idle();
        // The text size choices appear in a popup window whose content is a RecyclerView.
        RecyclerView sizes = (RecyclerView) shadowOf(RuntimeEnvironment.getApplication())
                .getLatestPopupWindow().getContentView();
        // A RecyclerView creates its item views only during layout. Without this fixed 480x800
        // measure and layout, getChildAt(2) would be null.
        sizes.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        sizes.layout(0, 0, 480, 800);
        // The third choice is expected to be stored as "large" and to give a 22sp body text.
        sizes.getChildAt(2).performClick();
        idle();
        String sound = "content://media/internal/audio/media/7";
        // The change listener is called directly with the URI, skipping the ringtone picker. The
        // URI is stored as its string form.
        pref(settings, R.string.pref_key_ringtone).callChangeListener(Uri.parse(sound));

        // The blue circle comes out with alpha AA, in line with the rule in the next test.
        assertEquals("#AA3F51B5", stored().getString("Background", null));
        assertEquals("#DB4437", stored().getString("TextColor", null));
        assertEquals("large", stored().getString("FontSize", null));
        assertEquals(sound, stored().getString("NotificationSound", null));

        AddTextNote note = Robolectric.buildActivity(AddTextNote.class).setup().get();
        // The stored "#AA3F51B5" comes back as the int 0xAA3F51B5 on the note's background.
        assertEquals(0xAA3F51B5, ((ColorDrawable) note.findViewById(R.id.Parant_Layout).getBackground()).getColor());
        TextView body = note.findViewById(R.id.Note_body);
        // The text colour was stored without alpha, so it is applied as opaque 0xFFDB4437.
        assertEquals(0xFFDB4437, body.getCurrentTextColor());
        // 22sp is converted to pixels through scaledDensity. The 0.01 tolerance absorbs float
        // rounding.
        assertEquals(22f * note.getResources().getDisplayMetrics().scaledDensity, body.getTextSize(), 0.01f);
    }

    /** Rule: the background is stored as #AARRGGBB with alpha AA whatever it had, the text colour as #RRGGBB. */
    @Test
    public void colourStringsKeepAlphaOnlyForTheBackground() {
        SettingsActivity settings = startSettings().get();
        // An alpha of 0x33 goes in, yet "#AA000000" is stored: the background alpha is replaced,
        // not kept.
        assertTrue(pref(settings, R.string.pref_key_background_color).callChangeListener(0x33000000));
        // From 0x800000FF only the RGB part "#0000FF" is kept for the text colour.
        assertTrue(pref(settings, R.string.pref_key_text_color).callChangeListener(0x800000FF));
        // A null colour is rejected with false and stores nothing, so the "#0000FF" from the line
        // above remains.
        assertFalse(pref(settings, R.string.pref_key_text_color).callChangeListener(null));

        assertEquals("#AA000000", stored().getString("Background", null));
        assertEquals("#0000FF", stored().getString("TextColor", null));
    }

    private static ViewGroup form(Activity passcode) {
        // The passcode screen's root is the first child of the content frame. The helpers below
        // index into it by position, so a change in that layout's order breaks them.
        return (ViewGroup) ((ViewGroup) passcode.findViewById(android.R.id.content)).getChildAt(0);
    }

    /** Types each entry into the passcode screen's field and taps OK. */
    private static void enter(Activity passcode, String... entries) {
        for (String entry : entries) {
            ((EditText) form(passcode).getChildAt(1)).setText(entry);
            form(passcode).getChildAt(3).performClick();
        }
    }

    private static ActivityController<PasscodeManagePasswordActivity> openPasscode(
            ActivityController<SettingsActivity> settings, int keyId, int type) {
        pref(settings.get(), keyId).performClick();
        // The click starts no activity by itself under Robolectric. The intent is taken from the
        // queue and checked before the screen is built from it.
        Intent intent = shadowOf(settings.get()).getNextStartedActivity();
        assertEquals(PasscodeManagePasswordActivity.class.getName(), intent.getComponent().getClassName());
        // The default of -1 makes a missing "type" extra fail the comparison instead of matching
        // 0.
        assertEquals(type, intent.getIntExtra("type", -1));
        return Robolectric.buildActivity(PasscodeManagePasswordActivity.class, intent).setup();
    }

    private static String toggleTitle(ActivityController<SettingsActivity> settings) {
        // The title is read only after a pause and resume, so anything the screen refreshes on
        // resume is already shown.
        settings.pause().resume();
        return pref(settings.get(), R.string.pref_key_passcode_toggle).getTitle().toString();
    }

    /** Job 17: a passcode is set, asked for when the app comes back, changed and turned off. */
    @Test
    public void passcodeIsSetAskedForChangedAndTurnedOff() {
        ActivityController<SettingsActivity> settings = startSettings();
        String turnOn = settings.get().getString(R.string.passcode_turn_on);
        // With no passcode set yet, the toggle offers to turn the lock on.
        assertEquals(turnOn, toggleTitle(settings));

        ActivityController<PasscodeManagePasswordActivity> set =
                openPasscode(settings, R.string.pref_key_passcode_toggle, 0);
        enter(set.get(), "1234", "1234");
        assertTrue(set.get().isFinishing());
        set.pause().stop().destroy();
        assertEquals(settings.get().getString(R.string.passcode_turn_off), toggleTitle(settings));

        // Settings is paused and stopped so no screen of the app is in front when MainActivity
        // starts. A passcode is now set, so MainActivity must ask for the unlock screen.
        settings.pause().stop();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent unlock = shadowOf(main).getNextStartedActivity();
        assertEquals(PasscodeUnlockActivity.class.getName(), unlock.getComponent().getClassName());
        // Settings is brought back so its preferences can open the next passcode screens.
        settings.start().resume();

        Activity change = openPasscode(settings, R.string.pref_key_change_passcode, 2).get();
        // "0000" is not the current passcode. The screen stays open and child 2 becomes visible.
        enter(change, "0000");
        assertFalse(change.isFinishing());
        assertEquals(View.VISIBLE, form(change).getChildAt(2).getVisibility());
        // The old passcode 1234 is entered, then the new 5678 twice to confirm it.
        enter(change, "1234", "5678", "5678");
        assertTrue(change.isFinishing());

        Activity off = openPasscode(settings, R.string.pref_key_passcode_toggle, 1).get();
        // After the change, 1234 no longer works for turning the lock off; only 5678 does.
        enter(off, "1234");
        assertFalse(off.isFinishing());
        enter(off, "5678");
        assertTrue(off.isFinishing());
        // With the lock off, the toggle title offers to turn it on again.
        assertEquals(turnOn, toggleTitle(settings));
    }

    /** Job 18: "remove ads" reaches the purchase flow, which ends unpaid: Pro stays off. */
    @Test
    public void upgradeFromSettingsEndsUnpaid() {
        SettingsActivity settings = startSettings().get();
        Preference removeAds = pref(settings, R.string.pref_key_remove_ads);
        // The summary shown before any purchase ends with the yearly price label.
        assertTrue(removeAds.getSummary().toString().endsWith(settings.getString(R.string.yearly)));

        removeAds.performClick();
        // The click only posts the purchase work, so the looper still has a task queued right
        // after it.
        assertFalse(shadowOf(Looper.getMainLooper()).isIdle());
        idle();

        // Once the posted work has run, Pro access is still off and the title has not changed.
        assertFalse(AppPreferences.hasProAccess());
        assertEquals(settings.getString(R.string.pref_title_remove_ads), removeAds.getTitle().toString());
    }

    /** Job 23: "report a problem" starts an e-mail carrying the device, OS and app versions. */
    @Test
    public void reportAProblemSendsTheVersions() {
        SettingsActivity settings = startSettings().get();
        pref(settings, R.string.pref_key_report_problem).performClick();

        // The click must leave exactly one started intent, the mail one, in the queue.
        Intent mail = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:" + settings.getString(R.string.developer_email), mail.getDataString());
        // The text must begin with the device line, the OS line with release and SDK level, and
        // the app version line, in this order.
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).startsWith("Device: Robolectric\nOS: Android "
                + Build.VERSION.RELEASE + " (" + Build.VERSION.SDK_INT + ")\nApp version: 1.0 (1)\n"));
    }

    /** Job 24: the backup & restore screen shows its sdcard and dropbox tabs, each a backup page. */
    @Test
    public void backupRestoreShowsBothTabs() {
        SettingsActivity settings = startSettings().get();
        pref(settings, R.string.pref_key_backup_restore).performClick();
        Intent intent = shadowOf(settings).getNextStartedActivity();
        // The backup preference opens FirebaseUIActivity, which is built below from the same
        // intent.
        assertEquals(FirebaseUIActivity.class.getName(), intent.getComponent().getClassName());

        FirebaseUIActivity backup = Robolectric.buildActivity(FirebaseUIActivity.class, intent).setup().get();
        // Lets the posted work that adds the pager's pages run before the tabs and fragments are
        // counted.
        idle();
        TabLayout tabs = backup.findViewById(R.id.tabs);
        assertEquals(2, tabs.getTabCount());
        assertEquals(backup.getString(R.string.sdcard), tabs.getTabAt(0).getText().toString());
        assertEquals(backup.getString(R.string.dropbox), tabs.getTabAt(1).getText().toString());
        // getFragments lists only added fragments, so two means both pages were attached, the
        // sdcard one first.
        List<Fragment> pages = backup.getSupportFragmentManager().getFragments();
        assertEquals(2, pages.size());
        assertTrue(pages.get(0) instanceof BackupRestoreFragment && pages.get(1) instanceof BackupRestoreFragment);
    }
}
