/*
 * Handles the snooze action. It stops the ringtone service and removes the alarm notification,
 * then, if the snooze length is above 0, schedules the same alarm again that many minutes from
 * now. The new alarm is built by NotificationAlarnClockCreate.create with snooze still on, so the
 * next alarm shows the snooze button again.
 */
package pl.org.zenvotia.harmonogram4;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.Calendar;

public class NotificationSnoozeRing extends BroadcastReceiver {
    public static final String V_SNOOZE_MIN = "V_SNOOZE_MIN";    // Czas drzemki (minuty) - 0 wylacz przycisk drzemki
    public static final String V_SNOOZE_URI_SOUND = "V_SNOOZE_URI_SOUND"; // Alarm URI Dzwieku
    public static final String V_SNOOZE_SHAKE_ALARM_OFF = "V_SNOOZE_SHAKE_ALARM_OFF";

    @Override
    public void onReceive(Context context, Intent intent) {
        // A missing extra reads as 0, so nothing is rescheduled.
        int snoozeMin = intent.getIntExtra(V_SNOOZE_MIN,0);
        String uri_sound = intent.getStringExtra(V_SNOOZE_URI_SOUND);
        boolean shake_alarm_off = intent.getBooleanExtra(V_SNOOZE_SHAKE_ALARM_OFF,false);

        // Kasuj dzwonek i powiadomienie
        Intent intent_s = new Intent(context, PlayRingToneService.class);
        context.stopService(intent_s);
        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        mNotificationManager.cancel(NotificationAlarmShow.NOTIFICATION_ALARM_ID);

        if (snoozeMin >0) {

            // Ustaw powiadomienie
            Intent drzemka = NotificationAlarnClockCreate.create(context, uri_sound, true, snoozeMin, shake_alarm_off);
            // FLAG_CANCEL_CURRENT with request code 0 replaces any alarm broadcast still pending
            // for NotificationAlarmShow.
            int flags = PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE;
            PendingIntent drzemkaPendingIntent = PendingIntent.getBroadcast(context, 0,  drzemka, flags );
            Calendar drzemka_alarm_calendar = Calendar.getInstance();
            // The delay is counted from when the button is pressed. For example, 10 minutes
            // pressed at 07:00 rings at 07:10.
            drzemka_alarm_calendar.add(Calendar.MINUTE, snoozeMin);

            // Start drzemka
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

            // RTC_WAKEUP with setExactAndAllowWhileIdle fires at that wall-clock time, even if the
            // device is in Doze.
            alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, drzemka_alarm_calendar.getTimeInMillis(), drzemkaPendingIntent);
        }
    }
}
