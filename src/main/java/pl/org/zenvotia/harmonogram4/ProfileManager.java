/*
 * Resolves which SharedPreferences file holds global, per-profile and widget settings. The active
 * profile id is stored as SEL_PROFILE in the default preferences and defaults to 1. Profile 1 uses
 * the unsuffixed file, while any other id gets a -<id> suffix. Profile is a plain value that holds
 * an id, a name and whether it was active when built.
 */
package pl.org.zenvotia.harmonogram4;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class ProfileManager
{

    static SharedPreferences getProfilePrefs(Context c, long profileID)
    {
        // For example, id 1 gives Harmonogram4Prefs and id 3 gives Harmonogram4Prefs-3;
        // ProfileAddEdit deletes files under the same suffixed names.
        return c.getSharedPreferences(
                profileID == 1 ? "Harmonogram4Prefs" : "Harmonogram4Prefs-"+Long.toString(profileID),
                Context.MODE_PRIVATE
        );
    }

    static SharedPreferences getActiveProfilePrefs(Context c)
    {
        SharedPreferences globalPrefs = PreferenceManager.getDefaultSharedPreferences(c);
        long activeProfile = globalPrefs.getLong("SEL_PROFILE", 1);
        return c.getSharedPreferences(
                activeProfile == 1 ? "Harmonogram4Prefs" : "Harmonogram4Prefs-"+Long.toString(activeProfile),
                Context.MODE_PRIVATE
        );
    }

    static SharedPreferences getGlobalPrefs(Context c)
    {
        return PreferenceManager.getDefaultSharedPreferences(c);
    }

    static SharedPreferences getWidgetsPrefs(Context c)
    {
        return c.getSharedPreferences(
                "Widgets",
                Context.MODE_PRIVATE
        );
    }

    static public class Profile
    {
        private long _id;
        private String _name;
        private boolean activeProfile = false;

        /**
         * The active flag is fixed at construction, so a list of profiles must be rebuilt after
         * SEL_PROFILE changes.
         */
        public Profile(long id, String name, long active_id)
        {
            _id = id;
            _name = name;
            if (active_id == id)
            {
                activeProfile = true;
            }
        }

        public long getID()
        {
            return _id;
        }

        public String getName()
        {
            return _name;
        }

        public boolean isActive()
        {
            return activeProfile;
        }

        @Override
        public String toString()
        {
            return _name;
        }
    }

}
