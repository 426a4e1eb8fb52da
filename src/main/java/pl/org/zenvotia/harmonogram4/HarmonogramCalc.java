/*
 * Works out, for each squad and calendar day, which shift applies by stepping through a repeating
 * pattern of shift numbers (0 is a day off), counted from a per-squad start date read from the
 * profile's preferences. Every constructor loads the preferences, pattern and holiday table; the
 * two larger ones also open the database and load the day-off and work-day override lists for a
 * month or date range. getChangeDayStr and getShiftDayInt check those overrides before the
 * pattern, and for the custom pattern also turn configured weekends and holidays into days off.
 * isHoliday calls getHolidays whenever it meets a new year, which rewrites the movable dates in
 * the shared holiday list.
 */
package pl.org.zenvotia.harmonogram4;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimeZone;

public class HarmonogramCalc {
     /**
      * Squad IDs accepted by getChangeDayStr and getShiftDayInt, and compared with the squad
      * stored on day-off and work-day entries; any other value leaves the table index at 0.
      */
     static final int SQUAD_A = 1;
     static final int SQUAD_B = 2;
     static final int SQUAD_C = 3;
     static final int SQUAD_D = 4;
     static final int SQUAD_E=5;

    /**
     * Each built-in pattern is one repeating cycle of shift numbers, where 0 means no shift; the
     * cycle length is the array length used as the modulus in get_table_index.
     */
    private static final int[] zmiany123={1,1,1,1,0,2,2,2,2,0,3,3,3,3,0,0};//1,2,3,W
    private static final int[] zmiany321={1,1,1,1,0,3,3,3,3,0,0,2,2,2,2,0};//3,2,1,W
    private static final int[] zmiany321ww={1,1,1,1,0,0,3,3,3,3,0,2,2,2,2,0};//3,2,1,WW
    private static final int[] zmiany112233={1,1,2,2,3,3,0,0};//1,2,3,W
    private static final int[] zmiany1122333ww={1,1,2,2,3,3,3,0,0,1,1,2,2,2,3,3,0,0,1,1,1,2,2,3,3,0,0,0};//1,2,3,WW
    private static final int[] zmiany132={1,1,1,1,0,3,3,3,3,0,2,2,2,2,0,0};//1,3,2,W
    private static final int[] zmiany62={1,1,1,1,1,1,0,0,2,2,2,2,2,2,0,0,3,3,3,3,3,3,0,0};//6,2
    private static final int[] zmiany_5_123={1,1,2,2,3,3,0,0,0,0};

    /**
     * Pattern in use, chosen in HarmonogramCalcInit; it is either one of the shared static arrays
     * or custom_arr.
     */
    private  int[] zmiany=null;
    private  int[] custom_arr;
    private String zmiana1,zmiana2,zmiana3,zmiana4;

    /**
     * One cycle start per squad, each at midnight GMT, because clear() runs before set().
     */
    private  Calendar dt_startA,dt_startB,dt_startC,dt_startD,dt_startE;
    /**
     * Pattern type from preferences; only value 7 (custom) turns on the SatSunOFF and holidayOFF
     * overrides.
     */
    private  int akt_harmonogram=0;
    private boolean holidayOFF,SatSunOFF;

    private final Context hc_context;
    private Db_DataSource db;
    private ArrayList<DayOFF> dayOFFlist;
    private ArrayList<WorkDay> workDaylist;
    private SharedPreferences preferences;
    private ArrayList<holiday> holidaysList;
    /**
     * Year whose movable holiday dates are currently stored in holidaysList; 0 until getHolidays
     * first runs, so the first isHoliday call always computes them.
     */
    private int holidaysYear=0;

    /**
     * Loads only preferences and the pattern: db and the override lists stay unset, so this
     * instance is meant for isWork, getShiftDayInt and isHoliday style queries.
     */
    HarmonogramCalc(Context context){
        hc_context=context;

        HarmonogramCalcInit(0);
    }
    /**
     * Loads the overrides for one month and fills in that year's movable holidays straight away.
     */
    HarmonogramCalc(Context context,int rok,int miesiac){
        hc_context=context;
        HarmonogramCalcInit(0);
        db = new Db_DataSource(hc_context);
        db.open_R();
        dayOFFlist = db.getDayOFFs(rok, miesiac, 0);
        workDaylist = db.getWorkDays(rok, miesiac, 0);
        getHolidays(rok);
    }

    /**
     * Reads a given profile rather than the active one; movable holidays are computed for the
     * start year, and isHoliday recomputes them if the range crosses into another year.
     */
    HarmonogramCalc(Context context, Calendar date_from, Calendar date_till, long profile_ID){
        hc_context=context;
        HarmonogramCalcInit(profile_ID);
        db = new Db_DataSource(hc_context,profile_ID);
        db.open_R();
        dayOFFlist = db.getDayOFFs(date_from,date_till);
        workDaylist = db.getWorkDays(date_from, date_till);
        getHolidays(date_from.get(Calendar.YEAR));
    }

    /**
     * The profile_ID value 0 selects the active profile, which the first two constructors rely on.
     */
    private void HarmonogramCalcInit(long profile_ID){
        zmiany=null;
        if(profile_ID==0)preferences = ProfileManager.getActiveProfilePrefs(hc_context);
        else preferences = ProfileManager.getProfilePrefs(hc_context,profile_ID);
        akt_harmonogram = preferences.getInt("TYPE", PREFS.TYPE_DEFAULT);
        holidayOFF= preferences.getBoolean("TYPE_CUSTOM_HOLIDAY_OFF", false);
        SatSunOFF= preferences.getBoolean("TYPE_CUSTOM_SAT_SUN_OFF", false);
        switch (akt_harmonogram) {
            case 0:
                zmiany = zmiany123;
                break;
            case 1:
                zmiany = zmiany321;
                break;
            case 2:
                zmiany = zmiany321ww;
                break;
            case 3:
                zmiany = zmiany112233;
                break;
            case 4:
                zmiany = zmiany1122333ww;
                break;
            case 5:
                zmiany = zmiany132;
                break;
            case 6:
                zmiany = zmiany62;
                break;
            // Custom pattern: each character of the stored string becomes one day of the cycle.
            case 7: {
                String custom = preferences.getString("TYPE_CUSTOM", "");

                if (custom.length() > 0) {
                    char[] custom_ch_arr = custom.toCharArray();
                    // New int arrays start at zero, so a character other than 1 to 4 or W leaves
                    // that day as a day off.
                    custom_arr = new int[custom_ch_arr.length];
                    for (int i = 0; i < custom_ch_arr.length; i++) {
                        switch (custom_ch_arr[i]) {
                            case '1':
                                custom_arr[i] = 1;
                                break;
                            case '2':
                                custom_arr[i] = 2;
                                break;
                            case '3':
                                custom_arr[i] = 3;
                                break;
                            case '4':
                                custom_arr[i] = 4;
                                break;
                            case 'W':
                                custom_arr[i] = 0;
                                break;
                        }
                    }
                    zmiany = custom_arr;
                } else {
                    akt_harmonogram = 0;
                    zmiany = zmiany123;
                }
                break;
            }
            case 8:
                zmiany = zmiany_5_123;
                break;
        }

        // Month values from preferences go straight into Calendar.set, so they are zero-based.
        dt_startA = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
        dt_startA.clear();
        dt_startA.set(preferences.getInt("A_YEAR", PREFS.A_YEAR_DEFAULT), preferences.getInt("A_MONTH", PREFS.A_MONTH_DEFAULT),
                preferences.getInt("A_DAY", PREFS.A_DAY_DEFAULT));
        dt_startB = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
        dt_startB.clear();
        dt_startB.set(preferences.getInt("B_YEAR", PREFS.B_YEAR_DEFAULT), preferences.getInt("B_MONTH", PREFS.B_MONTH_DEFAULT),
                preferences.getInt("B_DAY", PREFS.B_DAY_DEFAULT));
        dt_startC = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
        dt_startC.clear();
        dt_startC.set(preferences.getInt("C_YEAR", PREFS.C_YEAR_DEFAULT), preferences.getInt("C_MONTH", PREFS.C_MONTH_DEFAULT),
                preferences.getInt("C_DAY", PREFS.C_DAY_DEFAULT));
        dt_startD = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
        dt_startD.clear();
        dt_startD.set(preferences.getInt("D_YEAR", PREFS.D_YEAR_DEFAULT), preferences.getInt("D_MONTH", PREFS.D_MONTH_DEFAULT),
                preferences.getInt("D_DAY", PREFS.D_DAY_DEFAULT));
        dt_startE = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
        dt_startE.clear();
        dt_startE.set(preferences.getInt("E_YEAR", PREFS.E_YEAR_DEFAULT), preferences.getInt("E_MONTH", PREFS.E_MONTH_DEFAULT),
                preferences.getInt("E_DAY", PREFS.E_DAY_DEFAULT));


        // Display names for shift numbers 1 to 4, used by get1234Name.
        zmiana1 = preferences.getString("NAME_1",  "1");
        zmiana2 = preferences.getString("NAME_2", "2");
        zmiana3 = preferences.getString("NAME_3",  "3");
        zmiana4 = preferences.getString("NAME_4",  "4");

        Resources res=hc_context.getResources();
        holidaysList=new ArrayList<>();
        // Month arguments to holiday are zero-based to match Calendar.MONTH.
        int country=preferences.getInt("COUNTRY",PREFS.COUNTRY_PL);
        if(country==PREFS.COUNTRY_PL){
            holidaysList.add(new holiday(0,1,res.getString(R.string.hol_nowyrok)));
            holidaysList.add(new holiday(0,6,res.getString(R.string.hol_trzechkroli)));
            holidaysList.add(new holiday(4,1,res.getString(R.string.hol_swietopracy)));
            holidaysList.add(new holiday(4,3,res.getString(R.string.hol_3maja)));
            holidaysList.add(new holiday(7,15,res.getString(R.string.hol_wniebowziecie)));
            holidaysList.add(new holiday(10,1,res.getString(R.string.hol_zmarlych)));
            holidaysList.add(new holiday(10,11,res.getString(R.string.hol_11listopad)));
            holidaysList.add(new holiday(11,25,res.getString(R.string.hol_bozenarodzenie)));
            holidaysList.add(new holiday(11,26,res.getString(R.string.hol_bozenarodzenie2)));
            // Placeholder entries for movable holidays: getHolidays overwrites indices 9 to 12 of
            // this list, so the fixed entries above must stay exactly nine long and in this order.
            holidaysList.add(new holiday(0, 0, res.getString(R.string.hol_wielkanoc)));
            holidaysList.add(new holiday(0, 0, res.getString(R.string.hol_wielkanoc2)));//zmienne
            holidaysList.add(new holiday(0, 0, res.getString(R.string.hol_zieloneswiatki)));
            holidaysList.add(new holiday(0, 0, res.getString(R.string.hol_bozecialo)));//koniec
        }else if(country==PREFS.COUNTRY_CZ){
            holidaysList.add(new holiday(0,1,res.getString(R.string.hol_cs_nowyrok)));
            holidaysList.add(new holiday(4,1,res.getString(R.string.hol_cs_swietopracy)));
            holidaysList.add(new holiday(4,8,res.getString(R.string.hol_cs_dzienzwyciestwa)));
            holidaysList.add(new holiday(6,5,res.getString(R.string.hol_cs_apostolow)));
            holidaysList.add(new holiday(6,6,res.getString(R.string.hol_cs_jana)));
            holidaysList.add(new holiday(8,28,res.getString(R.string.hol_cs_czeskiej)));
            holidaysList.add(new holiday(9,28,res.getString(R.string.hol_cs_republiki)));
            holidaysList.add(new holiday(10,17,res.getString(R.string.hol_cs_dzienwalki)));
            holidaysList.add(new holiday(11,24,res.getString(R.string.hol_cs_wigilia)));
            holidaysList.add(new holiday(11,25,res.getString(R.string.hol_cs_bozenarodzenie)));
            holidaysList.add(new holiday(11,26,res.getString(R.string.hol_cs_bozenarodzenie2)));
            // Movable entries sit at indices 11 and 12, after the eleven fixed ones; getHolidays
            // writes to those indices.
            holidaysList.add(new holiday(0, 0, res.getString(R.string.hol_cs_wielkipiatek)));//zmienne
            holidaysList.add(new holiday(0, 0, res.getString(R.string.hol_cs_wielkanoc2)));//koniec
        }

        // User-added holidays are appended after the built-in ones so the movable-holiday indices
        // stay fixed; they use a separate connection closed right away, not the db field.
        Db_DataSource db = new Db_DataSource(hc_context);
        db.open_R();
        ArrayList<AddHoliday> addHolidays=db.getAddHolidays();
        db.close();

        for (AddHoliday hol:addHolidays){
            holidaysList.add(new holiday(hol.getMonthInt(), hol.getDayInt(),hol.getNameStr()));
        }
    }

    // zwraca tru jesli dzien date obowiazuje zmiana
    // zwraca false jesli dzien date notmalnie powinien byc wolny
    boolean isWork(Calendar dt_start, Calendar date) {
        // Returns false only for a 0 in the pattern; day-off and work-day overrides are not
        // consulted here.
        int s=get_table_index(dt_start,date);
        if(zmiany[s]==0)
            return false;
        else{
            if(akt_harmonogram==7){ //dla harmonogramu useerskiego
                if(SatSunOFF && (date.get(Calendar.DAY_OF_WEEK)==Calendar.SATURDAY||date.get(Calendar.DAY_OF_WEEK)==Calendar.SUNDAY))
                    return false;
                if(holidayOFF && isHoliday(date))
                    return false;
            }
            return true;
        }
    }

    // dt_start to poczatek zmiany A
    // date to dzien ktory chce spawradzic

    private int get_table_index(Calendar dt_start, Calendar date) {
        // Maps a date to its position in the cycle that begins at dt_start, for dates before or
        // after it.
        int index;

        int zmiany_len=zmiany.length;
        // Example with a 16-day cycle: 19 days after the start gives 19 % 16 = 3, and zmiany123[3]
        // is 1.
        if (date.getTimeInMillis() > dt_start.getTimeInMillis()) {
            // Liczba dni oddzielajaca dt_start od date
            index = (int)(daysBetween(date, dt_start) % zmiany_len);

        } else if (date.getTimeInMillis() < dt_start.getTimeInMillis()) {
            // Counts backwards from the end of the cycle: 3 days before the start with a 16-day
            // cycle gives 16 - 3 = 13.
            index = (zmiany_len -
                    (int)(daysBetween(dt_start, date) % zmiany_len));
            // A whole number of cycles before the start gives 16 - 0 = 16, which is out of range,
            // so it wraps to 0.
            if(index==zmiany_len)
                index=0;

        } else {
            index = 0;
        }
        return index;
    }

    private long daysBetween(Calendar gc1, Calendar gc2) {
        long days;
        // The same calendar day counts as 0 even if the times differ, so a partial day never
        // yields a nonzero count.
        if ((gc1.get(Calendar.ERA)  == gc2.get(Calendar.ERA) ) &&
                (gc1.get(Calendar.YEAR) == gc2.get(Calendar.YEAR)) &&
                (gc1.get(Calendar.DAY_OF_YEAR) == gc2.get(Calendar.DAY_OF_YEAR))){
            return 0;
        }
        // Integer division truncates, so the result is whole days from gc2 to gc1 and negative
        // when gc1 is earlier.
        days = (gc1.getTimeInMillis()-gc2.getTimeInMillis())/(1000*60*60*24);
        return days;

    }

    //Algorytm Wielkanocy dla kalendarza gregoriańskiego

    void getHolidays(int year) {
        // Computes the Gregorian Easter date. Example for 2024: h = 4, l = 5, m = 0, n = 123, so
        // day = 123 % 31 + 1 = 31 and month = 123 / 31 - 1 = 2, which is the zero-based month for
        // March 31.
        int a, b, c, d, e, f, g, h, j, k, l, m, n, month, day;
        a = year % 19;
        b = year / 100;
        c = year % 100;
        d = b / 4;
        e = b % 4;
        f = (b + 8) / 25;
        g = (b - f + 1) / 3;
        h = (19 * a + b - d - g + 15) % 30;
        j = c / 4;
        k = c % 4;
        l = (32 + 2 * e + 2 * j - h - k) % 7;
        m = (a + 11 * h + 22 * l) / 451;
        n = h + l - 7 * m + 114;
        day = n % 31 + 1;
        month = n / 31 - 1;

        // The calendar is not cleared, so it keeps the current time of day; only the month and day
        // are read back.
        Calendar easter= Calendar.getInstance(TimeZone.getTimeZone("GMT"));
        easter.set(year,month,day);
        int country=preferences.getInt("COUNTRY",PREFS.COUNTRY_PL);
        // Polish movable dates are Easter, then Easter plus 1, 49 and 60 days; each add builds on
        // the previous one, which gives steps of 1, 48 and 11.
        if(country==PREFS.COUNTRY_PL) {
            holidaysList.get(9).h_month = easter.get(Calendar.MONTH);
            holidaysList.get(9).h_day = easter.get(Calendar.DAY_OF_MONTH);
            easter.add(Calendar.DATE, 1);
            holidaysList.get(10).h_month = easter.get(Calendar.MONTH);
            holidaysList.get(10).h_day = easter.get(Calendar.DAY_OF_MONTH);
            easter.add(Calendar.DATE, 48);
            holidaysList.get(11).h_month = easter.get(Calendar.MONTH);
            holidaysList.get(11).h_day = easter.get(Calendar.DAY_OF_MONTH);
            easter.add(Calendar.DATE, 11);
            holidaysList.get(12).h_month = easter.get(Calendar.MONTH);
            holidaysList.get(12).h_day = easter.get(Calendar.DAY_OF_MONTH);
        }else if(country==PREFS.COUNTRY_CZ) {
            //wielki piatek i 2 dzien wielkanocy
            easter.add(Calendar.DATE,-2);
            holidaysList.get(11).h_month = easter.get(Calendar.MONTH);
            holidaysList.get(11).h_day = easter.get(Calendar.DAY_OF_MONTH);
            easter.add(Calendar.DATE, 3);
            holidaysList.get(12).h_month = easter.get(Calendar.MONTH);
            holidaysList.get(12).h_day = easter.get(Calendar.DAY_OF_MONTH);
        }

        // Recording the year lets isHoliday skip this work for later dates in the same year.
        holidaysYear=year;
    }

    boolean isHoliday(Calendar c_date){
        int rok,msc,dzien;
        rok = c_date.get(Calendar.YEAR);
        msc = c_date.get(Calendar.MONTH);
        dzien= c_date.get(Calendar.DAY_OF_MONTH);

        // Years before 2011 are never treated as holidays.
        if (rok<2011)
            return false;
        else{
        if(holidaysYear!=rok)
            getHolidays(rok);
            // Compares only month and day, because the movable entries already hold this year's
            // dates.
            for (holiday hol: holidaysList) {
                if (hol.h_month == msc && hol.h_day == dzien)
                    return true;
            }
            return false;
        }
    }

    private int getZmiana(int index) {
        return zmiany[index];
    }

    private String getOFFstr(int squadID,Calendar date_chck){
        // Only the first entry matching both date and squad counts; the comparison needs the dates
        // to match exactly, including time.
        for (DayOFF day : dayOFFlist){
            if(day.getDate().compareTo(date_chck)==0) {
                if (day.getSquadInt() == squadID) {
                    // Type U entries with tag 1 get an extra marker character appended to their
                    // short name.
                    if((day.getTypeID()==DayOFFtype.TYPE_ID_U) && (day.getTagInt()==1))
                        return day.getTypeNameShort()+"\u017c";
                    else
                        return day.getTypeNameShort();
                }
            }
        }
        return null;
    }
    /**
     * Uses the same matching as getOFFstr but returns the type ID; 0 means no day off.
     */
    long getOFF_ID(int squadID,Calendar date_chck){
        for (DayOFF day : dayOFFlist){
            if(day.getDate().compareTo(date_chck)==0) {
                if (day.getSquadInt() == squadID) {
                    if((day.getTypeID()==DayOFFtype.TYPE_ID_U) && (day.getTagInt()==1))
                        return day.getTypeID()*-1; // negative ID marks a tagged entry
                    else
                        return day.getTypeID();
                }
            }
        }
        return 0;
    }

    private String getWorkDay(int squadID,Calendar date_chck){
        for (WorkDay day : workDaylist){
            if(day.getDate().compareTo(date_chck)==0 && day.getSquadInt()==squadID)
                return day.getChangeStr();
        }
        return null;
    }

    /**
     * Returns the shift number of the first matching override, or 0 when there is none, so a
     * stored change of 0 is treated as no override.
     */
    private int getWorkDayInt(ArrayList<WorkDay> wdl,int squadID,Calendar date_chck){

        for (WorkDay day : wdl){
            if(day.getDate().compareTo(date_chck)==0 && day.getSquadInt()==squadID)
                return day.getChangeInt();
        }
        return 0;
    }

    ArrayList<holiday> getHolidaysList(){
        return holidaysList;
    }

    /**
     * Month is zero-based; for the movable entries, month and day hold the values from the last
     * year computed.
     */
    class holiday implements Comparable<holiday>{
        int h_month;
        int h_day;
        String h_name;
        holiday(int m, int d,String n){
            h_month=m;
            h_day=d;
            h_name=n;
        }

        @Override
        public int compareTo(holiday another) {
            // Orders by month and then day, because day is always below 100: (4,3) gives 403
            // against 1125 for (11,25), a negative result.
            return h_month*100+h_day - (another.h_month*100+another.h_day);
        }
    }

    /**
     * Needs db and both override lists, so it is for instances built with the database-loading
     * constructors.
     */
    public void close(){
        dayOFFlist.clear();
        workDaylist.clear();
        holidaysList.clear();
        db.close();
    }

    /**
     * The result comes from the first source that has an entry: the day-off short name, then the
     * work-day override text, then the pattern shift name.
     */
    String getChangeDayStr(int squad,Calendar date_chck){
        int s=0;
        switch (squad){
            case SQUAD_A: s=get_table_index(dt_startA, date_chck);break;
            case SQUAD_B: s=get_table_index(dt_startB, date_chck);break;
            case SQUAD_C: s=get_table_index(dt_startC, date_chck);break;
            case SQUAD_D: s=get_table_index(dt_startD, date_chck);break;
            case SQUAD_E: s=get_table_index(dt_startE, date_chck);break;
        }
        String r_str=getOFFstr(squad, date_chck);
        if(r_str==null){
            r_str=getWorkDay(squad,date_chck);
            if(r_str==null){
                r_str= get1234Name(getZmiana(s));
                //dla harmonogramu useerskiego:
                if(akt_harmonogram==7){
                    if(SatSunOFF && (date_chck.get(Calendar.DAY_OF_WEEK)==Calendar.SATURDAY||date_chck.get(Calendar.DAY_OF_WEEK)==Calendar.SUNDAY))
                        r_str=get1234Name(0);
                    if(holidayOFF && isHoliday(date_chck))
                        r_str=get1234Name(0);
                }
            }
        }
        return r_str;
    }

    /**
     * 0 shows as "-", and any number outside 0 to 4 gives an empty string.
     */
    private String get1234Name(int zm){
       if(zm==1) return zmiana1;
       else if(zm==2) return zmiana2;
       else if(zm==3) return zmiana3;
       else if(zm==4) return zmiana4;
       else if(zm==0) return "-";
       else return "";
    }
    /**
     * Numeric form of getChangeDayStr: it skips the day-off list and returns the work-day override
     * or the pattern value, where 0 means no shift.
     */
    int getShiftDayInt(int squad, Calendar date_chck){
        int s=0,zm;
        switch (squad){
            case SQUAD_A: s=get_table_index(dt_startA, date_chck);break;
            case SQUAD_B: s=get_table_index(dt_startB, date_chck);break;
            case SQUAD_C: s=get_table_index(dt_startC, date_chck);break;
            case SQUAD_D: s=get_table_index(dt_startD, date_chck);break;
            case SQUAD_E: s=get_table_index(dt_startE, date_chck);break;
        }
        zm=getWorkDayInt(workDaylist, squad, date_chck);
        if(zm==0){
            zm= getZmiana(s);
             //dla harmonogramu useerskiego:
            if(akt_harmonogram==7){

                if(SatSunOFF && (date_chck.get(Calendar.DAY_OF_WEEK)==Calendar.SATURDAY||date_chck.get(Calendar.DAY_OF_WEEK)==Calendar.SUNDAY))
                    zm=0;
                if(holidayOFF && isHoliday(date_chck))
                    zm=0;
            }
        }
        return zm;
    }

    /**
     * Both getNotes methods and getDayOFFtypeList use the db opened by a database-loading
     * constructor.
     */
    ArrayList<Note> getNotes(int year,int month){
        return db.getNotes(year, month);
    }
    ArrayList<Note> getNotes(Calendar date_from,Calendar date_to){
        return db.getNotes(date_from, date_to);
    }
    public ArrayList<DayOFFtype>  getDayOFFtypeList(){
        return db.getDayOFFtypeList();
    }
}
