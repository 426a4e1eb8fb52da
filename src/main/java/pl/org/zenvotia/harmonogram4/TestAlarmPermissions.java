/*
 * Reports whether exact alarms may be scheduled. Below Android 12 the answer is always yes; from
 * Android 12 on, AlarmManager is asked. showOk decides whether a granted permission is confirmed
 * with an OK dialog. showDialog decides whether a missing permission brings up a dialog whose
 * positive button opens the system settings screen for this package.
 */
package pl.org.zenvotia.harmonogram4;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import androidx.appcompat.app.AlertDialog;

/**
 * From Android 12 exact alarms need the user's consent. When it is missing, a dialog offers the
 * system screen where it is given.
 */
public class TestAlarmPermissions {
    /**
     * SetAlarm calls this with showDialog true and showOk false, so from there only a missing
     * permission is reported.
     */
    static void TestAndShowDialog(Activity activity, boolean showDialog, boolean showOk) {
        boolean allowed = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            AlarmManager am = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
            allowed = am.canScheduleExactAlarms();
        }
        if (allowed) {
            if (showOk)
                new AlertDialog.Builder(activity)
                        .setTitle(R.string.alarm_permission_title)
                        .setMessage(R.string.alarm_permission_ok)
                        .setPositiveButton(android.R.string.ok, null)
                        .show();
        } else if (showDialog) {
            new AlertDialog.Builder(activity)
                    .setTitle(R.string.alarm_permission_title)
                    .setMessage(R.string.alarm_permission_info)
                    .setPositiveButton(R.string.alarm_permission_set, (dialog, which) -> {
                        Intent i = new Intent(Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM);
                        // The package URI makes the settings screen open directly on this app's
                        // entry.
                        i.setData(Uri.parse("package:" + activity.getPackageName()));
                        activity.startActivity(i);
                    })
                    .setNegativeButton(android.R.string.cancel, null)
                    .show();
        }
    }
}
