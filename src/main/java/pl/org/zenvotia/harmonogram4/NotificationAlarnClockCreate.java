/*
 * Builds the alarm notification, with a Stop action and an optional snooze action, and wraps it in
 * an intent for NotificationAlarmShow. It does not schedule anything itself: the caller, or
 * NotificationSnoozeRing, turns the returned intent into a broadcast PendingIntent for
 * AlarmManager.
 */
package pl.org.zenvotia.harmonogram4;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

// Tworze alarm ActionButton +
// Przycisk drzemki (NotificationSnoozeRing.java) i przycisk stop (NotificationStopRing.java)

public class NotificationAlarnClockCreate {

    static  Intent create(Context context, String uri_sound, boolean snooze, int snoozeMin, boolean shake_alarm_off) {

        final NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // The channel is created on every call. Creating a channel whose id already exists does
        // not make a duplicate, so repeated calls are harmless.
        NotificationChannel mChannel = new NotificationChannel(NotificationAlarmShow.NOTIFICATION_CHANNEL_ID, NotificationAlarmShow.NOTIFICATION_CHANNEL_ID,NotificationManager.IMPORTANCE_HIGH);

        mNotificationManager.createNotificationChannel(mChannel);
        Intent alarmOffIntent = new Intent(context, NotificationStopRing.class);

        // From Android 12 (API 31), PendingIntents must declare mutability, so FLAG_IMMUTABLE is
        // added there. FLAG_CANCEL_CURRENT replaces any earlier PendingIntent with the same
        // request code and intent.
        int flags = 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            flags = PendingIntent.FLAG_CANCEL_CURRENT|PendingIntent.FLAG_IMMUTABLE;
        } else {
            flags = PendingIntent.FLAG_CANCEL_CURRENT;
        }
        // Tapping the notification body and pressing the Stop action both fire this same broadcast
        // to NotificationStopRing.
        PendingIntent alarmOffPendingIntent = PendingIntent.getBroadcast(context, 0, alarmOffIntent, flags);
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context, NotificationAlarmShow.NOTIFICATION_CHANNEL_ID);

        mBuilder.setContentTitle(context.getResources().getString(R.string.app_name));
        mBuilder.setContentText("ALARM!!");
        mBuilder.setSmallIcon(R.mipmap.ic_launcher);
        mBuilder.setAutoCancel(false);  // Nie anuluj powiadomienia po kliknieciu
        mBuilder.setContentIntent(alarmOffPendingIntent); // Wylacz budzik przy kliknieciu w wpis
        mBuilder.setOngoing(true);      // Nieusuwaj przeciagnieciem
        mBuilder.setPriority(NotificationCompat.PRIORITY_HIGH);
        mBuilder.setCategory(NotificationCompat.CATEGORY_ALARM);
        mBuilder.addAction(R.drawable.ic_stat_alarm_off,context.getResources().getString(R.string.alarm_stop), alarmOffPendingIntent);

        // With snooze off, snoozeMin is forced to 0, so the extra put into the returned intent
        // says "no snooze" whatever was passed.
        if (! snooze) snoozeMin = 0;
        if (snooze) {
            Intent snoozeIntent = new Intent(context, NotificationSnoozeRing.class);
            snoozeIntent.putExtra(NotificationSnoozeRing.V_SNOOZE_MIN,snoozeMin);
            snoozeIntent.putExtra(NotificationSnoozeRing.V_SNOOZE_URI_SOUND, uri_sound);
            snoozeIntent.putExtra(NotificationSnoozeRing.V_SNOOZE_SHAKE_ALARM_OFF,shake_alarm_off);
            // This reuses request code 0, but the target receiver differs, so it does not replace
            // the stop PendingIntent.
            PendingIntent snoozePendingIntent = PendingIntent.getBroadcast(context, 0, snoozeIntent, flags);
            mBuilder.addAction(R.drawable.ic_stat_alarm_off,context.getResources().getString(R.string.setalarm_drzemka), snoozePendingIntent );
        }
        Notification notification = mBuilder.build();

        // The sound, snooze minutes and shake flag are carried along with the notification so
        // NotificationAlarmShow can start the ringtone.
        Intent notificationIntent = new Intent(context, NotificationAlarmShow.class);
        notificationIntent.putExtra(NotificationAlarmShow.V_NOTIFICATION, notification);
        notificationIntent.putExtra(NotificationAlarmShow.V_NOTIFICATION_URI_SOUND,uri_sound);
        notificationIntent.putExtra(NotificationAlarmShow.V_NOTIFICATION_SNOOZE_MIN,snoozeMin);
        notificationIntent.putExtra(NotificationAlarmShow.V_NOTIFICATION_SHAKE_ALARM_OFF,shake_alarm_off);

        return notificationIntent;

    }

}
