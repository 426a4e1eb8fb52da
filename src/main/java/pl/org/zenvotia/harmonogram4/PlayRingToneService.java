/*
 * Plays an alarm sound as a started service and, when asked, stops it after three shakes of the
 * phone. onStartCommand reads the sound URI and a shake flag from the Intent. stopService cancels
 * the alarm notification and stops the service, and onDestroy then halts the ringtone and the
 * shake detector.
 */
package pl.org.zenvotia.harmonogram4;

import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.hardware.SensorManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.IBinder;

import com.squareup.seismic.ShakeDetector;

public class PlayRingToneService extends Service
{
    Ringtone ringtone = null;

    private ShakeDetector shakeDetector = null;
    /**
     * This is needed inside the anonymous ShakeDetector listener, where this refers to the
     * listener.
     */
    final PlayRingToneService thisService = this;
    public static final String V_PLAYRINGTONE_URI_SOUND = "V_PLAYRINGTONE_URI_SOUND";
    public static final String V_PLAYRINGTON_GESTURE_ALARMOFF = "V_PLAYRINGTON_GESTURE_ALARMOFF";
    int shakeCount = 0;

    void stopService()
    {
        // Usuń powiadomienie
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(NotificationAlarmShow.NOTIFICATION_ALARM_ID);

        // Wyłącz
        thisService.stopSelf();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int id)
    {
        String uri_sound = intent.getStringExtra(V_PLAYRINGTONE_URI_SOUND);
        boolean gesture_alarmoff = intent.getBooleanExtra(V_PLAYRINGTON_GESTURE_ALARMOFF, false);

        ringtone = RingtoneManager.getRingtone(this, Uri.parse(uri_sound));
        ringtone.play();

        if (gesture_alarmoff)
        {
            SensorManager sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);

            // Trzecie potrząśnięcie wyłącza alarm
            shakeDetector = new ShakeDetector(new ShakeDetector.Listener()
            {
                @Override
                public void hearShake()
                {
                    shakeCount++;

                    // A count greater than 2 means the third shake, and the counter is reset
                    // before stopping.
                    if (shakeCount > 2)
                    {
                        thisService.shakeCount = 0;
                        stopService();
                    }
                }
            });
            shakeDetector.start(sensorManager);
        }

        // START_NOT_STICKY means that if the system kills the service it is not restarted, so a
        // killed alarm stays silent.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy()
    {
        if (ringtone != null)
            ringtone.stop();
        if (shakeDetector != null)
        {
            shakeDetector.stop();
        }
    }


    @Override
    public IBinder onBind(Intent intent)
    {
        return null;
    }
}
