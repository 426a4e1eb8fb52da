/*
 * Receives the scheduled alarm broadcast built by NotificationAlarnClockCreate.create. It posts
 * the prebuilt notification carried in the intent and then starts PlayRingToneService with the
 * sound URI and the shake-to-stop flag. NotificationStopRing and NotificationSnoozeRing undo both
 * steps.
 */
package pl.org.zenvotia.harmonogram4;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import androidx.legacy.content.WakefulBroadcastReceiver;

// Odbior przypomnienie/budzika i ustaw alert

public class NotificationAlarmShow extends WakefulBroadcastReceiver {
    /**
     * The alarm notification always uses this one id, so a new alarm replaces the shown one and
     * the stop and snooze receivers can cancel it by id.
     */
    public static final int NOTIFICATION_ALARM_ID = 0;

    public static final String V_NOTIFICATION = "NOTIFICATION";
    public static final String V_NOTIFICATION_URI_SOUND = "NOTIFICATION_URI_SOUND";

    public static final String V_NOTIFICATION_SNOOZE_MIN = "V_NOTIFICATION_SNOOZE_MIN"; // Czas drzemki (minuty) - 0 wylacz przycisk drzemki

    public static final String V_NOTIFICATION_SHAKE_ALARM_OFF = "V_NOTIFICATION_SHAKE_ALARM_OFF";// Odrzucenie budzika przez potrzasniecie? true-tak

    public static final String NOTIFICATION_CHANNEL_ID = "Harmonogram+";

    @Override
    public void onReceive(Context context, Intent intent) {
        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // The Notification was built ahead of time and travels as a Parcelable extra, so it is
        // posted here unchanged.
        Notification notification = intent.getParcelableExtra(V_NOTIFICATION);
        final String uri_sound = intent.getStringExtra(V_NOTIFICATION_URI_SOUND);
        // If the extra is missing, shaking does not stop the alarm.
        final boolean shake_off = intent.getBooleanExtra(V_NOTIFICATION_SHAKE_ALARM_OFF,false);

        mNotificationManager.notify(NOTIFICATION_ALARM_ID, notification);

        // Only the sound URI and shake flag are passed on; the sound itself is handled by the
        // service.
        Intent intent_r = new Intent(context, PlayRingToneService.class);
        intent_r.putExtra(PlayRingToneService.V_PLAYRINGTONE_URI_SOUND,uri_sound);
        intent_r.putExtra(PlayRingToneService.V_PLAYRINGTON_GESTURE_ALARMOFF,shake_off);

        context.startService(intent_r);

    }
}
