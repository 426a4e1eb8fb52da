/*
 * Handles the Stop action and taps on the notification. It stops the ringtone service and cancels
 * the alarm notification by its shared id. Unlike snooze, it schedules nothing further.
 */
package pl.org.zenvotia.harmonogram4;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

// Wylacz alarm ActionButton i usun Notification

public class NotificationStopRing extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Intent intent_s = new Intent(context, PlayRingToneService.class);
        context.stopService(intent_s);
        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        mNotificationManager.cancel(NotificationAlarmShow.NOTIFICATION_ALARM_ID);
    }

}
