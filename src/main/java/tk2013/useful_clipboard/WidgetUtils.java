/*
 * Pushes a fresh new_app_widget layout to one widget and then asks a provider to refresh itself.
 * placeNewWidgetOnHomeScreen gets the id from getAppWidgetId, logs that widget's minimum size,
 * applies the layout, and sends an ACTION_APPWIDGET_UPDATE broadcast aimed at cls.
 */
package tk2013.useful_clipboard;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.RemoteViews;

public class WidgetUtils {

    public static void placeNewWidgetOnHomeScreen(Context context, Class<? extends AppWidgetProvider> cls) {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        Log.d("appWidgetIds", "start");
        ComponentName componentName = new ComponentName(context, cls);

        Log.d("appWidgetIds", String.valueOf(componentName));

        int appWidgetId = getAppWidgetId(context);

        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.new_app_widget);

// ウィジェットのサイズを取得
        Bundle myOptions = appWidgetManager.getAppWidgetOptions(appWidgetId);

        Log.d("WidgetUtils", "New Widget size: "
                + myOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH)
                + "x"
                + myOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT));

        appWidgetManager.updateAppWidget(appWidgetId, remoteViews);

        Intent intent =
                new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE);

        // Setting the component makes the broadcast explicit, so only the given provider class
        // receives it.
        intent.setComponent(componentName);
        context.sendBroadcast(intent);


    }
    private static int getAppWidgetId(Context context) {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        // The id is always looked up for NewAppWidget, whatever class the caller passed. The first
        // id is used when several exist, and 100 is returned when there are none.
        ComponentName componentName = new ComponentName(context, NewAppWidget.class);

        // NewAppWidgetのappWidgetIdを取得
        int[] appWidgetIds = appWidgetManager.getAppWidgetIds(componentName);
        if (appWidgetIds != null && appWidgetIds.length > 0) {
            Log.d("appWidgetIds", String.valueOf(appWidgetIds[0]));
            return appWidgetIds[0];

        } else {
            Log.d("appWidgetIds", "none");
            return 100;
        }
    }
}
