/*
 * Defines and creates the single profiles table and seeds it with one default profile.
 * ProfileDb_DataSource reads rows by position, so the column index constants must match the column
 * order in the CREATE statement.
 */
package pl.org.zenvotia.harmonogram4;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class ProfileDb_SQLiteHelper extends SQLiteOpenHelper
{
    // Database
    private static final int DATABASE_VERSION = 1;
    public static final String DATABASE_NAME = "profiles.db";

    // Table
    public static final String TABLE_PROFILES = "profiles";

    // Columns
    public static final String COLUMN_PROFILE_ID = "_profile_id";
    public static final String COLUMN_PROFILE_NAME = "profile_name";

    // Columns index
    public static final int COLUMN_PROFILE_ID_INDEX = 0;
    public static final int COLUMN_PROFILE_NAME_INDEX = 1;

    // Database creation sql statement
    private static final String TABLE_PROFILES_CREATE =
            "CREATE TABLE " + TABLE_PROFILES + "("
                    + COLUMN_PROFILE_ID + " integer primary key autoincrement, "
                    + COLUMN_PROFILE_NAME + " text"
                    + ")";

    public ProfileDb_SQLiteHelper(Context context)
    {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db)
    {
        // onCreate runs only when the database file does not exist yet. On an empty AUTOINCREMENT
        // table the seeded row gets id 1, which is the profile the other code treats as the
        // default that cannot be deleted.
        db.execSQL(TABLE_PROFILES_CREATE);
        ContentValues contentValues = new ContentValues();
        contentValues.put(ProfileDb_SQLiteHelper.COLUMN_PROFILE_NAME, "Główny");
        db.insert(ProfileDb_SQLiteHelper.TABLE_PROFILES, null, contentValues);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
        // no updates
    }
}
