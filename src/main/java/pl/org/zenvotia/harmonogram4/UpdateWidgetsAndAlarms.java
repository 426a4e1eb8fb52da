/*
 * Refreshes both home-screen widget types and the alarm scheduler after a settings change. For
 * each widget provider that has at least one placed instance, it broadcasts APPWIDGET_UPDATE with
 * those ids. It then always sends UPDATE_ALARM_NAME to SetAlarmClockSchedule, which re-reads
 * GLOBAL_ALARM_ON and either re-arms or cancels the alarm chain.
 */
package pl.org.zenvotia.harmonogram4;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;

public class UpdateWidgetsAndAlarms {
    public static void Update(Activity parent){
        // w2
        int[] widget2ids=AppWidgetManager.getInstance(parent.getApplication()).getAppWidgetIds(new ComponentName(parent.getApplication(),Widget_2.class));
        // jeśli istnieje chociaż 1 Widget_2
        if (widget2ids.length>0){
            // An explicit intent to the provider class means only this app's widget receives the
            // update, carrying exactly the ids of its instances.
            Intent updateWidgetIntent=new Intent(parent,Widget_2.class);
            updateWidgetIntent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
            updateWidgetIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS,widget2ids);
            parent.sendBroadcast(updateWidgetIntent);
        }

        // w1
        int[] widget1ids=AppWidgetManager.getInstance(parent.getApplication()).getAppWidgetIds(new ComponentName(parent.getApplication(),Widget_1.class));
        // jezeli istnieje chociaz 1 Widget_1
        if (widget1ids.length > 0) {
            Intent updateWidgetIntent = new Intent(parent, Widget_1.class);
            updateWidgetIntent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
            updateWidgetIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, widget1ids);
            parent.sendBroadcast(updateWidgetIntent);
        }

        // aktualizuje alarm clock
        Intent updateAlarmIntent=new Intent(parent,SetAlarmClockSchedule.class);
        updateAlarmIntent.setAction(PREFS.UPDATE_ALARM_NAME);
        parent.sendBroadcast(updateAlarmIntent);
    }
}
