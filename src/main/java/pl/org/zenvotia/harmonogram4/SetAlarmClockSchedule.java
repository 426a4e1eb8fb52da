/*
 * Keeps the daily scheduling broadcast in step with the GLOBAL_ALARM_ON setting. After boot, or
 * when the app broadcasts UPDATE_ALARM_NAME, onReceive arms a repeating daily alarm that triggers
 * SetAlarmClockCreate. When the update action arrives with the setting off, it instead cancels
 * that alarm, a pending alarm screen and an alarm notification, and removes the notification. Boot
 * with the setting off does nothing.
 */
package pl.org.zenvotia.harmonogram4;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import java.util.Calendar;

public class SetAlarmClockSchedule extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // boolean przedstawia co powienio się stać gdy dostane informacje o zmianie budzika.
        //true -> budzik powien się uruchomić
        // false -> budzik powien się zatrzymać
        boolean alarm_on = ProfileManager.getGlobalPrefs(context).getBoolean("GLOBAL_ALARM_ON", false);
        String action = intent.getAction();
        if (action.equals(Intent.ACTION_BOOT_COMPLETED)) {
            if (alarm_on) startScheduler(context);
        } else if (action.equals(PREFS.UPDATE_ALARM_NAME)) {
            if (alarm_on) startScheduler(context);
             else {
                 stopSchedulerAndService(context);
             }
        }
    }

    /**
     * Arms a daily RTC alarm at 00:00:45 local time today, aimed at SetAlarmClockCreate. That
     * moment is normally already past, and AlarmManager then fires it at once, so
     * SetAlarmClockCreate runs right away and can still set today's alarm. Later repeats come
     * every INTERVAL_DAY, and because RTC does not wake the device, a repeat waits until it is
     * next awake.
     */
    void startScheduler(Context context) {
        Calendar calendar = Calendar.getInstance();
        // czas startu Scheduler'a (który jest powtarzany codziennie (INTERVAL_DAY));)
        int start_hour = 0;
        int start_minute = 0;
        int start_second = 45;
        calendar.set(Calendar.HOUR_OF_DAY, start_hour);    // ustawiam godzinę
        calendar.set(Calendar.MINUTE, start_minute);
        calendar.set(Calendar.SECOND, start_second);
        calendar.set(Calendar.MILLISECOND, 0);
        int flags=Build.VERSION.SDK_INT>=Build.VERSION_CODES.S?PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_CANCEL_CURRENT:PendingIntent.FLAG_CANCEL_CURRENT;
        // Request code 0 and an intent equal to the earlier one, with FLAG_CANCEL_CURRENT, replace
        // any previous scheduler instead of stacking a second.
        PendingIntent sender = PendingIntent.getBroadcast(context, 0,
                new Intent(context, SetAlarmClockCreate.class), flags);
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        am.setRepeating(AlarmManager.RTC, calendar.getTimeInMillis(), AlarmManager.INTERVAL_DAY, sender);
    }

    /**
     * AlarmManager.cancel matches alarms by intent equality (component and action, not extras) and
     * by request code. Each PendingIntent here is therefore rebuilt with the same component and
     * request code 0 used when it was set; the activity one matches the snooze alarm registered by
     * SetAlarmClockShow.
     */
    void stopSchedulerAndService(Context context) {

        int flags=Build.VERSION.SDK_INT>=Build.VERSION_CODES.S?PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_CANCEL_CURRENT:PendingIntent.FLAG_CANCEL_CURRENT;
        // Anuluje SchedulerAlarmów
        PendingIntent sender = PendingIntent.getBroadcast(context, 0,new Intent(context, SetAlarmClockCreate.class), flags);
        // Anuluje BudzikMoje
        PendingIntent senderAlarm = PendingIntent.getActivity(context, 0, new Intent(context, SetAlarmClockShow.class), flags);
        // Anuluje BudzikPoprzez Notyfikacje
        PendingIntent senderNotification = PendingIntent.getBroadcast(context, 0, new Intent(context, NotificationAlarmShow.class), flags);
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        am.cancel(sender); // anuluje SchedulerAlarmów
        am.cancel(senderAlarm); // anuluje BudzikMoje
        am.cancel(senderNotification); // anuluje BudzikNotyfikacje
        // Removes an alarm notification already on screen, which cancelling its alarm would leave
        // in place.
        removeNotification(context);
    }

    private void removeNotification(Context context){
        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        mNotificationManager.cancel(NotificationAlarmShow.NOTIFICATION_ALARM_ID);
    }
}
