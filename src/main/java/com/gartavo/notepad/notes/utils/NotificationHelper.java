/*
 * Schedules, cancels and shows note reminder notifications. scheduleAlarm and cancelAlarm build
 * the same broadcast PendingIntent for AlarmReceiver, which then calls showNotification for a due
 * note. showNotification builds a notification that opens MainActivity, creates the channel on
 * Android 8 and above, and uses the sound saved in preferences.
 */
package com.gartavo.notepad.notes.utils;

import android.app.AlarmManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.gartavo.notepad.notes.MainActivity;
import com.gartavo.notepad.notes.MyApp;
import com.gartavo.notepad.notes.R;

public class NotificationHelper {
    public static void cancelAlarm() {
        Intent intent = new Intent(MyApp.instance, AlarmReceiver.class);
        AlarmManager alarmManager = (AlarmManager) MyApp.getAppContext().getSystemService(Context.ALARM_SERVICE);
        // Request code 1 and the same AlarmReceiver intent match the PendingIntent from
        // scheduleAlarm; any other code would cancel nothing.
        PendingIntent sender = PendingIntent.getBroadcast(MyApp.getAppContext(), 1, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        alarmManager.cancel(sender);
    }

    public static void scheduleAlarm(long startTimeInMillis) {
        Intent intent = new Intent(MyApp.instance, AlarmReceiver.class);
        // The PendingIntent is reused, so a new schedule replaces the pending alarm; only one
        // reminder alarm exists at a time.
        PendingIntent sender = PendingIntent.getBroadcast(MyApp.instance, 1, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmManager = (AlarmManager) MyApp.instance.getSystemService(Context.ALARM_SERVICE);

        final int apiLevel = Build.VERSION.SDK_INT;
        // The exact idle-allowed call lets the alarm fire during Doze, which the minute-precision
        // match in AlarmReceiver needs. setExact covers older versions, and set is the fallback
        // below KitKat.
        if (apiLevel >= Build.VERSION_CODES.M) {
            alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, startTimeInMillis, sender);
        } else if (apiLevel >= Build.VERSION_CODES.KITKAT) {
            alarmManager.setExact(AlarmManager.RTC_WAKEUP, startTimeInMillis, sender);
        } else {
            alarmManager.set(AlarmManager.RTC_WAKEUP, startTimeInMillis, sender);
        }
    }

    public static void showNotification(String channelID, String notifyTitle, String notificationText) {
        NotificationManager mNotificationManager = (NotificationManager) MyApp.getAppContext().getSystemService(Context.NOTIFICATION_SERVICE);
        Intent               mainIntent          = new Intent(MyApp.getAppContext(), MainActivity.class);
        // Tapping the notification opens MainActivity; auto-cancel then removes the notification.
        PendingIntent pendingIntent       = PendingIntent.getActivity(MyApp.getAppContext(), 0, mainIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Builder mNotificationBuilder = new NotificationCompat.Builder(MyApp.getAppContext(), channelID);
        mNotificationBuilder
                .setAutoCancel(true)
                .setContentIntent(pendingIntent)
                .setSmallIcon(R.drawable.ic_alarm)
                .setContentTitle(notifyTitle)
                .setLargeIcon(BitmapFactory.decodeResource(MyApp.getAppContext().getResources(), R.drawable.ic_time_up))
                .setContentText(notificationText);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel(channelID, "Notepad Notifications", NotificationManager.IMPORTANCE_DEFAULT);

            notificationChannel.setDescription("Notification for notes");
            notificationChannel.enableLights(true);
            notificationChannel.setLightColor(Color.BLUE);

            // Creating a channel whose ID already exists does not duplicate it, so this runs
            // safely on every notification.
            mNotificationManager.createNotificationChannel(notificationChannel);
            mNotificationBuilder.setWhen(System.currentTimeMillis());
            mNotificationBuilder.setShowWhen(true);
        }

        // Reads the "NotificationSound" key from the "Settings" preferences and falls back to the
        // system default notification sound URI.
        String notificationSound = MyApp.getAppContext().getSharedPreferences("Settings", 0).getString("NotificationSound", RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION).toString());
        Uri      alarmSound = Uri.parse(notificationSound);

        mNotificationBuilder.setSound(alarmSound);
        // A fixed ID means each new reminder replaces the previous one rather than stacking.
        int notificationID = 2;

        if (mNotificationManager != null)
            mNotificationManager.notify(notificationID, mNotificationBuilder.build());
    }
}
