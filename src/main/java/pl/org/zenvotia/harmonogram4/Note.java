/*
 * An immutable note holding its database id, date parts and text, whose date is formatted in the
 * active profile's chosen order when it is read as text.
 */
package pl.org.zenvotia.harmonogram4;

import android.content.Context;
import android.content.SharedPreferences;

public class Note {
    private final long n_dbID;
    private final int n_year;
    private final int n_month;
    private final int n_day;
    private final String n_text;
    private final Context rl_context;

    Note(Context context, long dbID, int fy, int fm, int fd, String text) {
        n_dbID = dbID;
        n_year = fy;
        n_month = fm;
        n_day = fd;
        n_text = text;
        rl_context = context;
    }

    public long getId() { return n_dbID; }

    String getTextStr() { return n_text; }

    int getDayInt() { return n_day; }

    String getDateStr() {
        SharedPreferences pref = ProfileManager.getActiveProfilePrefs(rl_context);
        // Read on every call, so a changed setting applies to the next formatted date; the stored
        // month is zero-based, so index 0 prints as 01.
        boolean revDate = pref.getBoolean("VIEW_REV_DATE", false);
        if (revDate)
            return String.format("%02d-%02d-%04d", n_day, n_month + 1, n_year);
        else
            return String.format("%04d-%02d-%02d", n_year, n_month + 1, n_day);
    }

    int getYearInt() { return n_year; }

    int getMonthInt() { return n_month; }

}
