/*
 * Holds one user-added holiday row as plain values: the database id, the zero-based month, the
 * day, the name and a tag.
 */
package pl.org.zenvotia.harmonogram4;

import android.content.Context;

public class AddHoliday {
    private Context rl_context;
    private long h_dbID;
    private int h_month, h_day, h_tag;
    private String h_name;

    AddHoliday(Context context, long h_dbID_, int h_month_, int h_day_, String h_name_, int h_tag_) {
        h_dbID = h_dbID_;
        h_month = h_month_;
        h_day = h_day_;
        h_name = h_name_;
        h_tag = h_tag_;
        rl_context = context;
    }

    public long getId() {
        return h_dbID;
    }

    String getNameStr() {
        return h_name;
    }

    int getDayInt() {
        return h_day;
    }

    int getMonthInt() {
        return h_month;
    }

    int getTagInt() {
        return h_tag;
    }

    /**
     * Adds one to the zero-based month for display, so month 0 with day 5 gives "01-05".
     */
    String getDateStr() {
        return String.format("%02d-%02d", h_month + 1, h_day);
    }
}
