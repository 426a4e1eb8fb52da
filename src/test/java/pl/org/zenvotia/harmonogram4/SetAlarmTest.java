/*
 * Exercises the alarm clock end to end with the clock pinned to local noon. The tests set the
 * alarm in SetAlarm, let the daily scheduled run create an exact alarm for the shift time, fire it
 * to get the notification and the ringtone service, then use its snooze and stop actions and
 * finally turn the alarm off. Further tests run the daily creation broadcast alone under changing
 * settings, to show when nothing is armed, and check that the alarm screen falls back to the
 * default tone. setUp fixes the time zone and squad A's start date before each test, and the
 * shared AlarmManager shadow is read only after the main looper has been idled.
 */
package pl.org.zenvotia.harmonogram4;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.navigation.NavigationView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.util.Calendar;
import java.util.List;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

/**
 * Alarm clock (job 12): SetAlarm from the drawer, then the chain SetAlarmClockSchedule ->
 * SetAlarmClockCreate -> NotificationAlarmShow -> PlayRingToneService, snooze, stop and turning off.
 */
@RunWith(RobolectricTestRunner.class)
public class SetAlarmTest {
    /**
     * app and am are taken in setUp, after the default time zone has been replaced.
     */
    Application app;
    AlarmManager am;

    @Before
    public void setUp() {
        // local time 12:00 now, whatever the machine's clock says
        long now = System.currentTimeMillis();
        // offset moves local time to 12:00 whatever the time of day in UTC: if now is 03:00 UTC,
        // the remainder is 3 h, offset is +9 h and local time is 12:00; at 20:00 UTC, offset is -8
        // h. The remainder lies in [0, 24 h), so offset lies in (-12 h, 12 h].
        long offset = 12 * 3600000L - now % 86400000L;
        if (offset > 12 * 3600000L) offset -= 86400000L;
        // The replaced default zone is what Calendar.getInstance() in both the app and these tests
        // uses, so "today at 13:05" is always an hour ahead of now.
        TimeZone.setDefault(new SimpleTimeZone((int) offset, "ALARMTEST"));
        app = RuntimeEnvironment.getApplication();
        am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // With exact alarms allowed, saving arms alarms directly instead of asking for the
        // permission; the last test turns this off.
        ShadowAlarmManager.setCanScheduleExactAlarms(true);
        startSquadA(0); // squad A: first day of its shift-1 block today
    }

    /**
     * Moves squad A's start date in profile 1 back by daysAgo days, which chooses where in its
     * pattern today falls. Going by the test comments below, 0 puts today on the first shift-1
     * day, 5 on a shift-2 day and 4 on a free day, which fits a 1111W2222W pattern.
     */
    void startSquadA(int daysAgo) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, -daysAgo);
        ProfileManager.getProfilePrefs(app, 1).edit().putInt("A_YEAR", c.get(Calendar.YEAR))
                .putInt("A_MONTH", c.get(Calendar.MONTH)).putInt("A_DAY", c.get(Calendar.DAY_OF_MONTH)).commit();
    }

    /**
     * Today's local time at hour:minute, with seconds and milliseconds zeroed to match alarm
     * trigger times exactly.
     */
    long today(int hour, int minute) {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, minute);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }

    /**
     * Idling first lets any posted broadcasts and handlers finish, so the list shows what they
     * armed.
     */
    List<ScheduledAlarm> alarms() {
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(am).getScheduledAlarms();
    }

    /**
     * Sending the PendingIntent does only what the system would do when the alarm goes off; idling
     * then delivers the broadcast it carries.
     */
    void fire(ScheduledAlarm alarm) throws Exception {
        alarm.operation.send();
        shadowOf(Looper.getMainLooper()).idle();
    }

    SetAlarm openFromDrawer() {
        Harmonogram4 main = Robolectric.buildActivity(Harmonogram4.class).setup().get();
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.item_alarm, 0);
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(SetAlarm.class.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(SetAlarm.class, started).setup().get();
    }

    @Test
    public void alarmRingsOnShiftDayAndSnoozesStopsAndTurnsOff() throws Exception {
        SetAlarm screen = openFromDrawer();
        // The unsaved defaults are 06:00 for shift 1 and 14:00 for shift 2.
        assertEquals("06:00", ((Button) screen.findViewById(R.id.setalarm_time1)).getText().toString());
        assertEquals("14:00", ((Button) screen.findViewById(R.id.setalarm_time2)).getText().toString());
        assertEquals("Zmiana 1", ((CheckBox) screen.findViewById(R.id.setalarm_ch1)).getText().toString());

        ((CheckBox) screen.findViewById(R.id.setalarm_on)).setChecked(true);
        ((CheckBox) screen.findViewById(R.id.setalarm_ch1)).setChecked(true);
        screen.findViewById(R.id.setalarm_time1).performClick();
        TimePickerDialog tpd = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // 13:05 is after the pinned 12:00, so today's shift-1 alarm is still ahead.
        tpd.updateTime(13, 5);
        tpd.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("13:05", ((Button) screen.findViewById(R.id.setalarm_time1)).getText().toString());

        screen.findViewById(R.id.setalarm_uri).performClick();
        Intent picker = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(RingtoneManager.ACTION_RINGTONE_PICKER, picker.getAction());
        assertEquals(RingtoneManager.TYPE_ALARM, picker.getIntExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, -1));
        assertEquals(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM), picker.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI));
        Uri sound = Uri.parse("content://media/internal/audio/media/7");
        // Registering media info gives the shadow MediaPlayer a 60-second playable source for this
        // Uri; without it the chosen sound could not be prepared.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, sound), new ShadowMediaPlayer.MediaInfo(60000, 0));
        shadowOf(screen).receiveResult(picker, SetAlarm.RESULT_OK, new Intent().putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, sound));

        ((CheckBox) screen.findViewById(R.id.setalarm_snooze)).setChecked(true);
        ((EditText) screen.findViewById(R.id.setalarm_snooze_min)).setText("5");
        screen.findViewById(R.id.setalarm_save).performClick();

        // UPDATE_ALARM -> SetAlarmClockSchedule arms the daily run of SetAlarmClockCreate
        List<ScheduledAlarm> a = alarms();
        assertEquals(1, a.size());
        assertEquals(AlarmManager.INTERVAL_DAY, a.get(0).interval);
        // The daily run repeats every day from 45 seconds after local midnight today.
        assertEquals(today(0, 0) + 45000, a.get(0).triggerAtTime);
        fire(a.get(0));
        // SetAlarmClockCreate -> exact alarm at today's shift-1 time
        a = alarms();
        // The repeating run stays at index 0, and the created shift alarm is added at index 1.
        assertEquals(2, a.size());
        ScheduledAlarm ring = a.get(1);
        assertEquals(AlarmManager.RTC_WAKEUP, ring.type);
        assertEquals(today(13, 5), ring.triggerAtTime);
        // The alarm is set to go off while the device idles, and at exactly 13:05.
        assertTrue(ring.allowWhileIdle);
        fire(ring);

        // NotificationAlarmShow -> notification + PlayRingToneService with the chosen sound
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification n = shadowOf(nm).getNotification(NotificationAlarmShow.NOTIFICATION_ALARM_ID);
        assertNotNull(n);
        // The notification carries two actions: index 1 snoozes and index 0 stops, as used below.
        assertEquals(2, n.actions.length);
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(PlayRingToneService.class.getName(), service.getComponent().getClassName());
        assertEquals(sound.toString(), service.getStringExtra(PlayRingToneService.V_PLAYRINGTONE_URI_SOUND));
        AudioManager au = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        au.setStreamVolume(AudioManager.STREAM_RING, 5, 0); // the ringtone plays on its default stream
        au.setStreamVolume(AudioManager.STREAM_ALARM, 5, 0);
        // startCommand(0, 1) delivers the captured intent with no flags and start id 1, just as
        // the system would start the service.
        PlayRingToneService player = Robolectric.buildService(PlayRingToneService.class, service).create().startCommand(0, 1).get();
        assertTrue(player.ringtone.isPlaying());

        // snooze: sound and notification stop, a new ring 5 minutes on
        long before = System.currentTimeMillis();
        n.actions[1].actionIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(PlayRingToneService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertEquals(0, shadowOf(nm).size());
        a = alarms();
        // The snooze alarm is the last one armed, 5 minutes on as set in setalarm_snooze_min.
        ScheduledAlarm snooze = a.get(a.size() - 1);
        assertTrue(Math.abs(snooze.triggerAtTime - before - 5 * 60000) < 10000);
        fire(snooze);
        // Firing the snooze brings the same notification id back.
        n = shadowOf(nm).getNotification(NotificationAlarmShow.NOTIFICATION_ALARM_ID);
        assertNotNull(n);

        // stop: sound and notification stop
        n.actions[0].actionIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(shadowOf(app).getNextStoppedService());
        assertEquals(0, shadowOf(nm).size());

        // turning the alarm off cancels what is armed
        screen = openFromDrawer();
        // The reopened screen reflects the stored on state before it is cleared.
        assertTrue(((CheckBox) screen.findViewById(R.id.setalarm_on)).isChecked());
        ((CheckBox) screen.findViewById(R.id.setalarm_on)).setChecked(false);
        screen.findViewById(R.id.setalarm_save).performClick();
        // Saving with the alarm off cancels both the repeating run and any ring.
        assertEquals(0, alarms().size());
        // No permission dialog may be left showing after the save.
        assertTrue(ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void alarmScreenPlaysTheDefaultAlarmWhenItsToneCannotBeRead() {
        // The exception registered for this Uri makes setting it as a data source fail, and the
        // default alarm Uri is registered as playable.
        Uri gone = Uri.parse("content://media/internal/audio/media/99");
        ShadowMediaPlayer.addException(DataSource.toDataSource(app, gone), new IOException("gone"));
        Uri fallback = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, fallback), new ShadowMediaPlayer.MediaInfo(60000, 0));
        ((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).setStreamVolume(AudioManager.STREAM_ALARM, 5, 0);
        SetAlarmClockShow show = Robolectric.buildActivity(SetAlarmClockShow.class, new Intent(app, SetAlarmClockShow.class)
                .putExtra(SetAlarmClockShow.V_ALARM_URI, gone.toString())).setup().get();
        // The screen's player sits in a private field, read by reflection.
        MediaPlayer player = ReflectionHelpers.getField(show, "mMediaPlayer");
        assertTrue(player.isPlaying());
        // The player that ended up playing has the default alarm Uri as its source.
        assertEquals(DataSource.toDataSource(app, fallback), shadowOf(player).getDataSource());
    }

    /** Runs the daily SetAlarmClockCreate broadcast on a clean AlarmManager; returns what it armed. */
    List<ScheduledAlarm> dailyRun(SharedPreferences.Editor e) {
        e.commit();
        am.cancelAll();
        app.sendBroadcast(new Intent(app, SetAlarmClockCreate.class));
        return alarms();
    }

    @Test
    public void armsOnlyAnEnabledShiftStillAheadOnAWorkDayAndAsksForExactAlarms() {
        SharedPreferences.Editor e = ProfileManager.getGlobalPrefs(app).edit().putBoolean("GLOBAL_ALARM_ON", true)
                .putString("GLOBAL_ALARM_URI", "content://settings/system/alarm_alert");
        // Shift 1 enabled at 13:05, still ahead of 12:00 today, gives one alarm at that time.
        assertEquals(today(13, 5), dailyRun(e.putBoolean("GLOBAL_ALARM_CH1", true).putInt("GLOBAL_ALARM_TIME1", 1305)).get(0).triggerAtTime);
        // 11:00 is already behind the pinned noon, so nothing is armed.
        assertEquals(0, dailyRun(e.putInt("GLOBAL_ALARM_TIME1", 1100)).size()); // time already past
        // Back to 13:05 but with shift 1 disabled, nothing is armed.
        assertEquals(0, dailyRun(e.putInt("GLOBAL_ALARM_TIME1", 1305).putBoolean("GLOBAL_ALARM_CH1", false)).size()); // shift off
        // squad A works shift 2 today: its time not saved yet gives PREFS' 14:00
        startSquadA(5);
        // Shift 2 is enabled here while shift 1 stays disabled.
        assertEquals(today(14, 0), dailyRun(e.putBoolean("GLOBAL_ALARM_CH2", true)).get(0).triggerAtTime);
        startSquadA(4);
        // Today is a free day for squad A, so the enabled shift 2 does not matter.
        assertEquals(0, dailyRun(e).size()); // free day in the pattern
        // a day off entered for squad A on its shift-1 day
        startSquadA(0);
        Db_DataSource db = new Db_DataSource(app, 1);
        db.open_RW();
        db.insertDayOFF(1, 1, Calendar.getInstance(), 0);
        db.close();
        // Shift 1 is enabled again on squad A's shift-1 day, yet the day off stops the alarm.
        assertEquals(0, dailyRun(e.putBoolean("GLOBAL_ALARM_CH1", true)).size());

        // saving with the alarm on where exact alarms are not allowed: the dialog leads to the setting
        ShadowAlarmManager.setCanScheduleExactAlarms(false);
        // The screen is started without an intent; GLOBAL_ALARM_ON was stored as true by the runs
        // above, so saving goes the alarm-on way.
        SetAlarm screen = Robolectric.buildActivity(SetAlarm.class).setup().get();
        screen.findViewById(R.id.setalarm_save).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The dialog's positive button opens the system setting for exact alarms.
        assertEquals(Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM, shadowOf(screen).getNextStartedActivity().getAction());
    }
}
