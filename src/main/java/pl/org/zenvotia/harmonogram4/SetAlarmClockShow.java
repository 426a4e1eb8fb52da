/*
 * Full-screen alarm screen shown over the lock screen, reading squad, shift name, sound and snooze
 * settings from its intent extras under the V_ keys. The looping alarm sound starts in onResume
 * and is stopped and released in onPause, so leaving the screen in any way silences it. The snooze
 * button re-registers this same activity with the same extras a set number of minutes ahead, then
 * finishes; the stop button just finishes.
 */
package pl.org.zenvotia.harmonogram4;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.PowerManager;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import java.io.IOException;
import java.util.Calendar;

public class SetAlarmClockShow extends Activity {
    /**
     * Extra keys read from the starting intent; the snooze intent reuses the received bundle, so a
     * snoozed screen shows the same squad, shift and sound.
     */
    static final String V_SQUAD = "V_SQUAD";
    static final String V_CHANGE = "V_CHANGE";
    static final String V_ALARM_URI = "V_ALARM_URI";
    static final String V_SNOOZE_ON = "V_SNOOZE_ON";
    static final String V_SNOOZE_MIN = "V_SNOOZE_MIN";
    private MediaPlayer mMediaPlayer = null;
    private Uri alarmUri;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // wybudzenie ekranu i pokazanie budzika nad blokadą ekranu
        Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        window.addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        window.addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        setContentView(R.layout.setalarmstart);
        Bundle bundle = getIntent().getExtras();
        String squad = bundle.getString(V_SQUAD);
        String change = bundle.getString(V_CHANGE);
        // The URI string is parsed once here and played again on each onResume.
        alarmUri=Uri.parse(bundle.getString(V_ALARM_URI));
        // odbieram z intencji, czy snooze włączone
        boolean snooze_on=bundle.getBoolean(V_SNOOZE_ON);
        // oraz po ile minutach ma być odtwarzana drzemka
        int snooze_min=bundle.getInt(V_SNOOZE_MIN);
        // ustawiam nagłówki ( moja brygada, moja zmiana)
        ((TextView)findViewById(R.id.alarm_squad)).setText(getResources().getString(R.string.alarm_squad)+" "+squad);
        ((TextView)findViewById(R.id.alarm_change)).setText(getResources().getString(R.string.alarm_change)+" "+change);
        // The click listener is attached even when the button is hidden; a GONE view receives no
        // clicks.
        Button b_snooze=findViewById(R.id.alarm_snooze);
        // pokazuje przycisk z drzemką jeśli snooze włączone
        if (snooze_on) {
            b_snooze.setText(getResources().getString(R.string.setalarm_drzemka)+" "+Integer.toString(snooze_min)+" min.");
            b_snooze.setVisibility(View.VISIBLE);
        } else
            b_snooze.setVisibility(View.GONE);
        // finish() after scheduling leads to onPause, which stops the current sound.
        b_snooze.setOnClickListener(view -> {
            setSnooze(bundle,snooze_min);
            finish();
        });
        findViewById(R.id.alarm_stop).setOnClickListener(view -> {
            finish();
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // wlaczam dzwiek - jesli jest wlaczony
        playSound(alarmUri);

    }

    @Override
    protected void onPause() {
        // onPause: If we are still playing, stop playing
        if (this.mMediaPlayer != null) {
            // stop, reset and release free the player; playSound creates a fresh one on the next
            // resume.
            this.mMediaPlayer.stop();
            this.mMediaPlayer.reset();
            this.mMediaPlayer.release();
        }
        super.onPause();
    }

    /**
     * Schedules the snooze as now plus snooze_in_min minutes, e.g. 06:30 with 10 gives 06:40,
     * using RTC_WAKEUP so a sleeping device wakes. Request code 0 with FLAG_CANCEL_CURRENT
     * replaces an earlier snooze, and that component and code let SetAlarmClockSchedule cancel it.
     */
    private void setSnooze(Bundle bundle,int snooze_in_min) {
        // ustawiam budzik i wychodze
        Calendar alarmTime = Calendar.getInstance();
        alarmTime.add(Calendar.MINUTE,snooze_in_min);
        Intent intent = new Intent(SetAlarmClockShow.this,SetAlarmClockShow.class);
        intent.putExtras(bundle);
        PendingIntent pendingIntent = PendingIntent.getActivity(SetAlarmClockShow.this,0,intent,PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_CANCEL_CURRENT);
        AlarmManager am = (AlarmManager)getSystemService(Context.ALARM_SERVICE);
        am.set(AlarmManager.RTC_WAKEUP,alarmTime.getTimeInMillis(),pendingIntent);
    }

    // Play an alarm tone.
    private void playSound(Uri uri) {
        // A new player is made on every call, so each resume starts its own playback.
        this.mMediaPlayer = new MediaPlayer();
        try {
            this.mMediaPlayer.setAudioStreamType(AudioManager.STREAM_ALARM);
            this.mMediaPlayer.setDataSource(this, uri);
            final AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            // With the alarm stream muted nothing is prepared or started, so the screen shows
            // silently.
            if (audioManager.getStreamVolume(AudioManager.STREAM_ALARM) != 0) {
                // FULL_WAKE_LOCK keeps the screen and CPU on while the tone loops.
                this.mMediaPlayer.setWakeMode(this, PowerManager.FULL_WAKE_LOCK);
                this.mMediaPlayer.setLooping(true);
                this.mMediaPlayer.prepare();
                this.mMediaPlayer.start();
            }
          } catch (IOException e) {
            // The chosen tone cannot be read: the default alarm tone plays instead.
            this.mMediaPlayer.release();
            this.mMediaPlayer = null;
            Uri defaultUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM);
            // The equality check stops the retry from recursing when the default tone itself
            // cannot be read, so at most one fallback attempt is made.
            if (!defaultUri.equals(uri))
                playSound(defaultUri);
        }
    }
}
