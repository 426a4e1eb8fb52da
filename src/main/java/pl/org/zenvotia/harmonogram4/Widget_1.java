/*
 * App widget provider that hands every redraw to Widget_1_update. A regular update passes all
 * given widget ids. A size or option change redraws only the one widget whose options changed,
 * using the single-id constructor.
 */
package pl.org.zenvotia.harmonogram4;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.os.Bundle;

// Widget 1x1: rysowanie zlecane do Widget_1_update
public class Widget_1 extends AppWidgetProvider {
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        new Widget_1_update(context, appWidgetManager, appWidgetIds).startUpdate();
    }

    @Override
    public void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        // Zmiana rozmiaru jednego widgetu
        new Widget_1_update(context, appWidgetManager, appWidgetId).startUpdate();
    }
}
