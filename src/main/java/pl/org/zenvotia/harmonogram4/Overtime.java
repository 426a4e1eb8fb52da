/*
 * Holds one overtime entry read from the database and formats it for display. getDateStr and
 * getSquadStr read the active profile's preferences on each call, so a changed date order or squad
 * name shows without rebuilding the object.
 */
package pl.org.zenvotia.harmonogram4;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * One overtime row: squad as the list's spinner position (0 "all", 1..5 A..E), date with a zero-based
 * month, hours and minutes.
 */
public class Overtime {
    private final long o_dbID;
    private final int o_squad, o_year, o_month, o_day, o_hours, o_mins;
    private final Context o_context;

    Overtime(Context context, long dbID, int squad, int y, int m, int d, int hours, int mins) {
        o_context = context;
        o_dbID = dbID;
        o_squad = squad;
        o_year = y;
        o_month = m;
        o_day = d;
        o_hours = hours;
        o_mins = mins;
    }

    public long getId() { return o_dbID; }

    int getSquadInt() { return o_squad; }

    int getYear() { return o_year; }

    int getMonth() { return o_month; }

    int getDay() { return o_day; }

    int getHours() { return o_hours; }

    int getMins() { return o_mins; }

    String getDateStr() {
        SharedPreferences pref = ProfileManager.getActiveProfilePrefs(o_context);
        // The month is stored zero-based, hence the +1: year 2024, month 0, day 5 gives 05-01-2024
        // with VIEW_REV_DATE set, otherwise 2024-01-05.
        if (pref.getBoolean("VIEW_REV_DATE", false))
            return String.format("%02d-%02d-%04d", o_day, o_month + 1, o_year);
        return String.format("%04d-%02d-%02d", o_year, o_month + 1, o_day);
    }

    String getSquadStr() {
        if (o_squad == 0) return o_context.getResources().getString(R.string.wszystkie);
        // Squad 2 gives 'A' + 1 = 'B', so the name is read from NAME_B, with "B" as the fallback.
        String letter = String.valueOf((char) ('A' + o_squad - 1));
        return ProfileManager.getActiveProfilePrefs(o_context).getString("NAME_" + letter, letter);
    }

    // czas nadgodzin, np. "2:30"
    String getTimeStr() { return String.format("%d:%02d", o_hours, o_mins); }
}
