/*
 * App widget provider for the 2x1 widget that passes all drawing to Widget_2_update. onUpdate
 * covers every id the system lists, while an option change redraws just the affected widget.
 */
package pl.org.zenvotia.harmonogram4;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.os.Bundle;

// Widget 2x1: rysowanie zlecane do Widget_2_update
public class Widget_2 extends AppWidgetProvider {
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        new Widget_2_update(context, appWidgetManager, appWidgetIds).startUpdate();
    }

    @Override
    public void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        // Zmiana rozmiaru jednego widgetu
        new Widget_2_update(context, appWidgetManager, appWidgetId).startUpdate();
    }
}
