package info.selvodor.aplustimetable;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;

/**
 * The home-screen widget. WidgetUpdateService does the drawing for each widget id.
 */
public class AptWidget extends AppWidgetProvider {

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		for (int i = 0; i < appWidgetIds.length; ++i) {
			onStart(context, appWidgetManager, appWidgetIds[i]);
		}
	}

	/**
	 * Removes the stored template of each day (0 is Monday, 6 is Sunday) of the deleted widgets.
	 */
	@Override
	public void onDeleted(Context context, int[] appWidgetIds) {
		for (int i = 0; i < appWidgetIds.length; ++i) {
			for (int day = 0; day < 7; ++day) {
				ConfAptWidget.deleteWidgetPref(context, appWidgetIds[i], day);
			}
		}
	}

	/**
	 * Starts WidgetUpdateService for one widget id, so the settings it reads in onStartCommand
	 * are loaded before the widget is drawn.
	 */
	static void onStart(Context context, AppWidgetManager appWidgetManager, int widgetId) {
		Intent intent = new Intent(context, WidgetUpdateService.class);
		intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
		context.startService(intent);
	}
}
