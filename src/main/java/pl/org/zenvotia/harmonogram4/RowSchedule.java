/*
 * Holds the values for one dated schedule row, all set once in the constructor: five strings, the
 * date, a squad number, and holiday, note and free-day flags. Getters expose them. The date
 * getters derive day, month and year from the stored Calendar, and the Context supplies the
 * weekdays string array for the localized weekday name.
 */
package pl.org.zenvotia.harmonogram4;

import android.content.Context;

import java.util.Calendar;

public class RowSchedule {

    private String rl_A;
    private String rl_B;
    private String rl_C;
    private String rl_D;
    private String rl_E;

    private boolean rl_isHoliday;
    private boolean rl_isNote;
    private String rl_noteStr;
    /**
     * The caller's Calendar object itself is stored, so the date getters read whatever date it
     * holds at call time.
     */
    private Calendar rl_date;
    private int rl_mySquad;
    private boolean rl_mySquadFreeDay;
    private Context rl_context;

    public RowSchedule(
            Context p_context,
            String p_a,
            String p_b,
            String p_c,
            String p_d,
            String p_e,
            Calendar p_date,
            int p_mySquad,
            boolean p_isHoliday,
            boolean p_isNote,
            String p_noteStr,
            boolean p_mySquadFreeDay
    ) {
        this.rl_A = p_a;
        this.rl_B = p_b;
        this.rl_C = p_c;
        this.rl_D = p_d;
        this.rl_E = p_e;
        this.rl_date = p_date;
        this.rl_mySquad = p_mySquad;
        this.rl_isHoliday = p_isHoliday;
        this.rl_isNote = p_isNote;
        this.rl_noteStr = p_noteStr;
        this.rl_mySquadFreeDay = p_mySquadFreeDay;
        this.rl_context = p_context;
    }

    public boolean get_mySquadFreeDay() {
        return rl_mySquadFreeDay;
    }

    public String getDay() {
        return Integer.toString(rl_date.get(Calendar.DAY_OF_MONTH));
    }

    public int getDay_i() {
        return rl_date.get(Calendar.DAY_OF_MONTH);
    }

    /**
     * Calendar.MONTH is zero-based, so January returns 0 and December returns 11.
     */
    public int getMonth_i() {
        return rl_date.get(Calendar.MONTH);
    }

    public int getYear_i() {
        return rl_date.get(Calendar.YEAR);
    }

    public String getWDay() {
        return GetDayWeekName(rl_date.get(Calendar.DAY_OF_WEEK));
    }

    public String getA() {
        return rl_A;
    }

    public String getB() {
        return rl_B;
    }

    public String getC() {
        return rl_C;
    }

    public String getD() {
        return rl_D;
    }

    public String getE() {
        return rl_E;
    }

    public int getMySquad() {
        return rl_mySquad;
    }

    public boolean isHoliday() {
        return rl_isHoliday;
    }

    /**
     * Maps Calendar's day-of-week constants onto the weekdays array with Sunday at index 0; any
     * value other than Sunday through Friday, in practice Saturday, falls to index 6. For example,
     * Calendar.WEDNESDAY gives index 3.
     */
    private String GetDayWeekName(int wday) {
        return wday == Calendar.SUNDAY ? rl_context.getResources().getStringArray(R.array.weekdays)[0] :
                wday == Calendar.MONDAY ? rl_context.getResources().getStringArray(R.array.weekdays)[1] :
                wday == Calendar.TUESDAY ? rl_context.getResources().getStringArray(R.array.weekdays)[2] :
                wday == Calendar.WEDNESDAY ? rl_context.getResources().getStringArray(R.array.weekdays)[3] :
                wday == Calendar.THURSDAY ? rl_context.getResources().getStringArray(R.array.weekdays)[4] :
                wday == Calendar.FRIDAY ? rl_context.getResources().getStringArray(R.array.weekdays)[5] :
                        rl_context.getResources().getStringArray(R.array.weekdays)[6];
    }

    public boolean isNote() {
        return rl_isNote;
    }

    public String getNoteStr() {
        return rl_noteStr;
    }
}
