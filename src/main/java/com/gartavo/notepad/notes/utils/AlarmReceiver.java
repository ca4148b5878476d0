/*
 * Broadcast receiver for the note reminder alarm. onReceive logs the intent and its extras and
 * then runs checkNotesDue. That method scans every note and shows a notification for the first
 * titled note whose stored time string equals the current minute. It opens its own database
 * helpers and closes them before returning.
 */
package com.gartavo.notepad.notes.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;

import com.gartavo.notepad.notes.MyApp;
import com.gartavo.notepad.notes.database.LabelDatabase;
import com.gartavo.notepad.notes.database.NoteDatabase;

import java.text.SimpleDateFormat;
import java.util.Date;

public class AlarmReceiver extends BroadcastReceiver {
  /**
   * Static so that it can also be called outside a broadcast; it reads the application context
   * from MyApp.
   */
  public static void checkNotesDue() {

    NoteDatabase notesDB = new NoteDatabase(MyApp.getAppContext());
    LabelDatabase labelsDB = new LabelDatabase(MyApp.getAppContext());

    SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm");
    // The current time is formatted to minute precision, so a note matches only if the alarm fires
    // within that same minute.
    String     currentDateandTime = dateFormat.format(new Date());
    Cursor     cursor             = notesDB.getAllNotesCursor();
    if (cursor.getCount() != 0) {
      while (cursor.moveToNext()) {
        // Column 5 is compared as plain text, so the stored value must use exactly the dd/MM/yyyy
        // HH:mm pattern, for example "05/03/2021 14:30".
        if (cursor.getString(5).equals(currentDateandTime)) {
          // Notes without a title are skipped
          if (cursor.getString(1).isEmpty() || cursor.getString(1).equals(null) || cursor.getString(1).equals("")) {
            continue;
          }
          // Column 1 supplies the notification title and column 2 the body.
          NotificationHelper.showNotification("NotepadNotificationsChannel", cursor.getString(1),
              cursor.getString(2));

          // Only the first matching note is shown; other notes due in the same minute get no
          // notification from this pass.
          break;
        }
      }
    }
    // Closes the cursor and both database helpers whether or not a note matched.
    cursor.close();
    notesDB.close();
    labelsDB.close();
  }

  /**
   * Builds one "key:value" line per extra and logs them together; a null bundle logs nothing.
   */
  void logIntentExtras(final Bundle extras) {
    StringBuilder buffer = new StringBuilder();
    if (extras != null) {
      for (String key : extras.keySet()) {
        buffer.append(key).append(":").append(extras.get(key)).append("\n\r");
      }

      Logger.logError("intent extras are -> " + buffer.toString());
    }
  }

  @Override
  public void onReceive(final Context context, final Intent intent) {
    Logger.logError("AlarmReceiver -> " + intent);
    // The raw intent is logged before this null check, so a null intent is logged as "null" and
    // then ignored.
    if (intent == null) return;
    logIntentExtras(intent.getExtras());
    checkNotesDue();
  }
}
