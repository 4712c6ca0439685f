/*
 * Fills a home-screen timetable widget with the class now in progress, or the next one, plus the
 * two entries after it. It uses today or, when today has nothing left or is a skipped weekend day,
 * the next shown day. onStartCommand loads settings into static fields and calls
 * widgetRemoteViews, which opens the database, asks getAutoWeek which of two alternating weeks
 * applies, and calls getHours. getHours fills the shared static text fields and haveNow, and the
 * RemoteViews are then built from them. The database adapter, the settings fields and the display
 * fields are all static, so getHours and the day helpers only give correct results after those
 * fields are set, and each getHours call overwrites them.
 */
package info.selvodor.aplustimetable;

import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.os.IBinder;
import android.widget.RemoteViews;

import info.selvodor.aplustimetable.widgets.WidgetCollector;
import info.selvodor.aplustimetable.widgets.WidgetUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;

/**
 * This service collects data from the database and updates the widgets with the
 * current info.
 * 
 */
public class WidgetUpdateService extends Service {

	/**
	 * Shared by getHours and getCurrentDayTotalNotes; a new adapter is created and opened at the
	 * start of every widgetRemoteViews call and closed at its end, so those methods can query only
	 * between the two.
	 */
	private static TTDbAdapter mDbHelper = null;

	/**
	 * Text for the first of three widget rows; getHours resets all fifteen of these fields to
	 * empty strings and then fills them from the matched row and the one or two rows after it.
	 */
	private static String currentSubject = "";
	static String currentStartHour = "";
	static String currentStopHour = "";
	static String currentLocation = "";
	/**
	 * Separator between start and stop time; widgetRemoteViews sets it to "~" only when the stop
	 * hour is non-empty, so it stays blank for an empty row.
	 */
	static String currentSep = "";
	static String nextSubject = "";
	static String nextStartHour = "";
	static String nextStopHour = "";
	static String nextLocation = "";
	static String nextSep = "";
	static String nextSubject2 = "";
	static String nextStartHour2 = "";
	static String nextStopHour2 = "";
	static String nextLocation2 = "";
	static String nextSep2 = "";
	static String widgetDay = "";
	private static String widgetDayOption;
	static boolean stopService = false;
	/**
	 * First-day setting; added to the Monday-based day index in getDayOffset and skipWeekend and
	 * to DAY_OF_WEEK in weeksBetween, so it shifts which days count as weekend and where weeks
	 * begin.
	 */
	static int wOfs;
	/**
	 * When false, the weekend checks in getDayOffset and skipWeekend are active.
	 */
	static boolean weekendDays;
	private static final String PREF_FILE = "Mysettings"; // shared preferences
															// file
	private static final int WEEK_A = 1;
	private static final int WEEK_B = 2;
	/**
	 * Hour-format setting passed to Utilities.formatTime for each shown time.
	 */
	static boolean aP;
	/**
	 * Set by getHours, true only when the matched row is already under way at the current time;
	 * chooses the darker text color for the first row.
	 */
	private static boolean haveNow = false;

	/**
	 * Settings are loaded into the static fields before the update because weeksBetween,
	 * getDayOffset and skipWeekend read them. A null intent does nothing, and a missing widget id
	 * extra falls back to 0.
	 */
	@Override
	public int onStartCommand(final Intent intent, final int flags, final int startId) {
		super.onStartCommand(intent, flags, startId);

		if (intent == null) {
			return START_NOT_STICKY;
		}

		SharedPreferences settings = getSharedPreferences(PREF_FILE, 0);
		aP = settings.getBoolean("hourFormat", false);
		weekendDays = settings.getBoolean("weekendDays", false);
		wOfs = settings.getInt("firstDay", 0);

		final int widgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0);
		widgetRemoteViews(this, widgetId);

		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(final Intent arg0) {
		return null;
	}

	/**
	 * Updates the widget.
	 * 
	 * @param context
	 * @param widgetId
	 *          Gives an info to the AppWidgetManager about which widget to be
	 *          updated
	 * @return
	 */
	public static RemoteViews widgetRemoteViews(final Context context, final int widgetId) {
		// open the db
		mDbHelper = new TTDbAdapter(context);
		// getHours reads through this adapter, so it must be open before the first getHours call
		// below.
		mDbHelper.open();

		int getDayW;
		int dayOffset = 0;

		GregorianCalendar c = new GregorianCalendar(TimeZone.getDefault());
		SimpleDateFormat formatter = new SimpleDateFormat("EEEE");
		// Weekday name and two-digit day of month for today; both are replaced if the display
		// moves to another day.
		widgetDay = formatter.format(c.getTime()); // get weekday name
		SimpleDateFormat formatterClean = new SimpleDateFormat("dd");
		String widgetDayNr = formatterClean.format(c.getTime()); // get day number
		boolean skipWeekend = skipWeekend(c); // check if we skip weekends

		getDayW = c.get(Calendar.DAY_OF_WEEK);

		// hack for formatting fix on some android versions
		if (widgetDay.matches("\\d")) {
			// When the default locale gives a single digit instead of a weekday name, the name is
			// formatted again in English.
			formatter = new SimpleDateFormat("EEEE", Locale.ENGLISH);
			widgetDay = formatter.format(c.getTime());
		}

		// DAY_OF_WEEK minus 2 maps Monday (2) to 0 and Sunday (1) to -1, which getHours turns into
		// 6; a negative result means no class is running or still to come today.
		int current_week = getAutoWeek(c, context);
		int hours = getHours(c.get(Calendar.DAY_OF_WEEK) - 2, current_week, false);

		// Example with wOfs 0 and weekends hidden: on Saturday skipWeekend is true, getDayOffset
		// gives 2, and the widget shows Monday's first classes. On a weekday after the last class
		// hours is -1, so the following day's classes are shown instead.
		if (hours < 0 || skipWeekend) {
			widgetDayOption = ConfAptWidget.loadWidgetPrefOption(context, widgetId, ConfAptWidget.PREF_WIDGET_OPTION_CURRENT_DAY);

			dayOffset = getDayOffset(c);
			if (dayOffset == 0) {
				dayOffset = 1;
			}

			c.add(Calendar.DAY_OF_YEAR, dayOffset);
			formatter = new SimpleDateFormat("EEEE", Locale.getDefault());
			widgetDay = formatter.format(c.getTime()); // get weekday name;
			getDayW = c.get(Calendar.DAY_OF_WEEK);
			formatterClean = new SimpleDateFormat("dd");
			widgetDayNr = formatterClean.format(c.getTime());

			// hack for formatting fix on some android versions
			if (widgetDay.matches("\\d")) {
				formatter = new SimpleDateFormat("EEEE", Locale.ENGLISH);
				widgetDay = formatter.format(c.getTime());
			}

			// The return value is ignored; the call only refills the shared fields for the target
			// day, with the time taken as midnight so its first timed row is picked as upcoming.
			getHours(c.get(Calendar.DAY_OF_WEEK) - 2, getAutoWeek(c, context), true);

			// Moves the calendar back to today once the target day has been read.
			c.add(Calendar.DAY_OF_YEAR, -dayOffset);
		}

		// Monday becomes 0, Sunday becomes 6
		getDayW -= 2;
		if (getDayW == -1) {
			getDayW = 6;
		}

		WidgetCollector wc = WidgetUtils.createColorWidgets();
		final String widgetKeyColor = ConfAptWidget.loadWidgetPref(context, widgetId, getDayW);

		RemoteViews updateViews = new RemoteViews(context.getPackageName(), wc.get(widgetKeyColor).getLayout());
		updateViews.setTextColor(R.id.widget_day, Color.WHITE);
		updateViews.setTextViewText(R.id.widget_day, widgetDay);
		updateViews.setTextViewText(R.id.widget_day_nr, widgetDayNr);

		// Dark gray marks an upcoming class and near-black one already in progress, as decided by
		// haveNow.
		final int DARK_GRAY = 0xff333333;
		final int BLACK = 0xff111111;
		if (!haveNow) {
			updateViews.setTextColor(R.id.widget_textview1, DARK_GRAY);
			updateViews.setTextColor(R.id.widget_textview1_1, DARK_GRAY);
			updateViews.setTextColor(R.id.widget_textview1_2, DARK_GRAY);
			updateViews.setTextColor(R.id.widget_textview1_3, DARK_GRAY);
			updateViews.setTextColor(R.id.widget_textview1_4, DARK_GRAY);
		} else {
			updateViews.setTextColor(R.id.widget_textview1, BLACK);
			updateViews.setTextColor(R.id.widget_textview1_1, BLACK);
			updateViews.setTextColor(R.id.widget_textview1_2, BLACK);
			updateViews.setTextColor(R.id.widget_textview1_3, BLACK);
			updateViews.setTextColor(R.id.widget_textview1_4, BLACK);
		}

		updateViews.setTextViewText(R.id.widget_textview1, currentSubject);
		updateViews.setTextViewText(R.id.widget_textview1_1, Utilities.formatTime(currentStartHour, aP));
		// getHours resets the separator to empty, so "~" appears only when the row has a stop
		// time.
		if (!"".equals(currentStopHour)) {
			currentSep = "~";
		}
		updateViews.setTextViewText(R.id.widget_textview1_2, currentSep);
		updateViews.setTextViewText(R.id.widget_textview1_3, Utilities.formatTime(currentStopHour, aP));
		updateViews.setTextViewText(R.id.widget_textview1_4, currentLocation);

		updateViews.setTextViewText(R.id.widget_textview2, nextSubject);
		updateViews.setTextViewText(R.id.widget_textview2_1, Utilities.formatTime(nextStartHour, aP));
		if (!"".equals(nextStopHour)) {
			nextSep = "~";
		}
		updateViews.setTextViewText(R.id.widget_textview2_2, nextSep);
		updateViews.setTextViewText(R.id.widget_textview2_3, Utilities.formatTime(nextStopHour, aP));
		updateViews.setTextViewText(R.id.widget_textview2_4, nextLocation);

		updateViews.setTextViewText(R.id.widget_textview3, nextSubject2);
		updateViews.setTextViewText(R.id.widget_textview3_1, Utilities.formatTime(nextStartHour2, aP));
		if (!"".equals(nextStopHour2)) {
			nextSep2 = "~";
		}
		updateViews.setTextViewText(R.id.widget_textview3_2, nextSep2);
		updateViews.setTextViewText(R.id.widget_textview3_3, Utilities.formatTime(nextStopHour2, aP));
		updateViews.setTextViewText(R.id.widget_textview3_4, nextLocation2);

		Intent updateIntent = new Intent(context, AptWidget.class);
		updateIntent.setAction("update_widget");
		updateIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
		PendingIntent pendingUpdateIntent = PendingIntent.getActivity(context, 0, updateIntent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		updateViews.setOnClickPendingIntent(R.id.widget_day, pendingUpdateIntent);

		Intent configIntent = new Intent(context, TimeTable.class);
		configIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
		// DAY_OFFSET carries how many days the widget moved ahead: 0 when today is shown, the
		// offset when a weekday had no classes left, and it is left out on a skipped weekend day.
		if(!skipWeekend) {
			configIntent.putExtra("DAY_OFFSET", dayOffset);
		}

		// Using the widget id as request code keeps one PendingIntent per widget, since extras
		// alone do not make PendingIntents distinct; FLAG_UPDATE_CURRENT refreshes the extras on
		// each update.
		PendingIntent pendingConfigIntent = PendingIntent.getActivity(context, widgetId, configIntent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		updateViews.setOnClickPendingIntent(R.id.widget_day, pendingConfigIntent);
		updateViews.setOnClickPendingIntent(R.id.widget, pendingConfigIntent);

		AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
		appWidgetManager.updateAppWidget(widgetId, updateViews);

		// Closing here ends the window in which getHours and getCurrentDayTotalNotes can query the
		// database.
		mDbHelper.close();

		return updateViews;
	}// end of widgetRemoteViews()

	/**
	 * Widget handling on day and week basis for Service
	 * 
	 * @param widgetDay
	 *          (day of week)
	 * @param current_week
	 *          (current week)
	 * @return int
	 */

	public int getCurrentDayTotalNotes(final int widgetDay, final int current_week) {
		// Counts the rows for one day index and week; needs mDbHelper set and open, which the
		// shown code arranges only inside widgetRemoteViews.
		final Cursor notesCursor = mDbHelper.fetchAllNotes(widgetDay, current_week);
		final int rowCount = notesCursor.getCount();
		notesCursor.close();
		return rowCount;
	}

	/**
	 * 
	 * Widget auto next day
	 * 
	 * @param calday
	 *          day index, -1 for Sunday
	 * @return position of the current or upcoming hour, or -1
	 */
	public static int getHours(final int calday, final int current_week, boolean nextDay) {

		// Scans the day's rows in cursor order and returns the index of the first one that is
		// still to come or in progress, after copying it and the next two rows into the shared
		// display fields; returns -1 when none qualifies or the day has no rows.
		int totalhours;
		int cday;
		cday = calday;

		// Sunday comes in as -1 and is stored as day 6

		if (cday == -1) {
			cday = 6;
		}

		Cursor notesCursor = mDbHelper.fetchAllNotes(cday, current_week);
		currentSubject = "";
		currentStartHour = "";
		currentStopHour = "";
		currentLocation = "";
		currentSep = "";
		nextStartHour = "";
		nextStopHour = "";
		nextLocation = "";
		nextSubject = "";
		nextSep = "";
		nextSubject2 = "";
		nextStartHour2 = "";
		nextStopHour2 = "";
		nextLocation2 = "";
		nextSep2 = "";
		// Stays false unless a row in progress is found, so an upcoming match leaves the first row
		// in the lighter color.
		haveNow = false;

		totalhours = notesCursor.getCount();

		GregorianCalendar crnxCal = new GregorianCalendar(TimeZone.getDefault());
		// Hour and minute are compared as strings against the first two and last two characters of
		// "HH:MM" values, which orders correctly only for equal-width digit strings.
		String cualHora = TTEdit.pad(crnxCal.get(Calendar.HOUR_OF_DAY));
		String elMinuto = TTEdit.pad(crnxCal.get(Calendar.MINUTE));

		if (nextDay) {
		  // For the next-day lookup the time is taken as midnight, so the first timed row counts
		  // as upcoming.
		  cualHora = TTEdit.pad(0);
		  elMinuto = TTEdit.pad(0);
		}

		if (totalhours == 0) {
			notesCursor.close();
			cday = -1;
		} else {

			for (int i = 0; i < totalhours; i++) {
				// cday still holds the day index on the first pass; resetting it keeps that value
				// from passing the cday >= 0 test below.
				cday = -1;
				notesCursor.moveToPosition(i);
				String clStartH = notesCursor.getString(notesCursor.getColumnIndexOrThrow("StartH"));
				String clStopH = notesCursor.getString(notesCursor.getColumnIndexOrThrow("StopH"));

				// Rows whose times are the placeholder or not exactly five characters are skipped.
				if (!clStartH.equals("-- : --") && !clStopH.equals("-- : --") && clStartH.length() == 5 && clStopH.length() == 5) {
					// Upcoming case: the current hour is before the start hour, or equal to it
					// with the minute not past the start minute. Example: at 09:50 a 10:00 row
					// matches here and its index is returned with haveNow false.
					if (cualHora.compareTo(clStartH.substring(0, 2)) < 0
							|| (cualHora.compareTo(clStartH.substring(0, 2)) == 0 && elMinuto.compareTo(clStartH.substring(3, 5)) <= 0)) {

						currentSubject = notesCursor.getString(notesCursor.getColumnIndexOrThrow("Class"));
						currentStartHour = notesCursor.getString(notesCursor.getColumnIndexOrThrow("StartH"));
						currentStopHour = notesCursor.getString(notesCursor.getColumnIndexOrThrow("StopH"));
						currentLocation = notesCursor.getString(notesCursor.getColumnIndexOrThrow("Location"));
						// The following one or two rows, when they exist, fill the second and
						// third widget rows; the cursor is closed before returning.
						if (i + 1 < totalhours) {
							notesCursor.moveToPosition(i + 1);
							nextSubject = notesCursor.getString(notesCursor.getColumnIndexOrThrow("Class"));
							nextStartHour = notesCursor.getString(notesCursor.getColumnIndexOrThrow("StartH"));
							nextStopHour = notesCursor.getString(notesCursor.getColumnIndexOrThrow("StopH"));
							nextLocation = notesCursor.getString(notesCursor.getColumnIndexOrThrow("Location"));
						}
						if (i + 2 < totalhours) {
							notesCursor.moveToPosition(i + 2);
							nextSubject2 = notesCursor.getString(notesCursor.getColumnIndexOrThrow("Class"));
							nextStartHour2 = notesCursor.getString(notesCursor.getColumnIndexOrThrow("StartH"));
							nextStopHour2 = notesCursor.getString(notesCursor.getColumnIndexOrThrow("StopH"));
							nextLocation2 = notesCursor.getString(notesCursor.getColumnIndexOrThrow("Location"));
						}

						notesCursor.close();
						return i;
					} else {
						// In-progress case: the four tests cover start and stop in the same hour,
						// now in the start hour, now in the stop hour, and now strictly between
						// them. Example: at 10:15 a 10:00–10:45 row passes the first test, since
						// minute 15 lies between 00 and 45.
						if (cualHora.compareTo(clStartH.substring(0, 2)) <= 0 || cualHora.compareTo(clStopH.substring(0, 2)) <= 0) {
							if (cualHora.compareTo(clStartH.substring(0, 2)) == 0
									&& cualHora.compareTo(clStopH.substring(0, 2)) == 0
									&& elMinuto.compareTo(clStartH.substring(3, 5)) >= 0
									&& elMinuto.compareTo(clStopH.substring(3, 5)) <= 0) {
								cday = i;
							}
							if (cualHora.compareTo(clStartH.substring(0, 2)) == 0 && elMinuto.compareTo(clStartH.substring(3, 5)) >= 0
									&& cualHora.compareTo(clStopH.substring(0, 2)) < 0) {
								cday = i;
							}
							if (cualHora.compareTo(clStartH.substring(0, 2)) > 0 && cualHora.compareTo(clStopH.substring(0, 2)) == 0
									&& elMinuto.compareTo(clStopH.substring(3, 5)) <= 0) {
								cday = i;
							}
							if (cualHora.compareTo(clStartH.substring(0, 2)) > 0 && cualHora.compareTo(clStopH.substring(0, 2)) < 0) {
								cday = i;
							}
							if (cday >= 0) {
								haveNow = true;
								currentSubject = notesCursor.getString(notesCursor.getColumnIndexOrThrow("Class"));
								currentStartHour = notesCursor.getString(notesCursor.getColumnIndexOrThrow("StartH"));
								currentStopHour = notesCursor.getString(notesCursor.getColumnIndexOrThrow("StopH"));
								currentLocation = notesCursor.getString(notesCursor.getColumnIndexOrThrow("Location"));
								if (i + 1 < totalhours) {
									notesCursor.moveToPosition(i + 1);
									nextSubject = notesCursor.getString(notesCursor.getColumnIndexOrThrow("Class"));
									nextStartHour = notesCursor.getString(notesCursor.getColumnIndexOrThrow("StartH"));
									nextStopHour = notesCursor.getString(notesCursor.getColumnIndexOrThrow("StopH"));
									nextLocation = notesCursor.getString(notesCursor.getColumnIndexOrThrow("Location"));
								}
								if (i + 2 < totalhours) {
									notesCursor.moveToPosition(i + 2);
									nextSubject2 = notesCursor.getString(notesCursor.getColumnIndexOrThrow("Class"));
									nextStartHour2 = notesCursor.getString(notesCursor.getColumnIndexOrThrow("StartH"));
									nextStopHour2 = notesCursor.getString(notesCursor.getColumnIndexOrThrow("StopH"));
									nextLocation2 = notesCursor.getString(notesCursor.getColumnIndexOrThrow("Location"));
								}
								notesCursor.close();
								return cday;
							}
						}
					}
				}
			}// end for

			// No row matched, so -1 is returned and the shared fields keep the empty values set
			// above.
			cday = -1;

			notesCursor.close();
		}
		return cday;
	}

	/**
	 * Auto-Weekly function
	 * 
	 * @param crnxCal
	 *          Current calendar
	 * 
	 * @param context
	 *          Activity context
	 */
	public static int getAutoWeek(GregorianCalendar crnxCal, Context context) {
		// With checkBoxWeekAB off the result is always WEEK_A. With it on, the parity of whole
		// weeks since the saved date decides: radioWeekA maps even to A, radioWeekB maps even to
		// B, so 3 weeks with radioWeekA gives WEEK_B. If neither radio is set, the stored autoWeek
		// value (default WEEK_A) is returned.
		int current_week;
		long number_of_weeks;
		GregorianCalendar currentWeek = new GregorianCalendar(TimeZone.getDefault());
		SharedPreferences settings = context.getSharedPreferences(PREF_FILE, 0);
		boolean checkBoxWeekAB = settings.getBoolean("checkBoxWeekAB", false);
		boolean radioWeekA = settings.getBoolean("radioWeekA", false);
		boolean radioWeekB = settings.getBoolean("radioWeekB", false);
		current_week = settings.getInt("autoWeek", WEEK_A);
		// Get the calendar object of saved/calculated Week
		long savedWeek = settings.getLong("currentWeekSaved", currentWeek.getTimeInMillis());
		currentWeek.setTimeInMillis(savedWeek);

		number_of_weeks = weeksBetween(currentWeek.getTime(), crnxCal.getTime());
		if (checkBoxWeekAB) {
			if (radioWeekA) {
				current_week = ((number_of_weeks % 2) == 0) ? WEEK_A : WEEK_B;
			}
			if (radioWeekB) {
				current_week = ((number_of_weeks % 2) == 0) ? WEEK_B : WEEK_A;
			}
		} else {
			current_week = WEEK_A;
		}

		return current_week;
	}

	/**
	 * 
	 * @param day1
	 *          saved calendar
	 * @param day2
	 *          current calendar
	 * @return weeks
	 */
	private static long weeksBetween(Date day1, Date day2) {
		// Moves each date back to the first day of its week and divides the day gap by 7. With
		// wOfs 0 weeks start on Monday: Wednesday (4) goes back 2 days, and Sunday (1) becomes 8
		// and goes back 6. With wOfs 1, Saturday becomes 8 and weeks start on Sunday.
		Calendar cal1 = Calendar.getInstance();
		Calendar cal2 = Calendar.getInstance();

		cal1.setTime(day1);
		cal2.setTime(day2);

		int weekadjust = 2; // Assume weeks start on Monday.

		int dayno = cal1.get(Calendar.DAY_OF_WEEK) + wOfs;
		if (dayno == Calendar.SUNDAY) {
			dayno = 8;
		}
		weekadjust = dayno - weekadjust;
		cal1.add(Calendar.DAY_OF_YEAR, -weekadjust);

		dayno = cal2.get(Calendar.DAY_OF_WEEK) + wOfs;
		if (dayno == Calendar.SUNDAY) {
			dayno = 8;
		}
		weekadjust = dayno - 2;
		cal2.add(Calendar.DAY_OF_YEAR, -weekadjust);

		long days = daysBetween(cal1.getTime(), cal2.getTime());
		long weeks = days / 7;
		return weeks;
	}

	/**
	 * 
	 * @param day1
	 *          first date
	 * @param day2
	 *          second date
	 * @return days
	 */
	private static long daysBetween(Date day1, Date day2) {
		// Orders the dates so the count is never negative, adds 365 per year of difference until
		// the years match, then adds the day-of-year difference, which can be negative and absorbs
		// leap days; time of day is ignored. Example: day 360 of a 365-day year to day 2 of the
		// next gives 365, then 2 − 360 = −358, for 7.
		Calendar cl1 = Calendar.getInstance();
		Calendar cl2 = Calendar.getInstance();

		if (day1.compareTo(day2) < 0) {
			cl1.setTime(day1);
			cl2.setTime(day2);
		} else {
			cl1.setTime(day2);
			cl2.setTime(day1);
		}

		int days = 0;
		int temp;

		while (cl1.get(Calendar.YEAR) != cl2.get(Calendar.YEAR)) {
			temp = 365 * (cl2.get(Calendar.YEAR) - cl1.get(Calendar.YEAR));
			days += temp;
			cl1.add(Calendar.DAY_OF_YEAR, temp);
		}

		if (cl1.get(Calendar.DAY_OF_YEAR) != cl2.get(Calendar.DAY_OF_YEAR)) {
			temp = cl2.get(Calendar.DAY_OF_YEAR) - cl1.get(Calendar.DAY_OF_YEAR);
			days += temp;
			cl1.add(Calendar.DAY_OF_YEAR, temp);
		}

		return days;
	}

	/**
	 * Gets the day offset: if today is Saturday, display Monday with a day
	 * offset equal with 2
	 * 
	 * @param crnxCal
	 * @return offset
	 */
	public static int getDayOffset(GregorianCalendar crnxCal) {
		// data runs from 0 for Monday to 6 for Sunday.
		int data = crnxCal.get(Calendar.DAY_OF_WEEK) - 2;
		if (data == -1) {
			data = 6;
		}

		// On offset we get the number of days to skip to reach the next working day
		int offset = 1;
		// With weekends hidden and wOfs 0 these cases are Friday (+3), Saturday (+2) and Sunday
		// (+1), each landing on Monday; any other day, or weekends shown, gives 1.
		if (!weekendDays && (wOfs + data == 4)) {
			offset = 3;
		}
		if (!weekendDays && (wOfs + data == 5)) {
			offset = 2;
		}
		if (!weekendDays && (wOfs + data == 6)) {
			offset = 1;
		}

		return offset;
	}

	/**
	 * Weekend days are skipped unless the user enabled them
	 * 
	 * @param crnxCal
	 * @return
	 */
	public static boolean skipWeekend(GregorianCalendar crnxCal) {
		int data = crnxCal.get(Calendar.DAY_OF_WEEK) - 2;
		if (data == -1) {
			data = 6;
		}

		// With wOfs 0 this is true on Saturday and Sunday; with wOfs 1 the matching days become
		// Friday and Saturday.
		if ((!weekendDays && (wOfs + data == 5))
				|| (!weekendDays && (wOfs + data == 6))) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * To be used only by the activity when clicking on the widget
	 * 
	 * @return
	 */
	public static int getDayInWeek() {
		// Relies on weekendDays and wOfs as last loaded by onStartCommand; before that they hold
		// false and 0. Example: on Saturday with those values the offset is 2 and 2 (Monday) is
		// returned.
		GregorianCalendar crnxCal = new GregorianCalendar(TimeZone.getDefault());
		if (skipWeekend(crnxCal)) {
			final int offset = getDayOffset(crnxCal);
			crnxCal.add(Calendar.DAY_OF_YEAR, offset);
		}

		// The day of the week, from Sunday = 1 to Saturday = 7
		return crnxCal.get(Calendar.DAY_OF_WEEK);
	}
}// END OF CLASS
