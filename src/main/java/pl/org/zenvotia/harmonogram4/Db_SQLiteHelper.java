/*
 * Defines the SQLite schema for day-off records, day-off types, working-day changes, notes,
 * overtime, a table named urlop and holidays, and creates or migrates it through SQLiteOpenHelper.
 * Table and column names and their cursor positions are public constants, so other code can build
 * queries and read columns by index without repeating literals. onCreate builds all seven tables
 * in their current layout and seeds three day-off types. onUpgrade brings an older file forward by
 * running, oldest first, each version step whose threshold the stored version falls under. The
 * Context kept by the constructor is used only for the localized seed names.
 */
package pl.org.zenvotia.harmonogram4;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class Db_SQLiteHelper extends SQLiteOpenHelper {

    public static final String TABLE_DAYOFF = "dayofflist";
    public static final String COLUMN_ID = "_id";
    public static final String COLUMN_SQUAD = "col_squad";
    public static final String COLUMN_TAG = "col_tag";
    public static final String COLUMN_DATE = "col_date";
    public static final String COLUMN_OFFTYPE_OLD = "col_offtype";
    public static final String COLUMN_OFFTYPE_ID = "col_offtype_id";

    /**
     * Positions follow the column order of TABLE_DAYOFF_CREATE, so a cursor whose projection lists
     * the columns in that order can be read by index; reordering the CREATE statement means
     * updating these numbers.
     */
    public static final int COLUMN_ID_INDEX = 0;
    public static final int COLUMN_SQUAD_INDEX = 1;
    public static final int COLUMN_TAG_INDEX = 2;
    public static final int COLUMN_DATE_INDEX = 3;
    /**
     * Equals COLUMN_TAG_INDEX; the version-4 step copies col_offtype values into col_tag, which
     * sits at position 2 in the rebuilt table.
     */
    public static final int COLUMN_OFFTYPE_OLD_INDEX = 2;
    public static final int COLUMN_OFFTYPE_ID_INDEX = 4;

    public static final String TABLE_DAYTYPE = "dayofftype";
    public static final String COLUMN_DT_ID = "_dt_id";
    public static final String COLUMN_DT_NAME = "col_dt_name";
    public static final String COLUMN_DT_NAME_SHORT = "col_dt_name_short";

    public static final int COLUMN_DT_ID_INDEX = 0;
    public static final int COLUMN_DT_NAME_INDEX = 1;
    public static final int COLUMN_DT_NAME_SHORT_INDEX = 2;

    /**
     * These continue after the five day-off columns at indexes 0 to 4: 5 + 0, 5 + 1 and 5 + 2 give
     * the type id, name and short name in a row that lists the day-off columns followed by the
     * day-off type columns.
     */
    public static final int COLUMN_DT_ID_INDEX2 = 5;
    public static final int COLUMN_DT_NAME_INDEX2 = 6;
    public static final int COLUMN_DT_NAME_SHORT_INDEX2 = 7;

    static final String TABLE_HOLIDAY = "holiday";
    static final String COLUMN_HOLIDAY_ID = "_h_id";
    static final String COLUMN_HOLIDAY_NAME = "col_h_name";
    static final String COLUMN_HOLIDAY_MONTH = "col_h_month";
    static final String COLUMN_HOLIDAY_DAY = "col_h_day";
    static final String COLUMN_HOLIDAY_TAG = "col_h_tag";

    public static final int COLUMN_HOLIDAY_ID_INDEX = 0;
    public static final int COLUMN_HOLIDAY_NAME_INDEX = 1;
    public static final int COLUMN_HOLIDAY_MONTH_INDEX = 2;
    public static final int COLUMN_HOLIDAY_DAY_INDEX = 3;
    public static final int COLUMN_HOLIDAY_TAG_INDEX = 4;

    public static final String TABLE_WORKING_DAYS = "workingdays";
    public static final String COLUMN_WD_ID = "_wd_id";
    public static final String COLUMN_WD_SQUAD = "col_wd_squad";
    public static final String COLUMN_WD_DATE = "col_wd_date";
    public static final String COLUMN_WD_CHANGE = "col_wd_change";

    public static final int COLUMN_WD_ID_INDEX = 0;
    public static final int COLUMN_WD_SQUAD_INDEX = 1;
    public static final int COLUMN_WD_DATE_INDEX = 2;
    public static final int COLUMN_WD_CHANGE_INDEX = 3;

    public static final String TABLE_NOTE = "note";
    public static final String COLUMN_NOTE_ID = "_n_id";
    public static final String COLUMN_NOTE_DATE = "col_n_date";
    public static final String COLUMN_NOTE_TEXT = "col_n_text";

    public static final int COLUMN_NOTE_ID_INDEX = 0;
    public static final int COLUMN_NOTE_DATE_INDEX = 1;
    public static final int COLUMN_NOTE_TEXT_INDEX = 2;

    public static final String TABLE_OVERTIME = "overtime";
    public static final String COLUMN_OVERTIME_ID = "_o_id";
    public static final String COLUMN_OVERTIME_SQUAD = "col_o_squad";
    public static final String COLUMN_OVERTIME_DATE = "col_o_date";
    public static final String COLUMN_OVERTIME_HOURS = "col_o_hours";
    public static final String COLUMN_OVERTIME_MINS = "col_o_mins";

    public static final int COLUMN_OVERTIME_ID_INDEX = 0;
    public static final int COLUMN_OVERTIME_SQUAD_INDEX = 1;
    public static final int COLUMN_OVERTIME_DATE_INDEX = 2;
    public static final int COLUMN_OVERTIME_HOURS_INDEX = 3;
    public static final int COLUMN_OVERTIME_MINS_INDEX = 4;

    public static final String TABLE_URLOP = "urlop";
    public static final String COLUMN_URLOP_ID = "_u_id";
    public static final String COLUMN_URLOP_SQUAD = "col_u_squad";
    public static final String COLUMN_URLOP_YEAR = "col_u_year";
    public static final String COLUMN_URLOP_NALEZNY = "col_u_nalezny";
    public static final String COLUMN_URLOP_ZALEGLY = "col_u_zalegly";

    public static final int COLUMN_URLOP_ID_INDEX = 0;
    public static final int COLUMN_URLOP_SQUAD_INDEX = 1;
    public static final int COLUMN_URLOP_YEAR_INDEX = 2;
    public static final int COLUMN_URLOP_NALEZNY_INDEX = 3;
    public static final int COLUMN_URLOP_ZALEGLY_INDEX = 4;

    public static final String DATABASE_NAME = "dayofflist";

    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade with the stored version on the
     * next open, so each new step in onUpgrade needs a matching bump; steps exist up to 8.
     */
    private static final int DATABASE_VERSION = 8;

    /**
     * Held for the resource lookups in onCreate, which SQLiteOpenHelper runs only when the
     * database is first opened, so it must still be usable at that point.
     */
    private Context _context;

    /**
     * name is the database file name, passed straight to SQLiteOpenHelper, where null means an
     * in-memory database; the null factory gives default cursors.
     */
    public Db_SQLiteHelper(Context context, String name) {
        super(context, name, null, DATABASE_VERSION);
        _context = context;
    }

    /**
     * The version-4 step in onUpgrade spells out the same columns inline when it rebuilds this
     * table.
     */
    private static final String TABLE_DAYOFF_CREATE =
            "CREATE TABLE " +
                    TABLE_DAYOFF +
                    "(" +
                    COLUMN_ID + " integer primary key autoincrement, " +
                    COLUMN_SQUAD + " integer, " +
                    COLUMN_TAG + " integer, " +
                    COLUMN_DATE + " datetime, " +
                    COLUMN_OFFTYPE_ID + " integer)";

    private static final String TABLE_DAYTYPE_CREATE =
            "CREATE TABLE " +
                    TABLE_DAYTYPE +
                    "(" +
                    COLUMN_DT_ID + " integer primary key autoincrement, " +
                    COLUMN_DT_NAME + " text, " +
                    COLUMN_DT_NAME_SHORT + " text)";

    private static final String TABLE_WORKING_DAYS_CREATE =
            "CREATE TABLE " +
                    TABLE_WORKING_DAYS +
                    "(" +
                    COLUMN_WD_ID + " integer primary key autoincrement, " +
                    COLUMN_WD_SQUAD + " integer, " +
                    COLUMN_WD_DATE + " datetime, " +
                    COLUMN_WD_CHANGE + " integer)";

    private static final String TABLE_NOTE_CREATE =
            "CREATE TABLE " +
                    TABLE_NOTE +
                    "(" +
                    COLUMN_NOTE_ID + " integer primary key autoincrement, " +
                    COLUMN_NOTE_DATE + " datetime, " +
                    COLUMN_NOTE_TEXT + " text)";

    private static final String TABLE_OVERTIME_CREATE =
            "CREATE TABLE " +
                    TABLE_OVERTIME +
                    "(" +
                    COLUMN_OVERTIME_ID + " integer primary key autoincrement, " +
                    COLUMN_OVERTIME_SQUAD + " integer, " +
                    COLUMN_OVERTIME_DATE + " datetime, " +
                    COLUMN_OVERTIME_HOURS + " integer, " +
                    COLUMN_OVERTIME_MINS + " integer)";

    private static final String TABLE_URLOP_CREATE =
            "CREATE TABLE " +
                    TABLE_URLOP +
                    "(" +
                    COLUMN_URLOP_ID + " integer primary key autoincrement, " +
                    COLUMN_URLOP_SQUAD + " integer, " +
                    COLUMN_URLOP_YEAR + " integer, " +
                    COLUMN_URLOP_NALEZNY + " integer, " +
                    COLUMN_URLOP_ZALEGLY + " integer)";

    private static final String TABLE_HOLIDAY_CREATE =
            "CREATE TABLE " +
                    TABLE_HOLIDAY +
                    "(" +
                    COLUMN_HOLIDAY_ID + " integer primary key autoincrement, " +
                    COLUMN_HOLIDAY_NAME + " text, " +
                    COLUMN_HOLIDAY_MONTH + " integer, " +
                    COLUMN_HOLIDAY_DAY + " integer, " +
                    COLUMN_HOLIDAY_TAG + " integer)";

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(TABLE_DAYOFF_CREATE);
        db.execSQL(TABLE_DAYTYPE_CREATE);
        db.execSQL(TABLE_WORKING_DAYS_CREATE);
        db.execSQL(TABLE_NOTE_CREATE);
        db.execSQL(TABLE_OVERTIME_CREATE);
        db.execSQL(TABLE_URLOP_CREATE);
        db.execSQL(TABLE_HOLIDAY_CREATE);
        // predefined values
        ContentValues values = new ContentValues();
        // Seed names come from string resources, so a fresh install gets them in the device
        // language; on the new empty table these three rows take ids 1, 2 and 3 in this order.
        values.put(COLUMN_DT_NAME, _context.getResources().getString(R.string.day_off_DW));
        values.put(COLUMN_DT_NAME_SHORT, _context.getResources().getString(R.string.day_off_DW_short));
        db.insert(TABLE_DAYTYPE, null, values);

        values.clear();
        values.put(COLUMN_DT_NAME, _context.getResources().getString(R.string.day_off_U));
        values.put(COLUMN_DT_NAME_SHORT, _context.getResources().getString(R.string.day_off_U_short));
        db.insert(TABLE_DAYTYPE, null, values);

        values.clear();
        values.put(COLUMN_DT_NAME, _context.getResources().getString(R.string.day_off_CH));
        values.put(COLUMN_DT_NAME_SHORT, _context.getResources().getString(R.string.day_off_CH_short));
        db.insert(TABLE_DAYTYPE, null, values);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        // Runs only for an upgrade from version 1. The later blocks test oldVersion < n and are
        // not chained with else, so an upgrade from 1 also runs steps 3 through 8 in order. This
        // step needs the old col_offtype column, which step 4 later removes.
        if (oldVersion == 1) {
            String TABLE_DAYOFFTYPE_CREATE =
                    "CREATE TABLE " +
                            TABLE_DAYTYPE +
                            "(" +
                            COLUMN_DT_ID + " integer primary key autoincrement, " +
                            COLUMN_DT_NAME + " text, " +
                            COLUMN_DT_NAME_SHORT + " text)";
            // Adds col_offtype_id next to the old col_offtype column, so both exist while the old
            // values are translated below.
            String TABLE_DAYOFF_TMP_CREATE =
                    "ALTER TABLE " +
                            TABLE_DAYOFF +
                            " ADD COLUMN " +
                            COLUMN_OFFTYPE_ID + " integer";
            db.execSQL(TABLE_DAYOFFTYPE_CREATE);
            db.execSQL(TABLE_DAYOFF_TMP_CREATE);
            ContentValues values = new ContentValues();
            // Here the names are fixed literals rather than resources, unlike in onCreate.
            values.put(COLUMN_DT_NAME, "Dzień wolny");
            values.put(COLUMN_DT_NAME_SHORT, "DW");
            // On the new empty table this insert returns id 1, and the next two return 2 and 3.
            // Each id is written into col_offtype_id of the rows whose old col_offtype was 0, 1 or
            // 2 respectively. For example, an old value of 1 becomes the id of the second inserted
            // type.
            long id = db.insert(TABLE_DAYTYPE, null, values);
            values.clear();
            values.put(COLUMN_OFFTYPE_ID, id);
            db.update(TABLE_DAYOFF, values, COLUMN_OFFTYPE_OLD + "=0", null);
            values.clear();
            values.put(COLUMN_DT_NAME, "Urlop");
            values.put(COLUMN_DT_NAME_SHORT, "U");
            id = db.insert(TABLE_DAYTYPE, null, values);
            values.clear();
            values.put(COLUMN_OFFTYPE_ID, id);
            db.update(TABLE_DAYOFF, values, COLUMN_OFFTYPE_OLD + "=1", null);
            values.clear();
            values.put(COLUMN_DT_NAME, "Chorobowe");
            values.put(COLUMN_DT_NAME_SHORT, "CH");
            id = db.insert(TABLE_DAYTYPE, null, values);
            values.clear();
            values.put(COLUMN_OFFTYPE_ID, id);
            db.update(TABLE_DAYOFF, values, COLUMN_OFFTYPE_OLD + "=2", null);
        }

        if (oldVersion < 3) {
            db.execSQL(TABLE_WORKING_DAYS_CREATE);
        }

        if (oldVersion < 4) {
            // The table is rebuilt rather than altered: it is renamed aside, recreated in the
            // current layout, copied back, and the renamed copy is dropped.
            String sql = "ALTER TABLE " +
                    TABLE_DAYOFF +
                    " RENAME TO tmp_table";
            db.execSQL(sql);
            sql = "CREATE TABLE " +
                    TABLE_DAYOFF +
                    "(" +
                    COLUMN_ID + " integer primary key autoincrement, " +
                    COLUMN_SQUAD + " integer, " +
                    COLUMN_TAG + " integer, " +
                    COLUMN_DATE + " datetime, " +
                    COLUMN_OFFTYPE_ID + " integer)";
            db.execSQL(sql);
            // The column lists pair by position: the old col_offtype goes into col_tag, and _id
            // values are kept, so existing ids survive; col_offtype itself is not recreated.
            sql = "INSERT INTO " +
                    TABLE_DAYOFF +
                    " (_id, col_squad, col_tag, col_date, col_offtype_id) SELECT _id, col_squad, col_offtype, col_date, col_offtype_id FROM tmp_table";
            db.execSQL(sql);
            db.execSQL("DROP TABLE tmp_table");
            // Resets every tag to 0 right after the copy, so the old col_offtype values brought
            // over by the previous statement do not remain as tags.
            db.execSQL("UPDATE " + TABLE_DAYOFF + " SET col_tag=0");
        }

        // Each remaining step creates the one table added in that version; a fresh install never
        // reaches these steps, because onCreate already builds every table.
        if (oldVersion < 5) {
            db.execSQL(TABLE_NOTE_CREATE);
        }

        if (oldVersion < 6) {
            db.execSQL(TABLE_OVERTIME_CREATE);
        }

        if (oldVersion < 7) {
            db.execSQL(TABLE_URLOP_CREATE);
        }

        // Step 8 is the last one; with DATABASE_VERSION at 8, an upgrade from 7 runs only this
        // block.
        if (oldVersion < 8) {
            db.execSQL(TABLE_HOLIDAY_CREATE);
        }

    }
}
