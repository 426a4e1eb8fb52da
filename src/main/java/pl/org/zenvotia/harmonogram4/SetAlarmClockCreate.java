/*
 * Runs on each scheduler broadcast. If the chosen squad works today and that shift's alarm time is
 * still ahead, it sets an exact wake-up alarm for that time. onReceive reads the global alarm
 * settings and the four per-shift times from preferences, and asks HarmonogramCalc for today's off
 * state and shift number. It then looks up the squad and shift display names in the alarm profile
 * and hands everything to setAlarm. Times travel as packed integers (hour*100+minute) through
 * packTime, AlarmChangesTimes and the two getters that split them again.
 */
package pl.org.zenvotia.harmonogram4;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimeZone;

public class SetAlarmClockCreate extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Calendar now = Calendar.getInstance();
        SharedPreferences globalPrefs = ProfileManager.getGlobalPrefs(context);
        // The profile id chooses which schedule HarmonogramCalc reads and which profile's names
        // label the alarm.
        long alarm_prof_id = globalPrefs.getLong("GLOBAL_ALARM_PROFILE", PREFS.GLOBAL_ALARM_PROFILE_DEFAULT);
        String GLOBAL_ALARM_URI = globalPrefs.getString("GLOBAL_ALARM_URI", "");
        int GLOBAL_ALARM_SQUAD = globalPrefs.getInt("GLOBAL_ALARM_SQUAD", PREFS.GLOBAL_ALARM_SQUAD_DEFAULT);
        boolean GLOBAL_ALARM_SNOOZE_ON = globalPrefs.getBoolean("GLOBAL_ALARM_SNOOZE_ON", false);
        int GLOBAL_ALARM_SNOOZE_ON_MIN = globalPrefs.getInt("GLOBAL_ALARM_SNOOZE_ON_MIN", PREFS.GLOBAL_ALARM_SNOOZE_MIN_DEFAULT);
        boolean GLOBAL_ALARM_SHAKE_ALARM_OFF = globalPrefs.getBoolean("GLOBAL_ALARM_SHAKE_ALARM_OFF", false);

        // Entry n of this list holds the alarm time for shift number n+1, so the shift number
        // found later is used minus one as the index; a disabled entry yields -1.
        ArrayList<AlarmChangesTimes> alarmChanges = new ArrayList<AlarmChangesTimes>();
        alarmChanges.add(new AlarmChangesTimes(globalPrefs.getInt("GLOBAL_ALARM_TIME1", PREFS.GLOBAL_ALARM_TIME1_DEFAULT),
                globalPrefs.getBoolean("GLOBAL_ALARM_CH1", false)));
        alarmChanges.add(new AlarmChangesTimes(globalPrefs.getInt("GLOBAL_ALARM_TIME2", PREFS.GLOBAL_ALARM_TIME2_DEFAULT),
                globalPrefs.getBoolean("GLOBAL_ALARM_CH2", false)));
        alarmChanges.add(new AlarmChangesTimes(globalPrefs.getInt("GLOBAL_ALARM_TIME3", PREFS.GLOBAL_ALARM_TIME3_DEFAULT),
                globalPrefs.getBoolean("GLOBAL_ALARM_CH3", false)));
        alarmChanges.add(new AlarmChangesTimes(globalPrefs.getInt("GLOBAL_ALARM_TIME4", PREFS.GLOBAL_ALARM_TIME4_DEFAULT),
                globalPrefs.getBoolean("GLOBAL_ALARM_CH4", false)));


        // Rebuilds today's local calendar date as midnight in GMT, with clear() zeroing every
        // other field, so the schedule lookup gets a pure date with no hour or zone offset; for
        // example a local 23:50 on the 5th still gives the 5th at 00:00 GMT.
        Calendar c = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
        c.clear();
        c.set(Calendar.YEAR, now.get(Calendar.YEAR));
        c.set(Calendar.MONTH, now.get(Calendar.MONTH));
        c.set(Calendar.DATE, now.get(Calendar.DAY_OF_MONTH));

        String shiftName = "";

        HarmonogramCalc obiekt_harmonogram = new HarmonogramCalc(context, c, c, alarm_prof_id);

        // brygada nie ma wolnego w ten dzień
        if (obiekt_harmonogram.getOFF_ID(GLOBAL_ALARM_SQUAD, c) == 0) {
            // sprawdzam jaka to zmiana i co z alarmem na tą zmianę.
            int sch_shift = obiekt_harmonogram.getShiftDayInt(GLOBAL_ALARM_SQUAD, c);
            if (sch_shift != 0) {
                // Shift 2 with a stored time of 630 gives 630 here, or -1 when that shift's alarm
                // is switched off.
                int sch_alarm_time = alarmChanges.get(sch_shift - 1).getAlarmPackTime();
                // Only a time still later today is set: at 05:45 now packs to 545, so 630 is
                // scheduled while 500 is skipped until the next daily run.
                if (sch_alarm_time != -1 && sch_alarm_time > packTime(now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE))) {

                    // zapisuje po co budzik
                    SharedPreferences profile_prefs = ProfileManager.getProfilePrefs(context, alarm_prof_id);
                    // brygada
                    String squad = "";
                    // Squad numbers 1 to 5 map to the profile's NAME_A to NAME_E, falling back to
                    // the bare letter; any other number leaves the name empty.
                    switch (GLOBAL_ALARM_SQUAD) {
                        case 1:
                            squad = profile_prefs.getString("NAME_A", "A");
                            break;
                        case 2:
                            squad = profile_prefs.getString("NAME_B", "B");
                            break;
                        case 3:
                            squad=profile_prefs.getString("NAME_C","C");
                            break;

                        case 4:
                            squad=profile_prefs.getString("NAME_D","D");
                            break;
                        case 5:
                            squad = profile_prefs.getString("NAME_E","E");
                    }
                    // Shift numbers 1 to 4 map to NAME_1 to NAME_4 in the same way; any other
                    // number leaves shiftName empty.
                    switch (sch_shift) {
                        case 1:
                            shiftName = profile_prefs.getString("NAME_1","1");
                            break;
                        case 2:
                            shiftName = profile_prefs.getString("NAME_2","2");
                            break;
                        case 3:
                            shiftName = profile_prefs.getString("NAME_3","3");
                            break;
                        case 4:
                            shiftName = profile_prefs.getString("NAME_4","4");
                    }
                    // now is passed in and gets its hour and minute overwritten, so the alarm
                    // keeps today's local date.
                    setAlarm(context, now, sch_alarm_time, alarm_prof_id, squad, shiftName, GLOBAL_ALARM_URI, GLOBAL_ALARM_SNOOZE_ON, GLOBAL_ALARM_SNOOZE_ON_MIN, GLOBAL_ALARM_SHAKE_ALARM_OFF);
                }
            }
        }
        obiekt_harmonogram.close();
    }

    int getHourFromPackTime(int packtime) {
        return packtime / 100;
    }

    int getMinuteFromPackTime(int packtime) {
        return packtime % 100;
    }

    /**
     * Moves c to alarmtime on its current day, with seconds and milliseconds zeroed, and registers
     * a broadcast for that moment. Request code 0 with FLAG_CANCEL_CURRENT means a later call
     * replaces the pending alarm built from an equal intent instead of adding a second one.
     */
    void setAlarm(Context context, Calendar c, int alarmtime, long alarm_prof_id, String squad,
                  String change, String alarmSound, boolean snoozeOn, int snoozeDelay, boolean shakeOff) {
        c.set(Calendar.HOUR_OF_DAY, getHourFromPackTime(alarmtime));    // ustawiam godzinę
        c.set(Calendar.MINUTE, getMinuteFromPackTime(alarmtime));
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        PendingIntent sender;
        // Android 12 and later require an explicit mutability flag on every PendingIntent, so
        // FLAG_IMMUTABLE is added only there.
        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.S)
            sender=PendingIntent.getBroadcast(context,0,NotificationAlarnClockCreate.create(context,alarmSound,snoozeOn,snoozeDelay,shakeOff),PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_CANCEL_CURRENT);
        else
            sender=PendingIntent.getBroadcast(context,0,NotificationAlarnClockCreate.create(context,alarmSound,snoozeOn,snoozeDelay,shakeOff),PendingIntent.FLAG_CANCEL_CURRENT);
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // RTC_WAKEUP wakes the device, and setExactAndAllowWhileIdle lets the alarm fire on time
        // even in Doze.
        am.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, c.getTimeInMillis(), sender);
    }

    /**
     * Packs a clock time into one comparable int, e.g. 7:05 becomes 705; the order of packed
     * values matches the order of times within a day.
     */
    int packTime(int hour, int minute) {
        return hour * 100 + minute;
    }

    /**
     * Holds one shift's configured alarm time, split from its packed form, plus whether that alarm
     * is enabled.
     */
    static class AlarmChangesTimes {
        int _hour;
        int _minute;
        boolean _enable;

        AlarmChangesTimes(int packtime, boolean enable) {
            _hour = packtime / 100;
            _minute = packtime % 100;
            _enable = enable;
        }

        /**
         * -1 is below every packed time, so the caller's later-than-now test would reject a
         * disabled entry even without its explicit -1 check.
         */
        int getAlarmPackTime() {
            // zwracam czas na następny alarm
            if (_enable)
                return _hour * 100 + _minute;
            return -1;
        }
    }
}
