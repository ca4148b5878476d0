/*
 * Checks that reminders chosen on the note screens schedule an RTC_WAKEUP alarm aimed at
 * AlarmReceiver only once they are stored. It also checks that the receiver's broadcast posts a
 * notification only for the live note whose reminder is the current minute. The tests drive real
 * activities and dialogs and read the results through Robolectric's alarm and notification
 * shadows.
 */
package com.gartavo.notepad.notes;

import static com.gartavo.notepad.notes.NoteTestSupport.add;
import static com.gartavo.notepad.notes.NoteTestSupport.idle;
import static com.gartavo.notepad.notes.NoteTestSupport.notes;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;

import com.gartavo.notepad.notes.activities.notelist.EditListNote;
import com.gartavo.notepad.notes.activities.notetext.AddTextNote;
import com.gartavo.notepad.notes.activities.notetext.EditTextNote;
import com.gartavo.notepad.notes.database.NoteDatabase;
import com.gartavo.notepad.notes.utils.AlarmReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ReminderTest {

    private final Context app = RuntimeEnvironment.getApplication();

    /** Job 15: saving a new note with a reminder, also one picked after a first save, sets the alarm for AlarmReceiver at the picked minute. */
    @Test
    public void savingANoteWithAReminderSchedulesTheAlarm() {
        ActivityController<AddTextNote> add = Robolectric.buildActivity(AddTextNote.class).setup();
        // Lets the work posted during setup run before the title field is typed into.
        idle();
        AddTextNote a = add.get();
        ((EditText) a.findViewById(R.id.Note_title)).setText("Dentist");
        // A pause and resume cycle happens here, so the reminder is picked on a screen that has
        // already been through one pause.
        add.pause().resume();
        NoteTestSupport.pickReminder(a);
        // The alarm is read only after this pause, so the test depends on the pause being what
        // schedules it.
        add.pause();

        ShadowAlarmManager.ScheduledAlarm alarm =
                shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
        // The app zeroes the seconds of the picked time, not its milliseconds.
        assertEquals(new GregorianCalendar(2030, 4, 17, 9, 5).getTimeInMillis(),
                alarm.triggerAtTime - alarm.triggerAtTime % 1000);
        // The pending intent's saved intent must name AlarmReceiver, or the broadcast would reach
        // some other component.
        assertEquals(AlarmReceiver.class.getName(),
                shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
    }

    /**
     * Rules: a note left without a reminder sets no alarm; an editor sets one only when OK stores the
     * reminder, and changing only the time keeps the stored date.
     */
    @Test
    public void alarmsFollowStoredRemindersOnly() {
        // A single shadow serves the whole test, so every check sees all alarms scheduled so far.
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        ActivityController<AddTextNote> add = Robolectric.buildActivity(AddTextNote.class).setup();
        ((EditText) add.get().findViewById(R.id.Note_title)).setText("Plain");
        // The add screen runs to destroy with a title and no reminder, which covers its whole save
        // path.
        add.pause().stop().destroy();
        // An edit-list screen for id 1 also runs through its full lifecycle without a reminder
        // being picked.
        Robolectric.buildActivity(EditListNote.class, new Intent(app, EditListNote.class).putExtra("id", 1))
                .setup().pause().stop().destroy();
        assertNull(alarms.getNextScheduledAlarm());

        // The reminder is written straight into the row in the dd/MM/yyyy HH:mm form, so no screen
        // has scheduled anything for it yet.
        int id = add("Dentist", "at nine", "text", "01/02/2026 10:00:00", "17/05/2030 09:05", "no", "no");
        EditTextNote edit = Robolectric.buildActivity(EditTextNote.class,
                new Intent(app, EditTextNote.class).putExtra("id", id)).setup().get();
        idle();
        // This screen opens the reminder dialog through a view click, not the menu item that
        // pickReminder uses.
        edit.findViewById(R.id.notification).performClick();
        Dialog reminder = ShadowDialog.getLatestDialog();
        reminder.findViewById(R.id.btn_time).performClick();
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(10, 30);
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Confirming the time picker alone must not schedule an alarm. Neither inserting the row
        // nor opening the editor has scheduled one either.
        assertNull(alarms.getNextScheduledAlarm());
        reminder.findViewById(R.id.DateTime_ok).performClick();
        long at = alarms.getNextScheduledAlarm().triggerAtTime;
        // The stored date 17/05/2030 is kept and only the time changes to 10:30, which gives 17
        // May 2030 10:30.
        assertEquals(new GregorianCalendar(2030, 4, 17, 10, 30).getTimeInMillis(), at - at % 1000);
    }

    /** Job 15: the alarm's broadcast notifies the live note due this minute, not earlier or trashed ones. */
    @Test
    public void alarmNotifiesTheNoteDueThisMinute() {
        NoteDatabase db = notes();
        // This reminder lies in 2030, so it is not due this minute.
        add("Later", "not yet", "text", "01/02/2026 10:00:00", "17/05/2030 09:05", "no", "no");
        // The row id returned by add is used to move the note to the trash before its reminder is
        // set.
        db.updateDeleted(add("Binned", "gone", "text", "01/02/2026 10:00:00", "no", "no", "no"), "yes");
        add("Dentist", "at nine", "text", "01/02/2026 10:00:00", "no", "no", "no");
        SimpleDateFormat minute = new SimpleDateFormat("dd/MM/yyyy HH:mm");
        String now;
        // AlarmReceiver reads the wall clock: go again if the minute turned meanwhile.
        do {
            now = minute.format(new Date());
            // Reminders are set by matching title and text, so both the trashed and the live note
            // become due this minute.
            db.updateNotification("Binned", "gone", now);
            db.updateNotification("Dentist", "at nine", now);
            app.sendBroadcast(new Intent(app, AlarmReceiver.class));
            // The receiver runs on the main looper, so idle is what delivers the broadcast.
            idle();
        } while (!now.equals(minute.format(new Date())));

        List<Notification> posted =
                shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        // Exactly one notification shows that the trashed and the future note were both skipped.
        assertEquals(1, posted.size());
        assertEquals(Arrays.asList("Dentist", "at nine"), Arrays.asList(
                posted.get(0).extras.getString(Notification.EXTRA_TITLE),
                posted.get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString()));
    }
}
