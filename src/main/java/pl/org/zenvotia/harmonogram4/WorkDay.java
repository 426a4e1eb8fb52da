/*
 * Holds one scheduled work shift read from the database: its date, a squad number 1 to 5, a change
 * number 1 to 4 and the row id. The text getters read the active profile's preferences on every
 * call, so renamed squads or changes, or a switched date order, show up without rebuilding the
 * object. The int getters return the raw numbers that the list passes back to the add/edit screen.
 */
package pl.org.zenvotia.harmonogram4;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Calendar;

import static java.util.Calendar.DAY_OF_MONTH;
import static java.util.Calendar.MONTH;
import static java.util.Calendar.YEAR;

// informacje o zmianie roboczej
public class WorkDay {
    /**
     * The Calendar passed in is kept as it is, and getDate returns that same instance, so a caller
     * that changes it also changes this shift's date.
     */
    private Calendar rl_date;
    private int rl_squad;
    private int rl_change;

    private Context rl_context;

    /**
     * Database row id; the list uses it to delete this row or to send it on for an update.
     */
    private long rl_dbID;

    public WorkDay(Context cx, Calendar day, int squad, int change, long db_id) {
        // data zmiany
        rl_date = day;
        // squad/change - zmiana na ktora chodzimy
        rl_squad = squad;
        rl_change = change;
        rl_context = cx;

        rl_dbID = db_id;
    }

    // zwraca ID bazodanowe, objekt w liście na tej postawie identyfikujemy
    public long getId() {
        return rl_dbID;
    }

    // zwraca date w stringu
    public String getDateStr() {
        int y = rl_date.get(YEAR);
        // Calendar.MONTH is 0-based, hence m + 1 below: month index 0 is printed as 01.
        int m = rl_date.get(MONTH);
        int d = rl_date.get(DAY_OF_MONTH);

        SharedPreferences prefs = ProfileManager.getActiveProfilePrefs(rl_context);
        String data_str;
        // With the flag set, day 9 of month index 0 in year 7 prints as 09-01-0007; without it, as
        // 0007-01-09.
        if (prefs.getBoolean("VIEW_REV_DATE", false))
        {   // dzień-miesiąc-rok
            data_str = String.format("%02d-%02d-%04d", d, m + 1, y);
        } else
        {   // rok-miesiąc-dzień
            data_str = String.format("%04d-%02d-%02d", y, m + 1, d);
        }

        return data_str;
    }

    // zwraca date jako obiekt Calendar
    public Calendar getDate() {
        return rl_date;
    }

    // ... roczek
    public int getYear() { return rl_date.get(YEAR); }

    // ... miesiąc
    public int getMonth() { return rl_date.get(MONTH); }

    // ... dzień
    public int getDay() { return rl_date.get(DAY_OF_MONTH); }

    // zwraca oznaczenie zmiany (np "B") w stringu
    public String getSquadStr() {
        // Stays empty when rl_squad is outside 1..5, because no case matches.
        String ChName = new String();

        SharedPreferences prefs = ProfileManager.getActiveProfilePrefs(rl_context);
        switch (rl_squad) {
            case 1:
                ChName = prefs.getString("NAME_A", "A");
                break;
            case 2:
                ChName = prefs.getString("NAME_B", "B");
                break;
            case 3:
                ChName = prefs.getString("NAME_C", "C");
                break;
            case 4:
                ChName = prefs.getString("NAME_D", "D");
                break;
            case 5:
                ChName = prefs.getString("NAME_E", "E");
                break;
        }
        return ChName;
    }

    // zwraca oznaczenie zmiany (np "B") w formie liczby (1)
    public int getSquadInt() {
        return rl_squad;
    }

    // zwraca zmianę (np "1") w formie liczby (1)
    public int getChangeInt() {
        return rl_change;
    }

    // zwraca zmianę (np "1") w stringu
    public String getChangeStr() {
        // Stays empty when rl_change is outside 1..4, because no case matches.
        String ChName = new String();

        SharedPreferences prefs = ProfileManager.getActiveProfilePrefs(rl_context);
        switch (rl_change) {
            case 1:
                ChName  = prefs.getString("NAME_1", "1");
                break;
            case 2:
                ChName  = prefs.getString("NAME_2", "2");
                break;
            case 3:
                ChName  = prefs.getString("NAME_3", "3");
                break;
            case 4:
                ChName  = prefs.getString("NAME_4", "4");
                break;
        }
        return ChName;
    }
}
