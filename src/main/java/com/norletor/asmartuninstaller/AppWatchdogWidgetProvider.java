/*
 * Draws the home screen widget: available memory, red when the system reports low memory, plus
 * three click areas that open the main screen, the cache view and the task view. onUpdate passes
 * all widget ids to updateWidgets, which builds one RemoteViews and applies it to every id.
 */
package com.norletor.asmartuninstaller;

import android.app.ActivityManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

public class AppWatchdogWidgetProvider extends AppWidgetProvider {
	
	/**
	 * Each call reads memory info afresh and replaces the whole layout of every listed widget.
	 */
	public static void updateWidgets(Context context, AppWidgetManager mgr, int[] ids) {
		RemoteViews rv = new RemoteViews(context.getPackageName(), R.layout.appwidgetmain);
		ActivityManager activityManager = (ActivityManager)context
				.getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.MemoryInfo memoryInfo= new ActivityManager.MemoryInfo();
		activityManager.getMemoryInfo(memoryInfo);
		
		String value = context.getResources().getString(R.string.memTxt);
		rv.setTextViewText(R.id.widgetMemTotal, value + ": " + AppUtils.formatSize(memoryInfo.availMem));
		if (memoryInfo.lowMemory == true)
			rv.setTextColor(R.id.widgetMemTotal, context.getResources().getColor(R.color.red));
		else
			rv.setTextColor(R.id.widgetMemTotal, context.getResources().getColor(R.color.black));
		// All three PendingIntents use request code 0; they stay distinct because their intents
		// name different activity classes.
		rv.setOnClickPendingIntent(R.id.widgetAppTotalLayout, PendingIntent.getActivity(context, 0,
				new Intent(context, asmartuninstaller.class), 0));	
		rv.setOnClickPendingIntent(R.id.widgetAppCacheLayout, PendingIntent.getActivity(context, 0,
				new Intent(context, AppCacheView.class), 0));
		rv.setOnClickPendingIntent(R.id.widgetAppMemLayout, PendingIntent.getActivity(context, 0,
				new Intent(context, AppTaskView.class), 0));
		mgr.updateAppWidget(ids, rv);
	}
		
	@Override
	public void onDeleted(Context context, int[] appWidgetIds) {
		
	}

	@Override
	public void onDisabled(Context context) {
		
	}
	
	@Override
	public void onEnabled(Context context) {
		
	}

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager,
			int[] appWidgetIds) {
		updateWidgets(context, appWidgetManager, appWidgetIds);
	}
}
