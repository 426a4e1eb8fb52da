package pl.org.zenvotia.harmonogram4;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Calendar;
import java.util.UUID;

/**
 * The installation's own id, made once and then kept, and the day of the last check with the
 * server, so that it is asked at most once a day.
 */
public class Identity {
    private static final String INSTALLATION_ID = "INSTALLATION_ID";
    private static final String LAST_CONNECTED = "LAST_CONNECTED";

    /**
     * Synchronized so that two first calls cannot each make and store a different UUID.
     */
    static synchronized String getInstallationId(Context c) {
        SharedPreferences prefs = ProfileManager.getGlobalPrefs(c);
        String id = prefs.getString(INSTALLATION_ID, null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString(INSTALLATION_ID, id).apply();
        }
        return id;
    }

    static boolean isTodayConnected(Context c) {
        // The default 0 never equals a real rrrrmmdd, so a fresh install counts as not yet
        // connected today.
        return ProfileManager.getGlobalPrefs(c).getInt(LAST_CONNECTED, 0) == today();
    }

    static void writeLastConnected(Context c) {
        ProfileManager.getGlobalPrefs(c).edit().putInt(LAST_CONNECTED, today()).apply();
    }

    // dzień jako rrrrmmdd
    private static int today() {
        Calendar c = Calendar.getInstance();
        // MONTH is zero-based, hence +1. For example, month index 2 and day 5 give year * 10000 +
        // 305.
        return c.get(Calendar.YEAR) * 10000 + (c.get(Calendar.MONTH) + 1) * 100 + c.get(Calendar.DAY_OF_MONTH);
    }
}
