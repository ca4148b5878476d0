/*
 * Shared helpers for the Robolectric tests that write notes straight into the app's database and
 * drive the reminder dialogs. A test first seeds rows through add or addText, then opens a screen.
 * It calls idle whenever a screen has posted work to the paused main looper. pickReminder needs a
 * screen that is already set up and shows the notification menu item.
 */
package com.gartavo.notepad.notes;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.os.Looper;

import com.gartavo.notepad.notes.database.NoteDatabase;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/**
 * What the tests share: notes put into the app's own database, and letting the main looper run
 * what the screens post (Robolectric's looper is paused between steps).
 */
public final class NoteTestSupport {

    private NoteTestSupport() {
    }

    /**
     * Each call builds a new NoteDatabase object on the application context, so callers can open
     * one wherever they need it.
     */
    public static NoteDatabase notes() {
        return new NoteDatabase(RuntimeEnvironment.getApplication());
    }

    /** A live text note, white with black text, no label, reminder or star. */
    public static int addText(String title, String text, String created) {
        return add(title, text, "text", created, "no", "no", "no");
    }

    public static int add(String title, String text, String type, String created,
                          String notification, String favorite, String label) {
        // The long row id is cast to int because the tests pass it on as the int "id" extra of an
        // edit screen.
        return (int) notes().insertNote(title, text, "#FFFFFF", "#000000", notification, "no",
                created, favorite, type, label, "no");
    }

    /** Picks 09:05, then 17/05/2030, in the screen's reminder dialog (its notification item), then OK. */
    public static void pickReminder(Activity activity) {
        // Each picker is taken as the latest dialog. So the time picker must be confirmed before
        // the date button opens the next dialog, or the cast would get the wrong one.
        shadowOf(activity).clickMenuItem(R.id.notification);
        Dialog reminder = ShadowDialog.getLatestDialog();
        reminder.findViewById(R.id.btn_time).performClick();
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(9, 5);
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        reminder.findViewById(R.id.btn_date).performClick();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Calendar months count from zero, so 4 here is May, giving 17/05/2030.
        date.updateDate(2030, 4, 17);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Work the pickers posted runs before OK, so the reminder dialog already holds both the
        // time and the date when it confirms.
        idle();
        reminder.findViewById(R.id.DateTime_ok).performClick();
    }

    /** Runs what the main looper has due within the next two seconds. */
    public static void idle() {
        // Only tasks due within the two seconds run. Anything posted with a longer delay stays
        // queued for a later call.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }
}
