package pl.org.zenvotia.harmonogram4;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Calendar;

import static java.util.Calendar.DAY_OF_MONTH;
import static java.util.Calendar.MONTH;
import static java.util.Calendar.YEAR;

// informacje o dniu wolnym
public class DayOFF {
    private Calendar do_date;
    private int do_squad;
    private long do_typeID;
    private String do_typeNameShort;
    private long do_dbID;
    private int do_tag;

    private Context do_context;

    /**
     * One day off of a squad, as read from the dayofflist and dayofftype join: its date, squad
     * number, type, database ID and tag (1 marks a leave day on demand).
     */
    public DayOFF(Context cx, Calendar day, int squad, long typeID, String typeName, String typeNameShort, long db_id, int tag) {
        do_date = day;
        do_squad = squad;
        do_typeID = typeID;
        do_typeNameShort = typeNameShort;
        do_dbID = db_id;
        do_tag = tag;
        do_context = cx;
    }

    // zwraca ID bazodanowe
    public long getId() {
        return do_dbID;
    }

    // zwraca date w stringu
    public String getDateStr() {
        // Calendar.MONTH is zero-based, hence m + 1 below. The preference is read on every call,
        // so a changed VIEW_REV_DATE applies without rebuilding the object.
        int y = do_date.get(YEAR);
        int m = do_date.get(MONTH);
        int d = do_date.get(DAY_OF_MONTH);

        SharedPreferences prefs = ProfileManager.getActiveProfilePrefs(do_context);
        if (prefs.getBoolean("VIEW_REV_DATE", false))
            return String.format("%02d-%02d-%04d", d, m + 1, y); // dzień-miesiąc-rok
        else
            return String.format("%04d-%02d-%02d", y, m + 1, d); // rok-miesiąc-dzień
    }

    // zwraca date jako obiekt Calendar
    public Calendar getDate() {
        // Returns the stored Calendar itself, not a copy, so a caller that changes it changes this
        // day off too.
        return do_date;
    }

    public int getYear() { return do_date.get(YEAR); }

    // miesiąc od 0
    public int getMonth() { return do_date.get(MONTH); }

    public int getDay() { return do_date.get(DAY_OF_MONTH); }

    // zwraca oznaczenie zmiany (np "B") w stringu
    public String getSquadStr() {
        SharedPreferences prefs = ProfileManager.getActiveProfilePrefs(do_context);
        // Squad numbers 1..5 map to the names of A..E, each falling back to its letter when no
        // name is set. Any other number, including 0, gives an empty string.
        switch (do_squad) {
            case 1:
                return prefs.getString("NAME_A", "A");
            case 2:
                return prefs.getString("NAME_B", "B");
            case 3:
                return prefs.getString("NAME_C", "C");
            case 4:
                return prefs.getString("NAME_D", "D");
            case 5:
                return prefs.getString("NAME_E", "E");
        }
        return "";
    }

    public int getSquadInt() {
        return do_squad;
    }

    public long getTypeID() {
        return do_typeID;
    }

    public String getTypeNameShort() {
        return do_typeNameShort;
    }

    public int getTagInt() {
        return do_tag;
    }
}
