/*
 * Wraps the profiles SQLite database for reading and changing profile rows, which hold only an id
 * and a name. Callers open it with open_R or open_RW, make their calls, then close it, as
 * ProfileAddEdit does around each operation; before an open call, database is null. getProfiles
 * also reads SEL_PROFILE from the default shared preferences so each returned Profile knows
 * whether it is active.
 */
package pl.org.zenvotia.harmonogram4;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

public class ProfileDb_DataSource
{
    private ProfileDb_SQLiteHelper dbHelper;
    /**
     * Set only by open_R or open_RW; every query method uses it, so one of those must run first.
     */
    private SQLiteDatabase database = null;
    private Context db_context = null;

    public ProfileDb_DataSource(Context context)
    {
        dbHelper = new ProfileDb_SQLiteHelper(context);
        db_context = context;
    }

    public void open_RW() throws SQLException
    {
        database = dbHelper.getWritableDatabase();
    }

    public void open_R() throws SQLException
    {
        database = dbHelper.getReadableDatabase();
    }

    /**
     * Closing the helper closes the database it handed out, so the database field must not be used
     * again until reopened.
     */
    public void close()
    {
        dbHelper.close();
    }

    public long insertProfile(String profile_name)
    {
        ContentValues contentValues = new ContentValues();
        contentValues.put(ProfileDb_SQLiteHelper.COLUMN_PROFILE_NAME, profile_name);
        // Only the name is supplied; SQLite assigns the id and insert returns it, or -1 if the row
        // could not be written.
        return database.insert(ProfileDb_SQLiteHelper.TABLE_PROFILES, null, contentValues);
    }

    public void updateProfile(long id_profile, String new_profile_name)
    {
        ContentValues contentValues = new ContentValues();
        contentValues.put(ProfileDb_SQLiteHelper.COLUMN_PROFILE_NAME, new_profile_name);
        database.update(ProfileDb_SQLiteHelper.TABLE_PROFILES, contentValues, ProfileDb_SQLiteHelper.COLUMN_PROFILE_ID + "=" + Long.toString(id_profile), null);
    }

    public void deleteProfile(long id_profile)
    {
        database.delete(ProfileDb_SQLiteHelper.TABLE_PROFILES, ProfileDb_SQLiteHelper.COLUMN_PROFILE_ID + "=" + id_profile, null);
    }

    /**
     * Builds one Profile per row; on an empty table moveToFirst fails, isAfterLast is already true
     * and an empty list is returned.
     */
    public ArrayList<ProfileManager.Profile> getProfiles()
    {
        final ArrayList<ProfileManager.Profile> profiles = new ArrayList<>();
        SharedPreferences prefs = ProfileManager.getGlobalPrefs(db_context);
        long activeProfile = prefs.getLong("SEL_PROFILE", 1);
        Cursor cursor = database.rawQuery("SELECT * FROM " + ProfileDb_SQLiteHelper.TABLE_PROFILES, null);
        cursor.moveToFirst();
        while(!cursor.isAfterLast())
        {
            // Indexes 0 and 1 rely on SELECT * returning columns in creation order, id first and
            // name second.
            ProfileManager.Profile profile = new ProfileManager.Profile(cursor.getLong(ProfileDb_SQLiteHelper.COLUMN_PROFILE_ID_INDEX), cursor.getString(ProfileDb_SQLiteHelper.COLUMN_PROFILE_NAME_INDEX), activeProfile);
            profiles.add(profile);
            cursor.moveToNext();
        }
        cursor.close();
        return profiles;
    }
}
