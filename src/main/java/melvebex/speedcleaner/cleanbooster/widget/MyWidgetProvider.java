package melvebex.speedcleaner.cleanbooster.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

/**
 * The home-screen RAM widget. MyBroadcastReceiver draws it: an update asks the receiver for
 * COM_UPDATE_WIDGET, which shows the RAM per cent and sets the boost button.
 */
public class MyWidgetProvider extends AppWidgetProvider {

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		// appWidgetIds is not passed on; the receiver draws the widget itself.
		Intent intent = new Intent(context, MyBroadcastReceiver.class);
		intent.setAction("COM_UPDATE_WIDGET");
		context.sendBroadcast(intent);
	}

	/**
	 * The boost button: COM_BOOTS_RAM to MyBroadcastReceiver.
	 */
	public static PendingIntent buildButtonPendingIntent(Context context) {
		Intent intent = new Intent(context, MyBroadcastReceiver.class);
		intent.setAction("COM_BOOTS_RAM");
		// Request code 0 on a fixed explicit intent, so every call returns the same PendingIntent.
		return PendingIntent.getBroadcast(context, 0, intent, 0);
	}

	/**
	 * Shows the views on every instance of this widget.
	 */
	public static void pushWidgetUpdate(Context context, RemoteViews remoteViews) {
		AppWidgetManager manager = AppWidgetManager.getInstance(context);
		int[] ids = manager.getAppWidgetIds(new ComponentName(context, MyWidgetProvider.class));
		// One RemoteViews for all ids; with no instances placed the array is empty.
		manager.updateAppWidget(ids, remoteViews);
	}
}
