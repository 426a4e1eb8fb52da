/*
 * Holds the string keys and default values used to read and write SharedPreferences, grouped as
 * global settings, shift system type, profile view and squad settings, colours, widgets and
 * alarms. Most keys sit beside a matching _DEFAULT constant that callers pass as the fallback, so
 * a key and its default should change together. Renaming a key string makes values already stored
 * under the old string unreachable. Only constants are declared; nothing here reads or writes
 * preferences.
 */
package pl.org.zenvotia.harmonogram4;

public class PREFS
{
    // Nazwa pliku
    static public final String FILENAME = "Harmonogram4Prefs";
    static public final String WIDGET_FILENAME = "Widgets";
    // Global
    static public final String GLOBAL_LANGUAGE = "LANGUAGE";
    static public final String GLOBAL_NEWS = "NEWS";
    static public final String GLOBAL_PIRAT = "PIRAT";
    static public final String GLOBAL_DATE_INSTALL = "DATE_INSTALL", GLOBAL_START_DATE_INFO = "START_DATE_INFO";
    static public final String GLOBAL_SEL_PROFILE = "SEL_PROFILE";
    static public final String USER_SN = "USER_SN", USER_EMAIL = "USER_EMAIL";
    // Typ systemu
    static public final String TYPE = "TYPE", TYPE_CUSTOM = "TYPE_CUSTOM";
    static public final int TYPE_DEFAULT = 0;
    /**
     * TYPE_CUSTOM has a string default, unlike the int default of TYPE.
     */
    static public final String TYPE_CUSTOM_DEFAULT = "";
    // Typ systemu edytowalnego
    static public final String TYPE_CUSTOM_HOURSDAY = "TYPE_CUSTOM_HOURSDAY";
    static public final int TYPE_CUSTOM_HOURSDAY_DEFAULT = 8;
    static public final String TYPE_CUSTOM_CHANGES = "TYPE_CUSTOM_CHANGES";
    static public final int TYPE_CUSTOM_CHANGES_DEFAULT = 3;
    static public final String TYPE_CUSTOM_HOLIDAY_OFF = "TYPE_CUSTOM_HOLIDAY_OFF";
    static public final boolean TYPE_CUSTOM_HOLIDAY_OFF_DEFAULT = false;
    static public final String TYPE_CUSTOM_SAT_SUN_OFF = "TYPE_CUSTOM_SAT_SUN_OFF";
    static public final boolean TYPE_CUSTOM_SAT_SUN_OFF_DEFAULT = false;
    /**
     * OvertimesList consults this only when TYPE is 7, to set how many squads it offers; its
     * default of 4 matches the literal fallback used there.
     */
    static public final String TYPE_CUSTOM_SQUAD_COUNT = "TYPE_CUSTOM_SQUAD_COUNT";
    static public final int TYPE_CUSTOM_SQUAD_COUNT_DEFAULT = 4;

    /**
     * The constant name ends in _OLD but the stored key does not, so the string, not the name, is
     * what must match existing data.
     */
    static public final String TYPE_CUSTOM_SYSTEM_OLD = "TYPE_CUSTOM_SYSTEM";
    static public final int TYPE_CUSTOM_SYSTEM_OLD_DEFAULT = 0;

    // Profile
    static public final String SQUAD_COUNT_OLD = "SQUAD_COUNT";
    static public final int SQUAD_COUNT_OLD_DEFAULT = 4;

    /**
     * OvertimesList reads this as the squad spinner's starting position, where 0 is the all-squads
     * entry and 1 to 5 are squads A to E.
     */
    static public final String MY_SQUAD = "MY_SQUAD";
    public static final int MY_SQUAD_DEFAULT = 0;

    static public final String VIEW_TYPE = "VIEW_TYPE";
    /**
     * The three view modes are the int values stored under VIEW_TYPE, numbered 0 to 2.
     */
    public static final int VIEW_MULTISQUAD = 0, VIEW_SINGLESQUAD = 1, VIEW_SINGLESQUADNOTES = 2;
    static public final String VIEW_REV_DATE = "VIEW_REV_DATE", IS_COLOR_BACK_FREE_MY = "IS_COLOR_BACK_FREE_MY";
    static public final boolean VIEW_REV_DATE_DEFAULT = false, IS_COLOR_BACK_FREE_MY_DEFAULT = false;




    /**
     * These are squad display names. OvertimesList passes the letters A to E as literal fallbacks
     * equal to these defaults, not the constants themselves.
     */
    static public final String NAME_A = "NAME_A";
    public static final String NAME_A_DEFAULT = "A";
    static public final String NAME_B = "NAME_B";
    public static final String NAME_B_DEFAULT = "B";
    static public final String NAME_C = "NAME_C";
    public static final String NAME_C_DEFAULT = "C";
    static public final String NAME_D = "NAME_D";
    public static final String NAME_D_DEFAULT = "D";
    static public final String NAME_E = "NAME_E";
    public static final String NAME_E_DEFAULT = "E";
    /**
     * A second set of names keyed by digits, each defaulting to its own digit.
     */
    static public final String NAME_1 = "NAME_1";
    public static final String NAME_1_DEFAULT = "1";
    static public final String NAME_2 = "NAME_2";
    public static final String NAME_2_DEFAULT = "2";
    static public final String NAME_3 = "NAME_3";
    public static final String NAME_3_DEFAULT = "3";
    static public final String NAME_4 = "NAME_4";
    public static final String NAME_4_DEFAULT = "4";


    /**
     * Each squad has three int keys, day, month and year, all following the same naming pattern,
     * so adding a squad needs all three.
     */
    static public final String A_DAY = "A_DAY", A_MONTH = "A_MONTH", A_YEAR = "A_YEAR";
    static public final String B_DAY = "B_DAY", B_MONTH = "B_MONTH", B_YEAR = "B_YEAR";
    static public final String C_DAY = "C_DAY", C_MONTH = "C_MONTH", C_YEAR = "C_YEAR";
    static public final String D_DAY = "D_DAY", D_MONTH = "D_MONTH", D_YEAR = "D_YEAR";
    static public final String E_DAY = "E_DAY", E_MONTH = "E_MONTH", E_YEAR = "E_YEAR";
    static final String COUNTRY = "COUNTRY";
    /**
     * COUNTRY stores one of these int codes. Like INFO_HOURLY and UPDATE_ALARM_NAME, these members
     * have package access only.
     */
    static final int COUNTRY_NONE = 0, COUNTRY_PL = 1, COUNTRY_CZ = 2;

    /**
     * Defaults for the date triplets above, one line per squad; D and E share the same default
     * date.
     */
    public static final int A_DAY_DEFAULT = 5, A_MONTH_DEFAULT = 9, A_YEAR_DEFAULT = 2010;
    public static final int B_DAY_DEFAULT = 9, B_MONTH_DEFAULT = 9, B_YEAR_DEFAULT = 2010;
    public static final int C_DAY_DEFAULT = 13, C_MONTH_DEFAULT = 9, C_YEAR_DEFAULT = 2010;
    public static final int D_DAY_DEFAULT = 17, D_MONTH_DEFAULT = 9, D_YEAR_DEFAULT = 2010;
    public static final int E_DAY_DEFAULT = 17, E_MONTH_DEFAULT = 9, E_YEAR_DEFAULT = 2010;

    public static final String COLOR_BACK_HEADER = "COLOR_BACK_HEADER";
    /**
     * Colour defaults are ARGB ints with alpha 0xFF, fully opaque.
     */
    public static final int COLOR_BACK_HEADER_DEFAULT = 0xFF7BBAFD;
    public static final String COLOR_TEXT_HEADER = "COLOR_TEXT_HEADER";
    public static final int COLOR_TEXT_HEADER_DEFAULT = 0xFF000000;

    public static final String COLOR_BACK_DAY = "COLOR_BACK_DAY";
    public static final int COLOR_BACK_DAY_DEFAULT = 0xFFECF4FD;
    public static final String COLOR_TEXT_DAY = "COLOR_TEXT_DAY";
    public static final int COLOR_TEXT_DAY_DEFAULT = 0xFF000000;
    public static final String COLOR_BACK_HOL = "COLOR_BACK_HOL";
    public static final int COLOR_BACK_HOL_DEFAULT = 0xFFD4E6FC;
    public static final String COLOR_TEXT_HOL = "COLOR_TEXT_HOL";
    public static final int COLOR_TEXT_HOL_DEFAULT = 0xFFFF0000;
    public static final String COLOR_BACK_SAT = "COLOR_BACK_SAT";
    public static final int COLOR_BACK_SAT_DEFAULT = 0xFFD4E6FC;
    public static final String COLOR_TEXT_SAT = "COLOR_TEXT_SAT";
    public static final int COLOR_TEXT_SAT_DEFAULT = 0xFF000000;

    /**
     * The _MY keys mirror the plain day, holiday and Saturday colour keys, each with its own
     * default.
     */
    public static final String COLOR_BACK_DAY_MY = "COLOR_BACK_DAY_MY";
    public static final int COLOR_BACK_DAY_MY_DEFAULT = 0xFFECE6E4;
    public static final String COLOR_TEXT_DAY_MY = "COLOR_TEXT_DAY_MY";
    public static final int COLOR_TEXT_DAY_MY_DEFAULT = 0xFF000000;
    public static final String COLOR_BACK_HOL_MY = "COLOR_BACK_HOL_MY";
    public static final int COLOR_BACK_HOL_MY_DEFAULT = 0xFFCFDBEC;
    public static final String COLOR_TEXT_HOL_MY = "COLOR_TEXT_HOL_MY";
    public static final int COLOR_TEXT_HOL_MY_DEFAULT = 0xFFFF0000;
    public static final String COLOR_BACK_SAT_MY = "COLOR_BACK_SAT_MY";
    public static final int COLOR_BACK_SAT_MY_DEFAULT = 0xFFCFDBEC;
    public static final String COLOR_TEXT_SAT_MY = "COLOR_TEXT_SAT_MY";
    public static final int COLOR_TEXT_SAT_MY_DEFAULT = 0xFF000000;

    public static final String COLOR_BACK_ACT = "COLOR_BACK_ACT";
    public static final int COLOR_BACK_ACT_DEFAULT = 0xFF00FF00;
    public static final String COLOR_BACK_ACT_MY = "COLOR_BACK_ACT_MY";
    public static final int COLOR_BACK_ACT_MY_DEFAULT = 0xFF0FE40F;
    public static final String COLOR_BACK_FREE_MY = "COLOR_BACK_FREE_MY";
    public static final int COLOR_BACK_FREE_MY_DEFAULT = 0xFFFFFF66;

    // NOTATKI INFO O CHWILOWYCH ZMIANACH
    static final String INFO_HOURLY = "INFO_HOURLY";
    static final boolean INFO_HOURLY_DEFAULT = false;

    /**
     * This is a package-qualified name string rather than a preference key like its neighbours.
     */
    static final String UPDATE_ALARM_NAME = "pl.org.zenvotia.harmonogram4.UPDATE_ALARM";

    // Ustawienia widgetów
    public static final String WIDGET_1x1_IS_TITLE = "WIDGET_1x1_IS_TITLE";
    public static final String WIDGET_1x1 = "WIDGET_1x1";
    public static final String WIDGET_1x1_ALPHA = "WIDGET_1x1_ALPHA";
    public static final String WIDGET_1x1_ALPHA_ACT = "WIDGET_1x1_ALPHA_ACT";
    public static final String WIDGET_2x1_IS_TITLE = "WIDGET_2x1_IS_TITLE";
    public static final String WIDGET_2x1 = "WIDGET_2x1";
    public static final String WIDGET_2x1_ALPHA = "WIDGET_2x1_ALPHA";
    public static final String WIDGET_2x1_ALPHA_ACT = "WIDGET_2x1_ALPHA_ACT";
    /**
     * Only one alpha default is defined for the four WIDGET_*_ALPHA keys above.
     */
    public static final int WIDGET_DEF_ALPHA = 0xFF000000;


    // ALARMY
    static public final String GLOBAL_ALARM_ON = "GLOBAL_ALARM_ON";
    static public final boolean GLOBAL_ALARM_ON_DEFAULT = false;
    /**
     * Four time keys and four CH switch keys are defined, the switches all defaulting to false.
     */
    static public final String GLOBAL_ALARM_TIME1 = "GLOBAL_ALARM_TIME1";
    static public final int GLOBAL_ALARM_TIME1_DEFAULT = 600;
    static public final String GLOBAL_ALARM_TIME2 = "GLOBAL_ALARM_TIME2";
    static public final int GLOBAL_ALARM_TIME2_DEFAULT = 1400;
    static public final String GLOBAL_ALARM_TIME3 = "GLOBAL_ALARM_TIME3";
    static public final int GLOBAL_ALARM_TIME3_DEFAULT = 2200;
    static public final String GLOBAL_ALARM_TIME4 = "GLOBAL_ALARM_TIME4";
    static public final int GLOBAL_ALARM_TIME4_DEFAULT = 2200;
    static public final String GLOBAL_ALARM_CH1 = "GLOBAL_ALARM_CH1";
    static public final boolean GLOBAL_ALARM_CH1_DEFAULT = false;
    static public final String GLOBAL_ALARM_CH2 = "GLOBAL_ALARM_CH2";
    static public final boolean GLOBAL_ALARM_CH2_DEFAULT = false;
    static public final String GLOBAL_ALARM_CH3 = "GLOBAL_ALARM_CH3";
    static public final boolean GLOBAL_ALARM_CH3_DEFAULT = false;
    static public final String GLOBAL_ALARM_CH4 = "GLOBAL_ALARM_CH4";
    static public final boolean GLOBAL_ALARM_CH4_DEFAULT = false;
    static public final String GLOBAL_ALARM_SNOOZE_ON = "GLOBAL_ALARM_SNOOZE_ON";
    static public final boolean GLOBAL_ALARM_SNOOZE_ON_DEFAULT = false;
    /**
     * The stored key string is GLOBAL_ALARM_SNOOZE_ON_MIN, not the constant's name, so the data is
     * found only through this constant or that exact string.
     */
    static public final String GLOBAL_ALARM_SNOOZE_MIN = "GLOBAL_ALARM_SNOOZE_ON_MIN";
    static public final int GLOBAL_ALARM_SNOOZE_MIN_DEFAULT = 0;
    static public final String GLOBAL_ALARM_SQUAD = "GLOBAL_ALARM_SQUAD";
    static public final int GLOBAL_ALARM_SQUAD_DEFAULT = 1;
    static public final String GLOBAL_ALARM_PROFILE = "GLOBAL_ALARM_PROFILE";
    /**
     * This default is a long, so the value must be stored and read with the long accessors;
     * SharedPreferences throws ClassCastException when a value is read as a different type.
     */
    static public final long GLOBAL_ALARM_PROFILE_DEFAULT = 1;
    /**
     * The URI and shake-off keys have no default constants, so each caller chooses its own
     * fallback.
     */
    static public final String GLOBAL_ALARM_URI = "GLOBAL_ALARM_URI";
    static public final String GLOBAL_ALARM_SHAKE_ALARM_OFF = "GLOBAL_ALARM_SHAKE_ALARM_OFF";
}
