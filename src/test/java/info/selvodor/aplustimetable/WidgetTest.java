/*
 * Robolectric tests that drive the home-screen widget end to end: configuring it by dragging
 * templates in ConfAptWidget, drawing lessons through WidgetUpdateService, handling update and
 * delete broadcasts, and opening TimeTable on a tap. Each test puts lessons into the app's
 * database through TTDbAdapter and settings into TimeTable.PREF_FILE. It then idles the main
 * looper and runs the queued service starts itself with runWidgetServices, because Robolectric
 * only records them. Expected values come from the real clock, so days and times are chosen
 * relative to today.
 */
package info.selvodor.aplustimetable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.XmlResourceParser;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class WidgetTest {

    /**
     * Both arrays are indexed by the app's day number, Monday = 0 to Sunday = 6, so today's
     * Calendar value (Sunday = 1 gives (1 + 5) % 7 = 6) picks the matching entry; drag drops onto
     * ROWS, the assertions read the small previews in PREVIEWS.
     */
    private static final int[] ROWS = {R.id.layoutMonday, R.id.layoutTuesday, R.id.layoutWednesday,
            R.id.layoutThursday, R.id.layoutFriday, R.id.layoutSaturday, R.id.layoutSunday};
    private static final int[] PREVIEWS = {R.id.monday_view, R.id.tuesday_view, R.id.wednesday_view,
            R.id.thursday_view, R.id.friday_view, R.id.saturday_view, R.id.sunday_view};

    private Application app;
    private SharedPreferences prefs;
    /**
     * Widget ids come from createWidget, createWidgets or bindAppWidgetId; getViewFor returns the
     * view last applied to an id, which is what every text and background assertion reads.
     */
    private ShadowAppWidgetManager host;
    private ComponentName provider;
    // The app numbers the days from Monday = 0.
    private final int today = (new GregorianCalendar().get(Calendar.DAY_OF_WEEK) + 5) % 7;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        prefs = app.getSharedPreferences(TimeTable.PREF_FILE, 0);
        // Stores the installed package's versionName in the app's preference file before any
        // activity is built.
        prefs.edit().putString("versionName",
                app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionName).commit();
        host = shadowOf(AppWidgetManager.getInstance(app));
        provider = new ComponentName(app, AptWidget.class);
    }

    @Test
    public void configureByDraggingTemplatesSavesAndDrawsTheWidget() throws Exception {
        // Weekend days shown and no lessons: the widget shows tomorrow.
        prefs.edit().putBoolean("weekendDays", true).commit();
        // Tomorrow in the app's numbering, wrapping Sunday (6) round to Monday (0).
        int shown = (today + 1) % 7;
        // The launcher adds the widget and opens the configure activity its provider info names.
        int id = host.createWidget(AptWidget.class, R.layout.initial_layout);
        XmlResourceParser xml = app.getPackageManager().getReceiverInfo(provider, PackageManager.GET_META_DATA)
                .loadXmlMetaData(app.getPackageManager(), AppWidgetManager.META_DATA_APPWIDGET_PROVIDER);
        // Skips to the first start tag, the provider element, whose android:configure attribute
        // names the activity built next.
        while (xml.next() != XmlResourceParser.START_TAG) { }
        Intent configure = new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE)
                .setClassName(app, xml.getAttributeValue("http://schemas.android.com/apk/res/android", "configure"))
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
        Activity conf = Robolectric.buildActivity(ConfAptWidget.class, configure).setup().get();

        // Drops the template onto tomorrow's row; the preview gets the small pink drawable, and
        // after saving the widget itself gets the full-size pink one.
        drag(conf, R.id.ImageViewWidget2, shown);
        assertEquals(R.drawable.widget_pink1_small, backgroundResId(conf.findViewById(PREVIEWS[shown])));
        ((CheckBox) conf.findViewById(R.id.checkCurrentDay)).performClick();
        conf.findViewById(R.id.buttonSaveView).performClick();

        assertTrue(conf.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(conf).getResultCode());
        assertEquals(id, shadowOf(conf).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));
        // Saving only queues a service start, so the host view has the new background only after
        // the services run.
        runWidgetServices();
        assertEquals(R.drawable.widget_pink1, backgroundResId(host.getViewFor(id)));

        // Reopened, it shows the stored choices; leaving without Save cancels.
        Activity again = Robolectric.buildActivity(ConfAptWidget.class, configure).setup().get();
        assertEquals(R.drawable.widget_pink1_small, backgroundResId(again.findViewById(PREVIEWS[shown])));
        // Today's row was never dropped onto, yet the test expects the small green drawable there.
        assertEquals(R.drawable.widget_green1_small, backgroundResId(again.findViewById(PREVIEWS[today])));
        assertTrue(((CheckBox) again.findViewById(R.id.checkCurrentDay)).isChecked());
        again.onBackPressed();
        assertTrue(again.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(again).getResultCode());
    }

    @Test
    public void drawsTheRunningLessonAndTheTwoAfterItIn12HourTime() {
        prefs.edit().putBoolean("weekendDays", true).putBoolean("hourFormat", true).commit();
        Calendar c = new GregorianCalendar();
        // Minutes since midnight, e.g. 14:20 gives 860.
        int now = c.get(Calendar.HOUR_OF_DAY) * 60 + c.get(Calendar.MINUTE);
        // Maths runs now, Physics and Art follow; all within today (shorter late in the evening).
        int k = Math.min(45, (1439 - now) / 3);
        int[] t = {Math.max(0, now - 30), now + k, now + 2 * k, now + 3 * k};
        // Register ends a minute before Maths starts and so is over; at a start of 0 it would end
        // at minute -1, so it is skipped then. The lessons are stored out of order, so the rows
        // must come out sorted by start time.
        if (t[0] > 0) {
            lesson("Register", "Hall", today, 0, t[0] - 1);
        }
        lesson("Art", "Studio", today, t[2], t[3]);
        lesson("Maths", "Room 1", today, t[0], t[1]);
        lesson("Physics", "Lab 2", today, t[1], t[2]);

        int id = host.createWidget(AptWidget.class, R.layout.initial_layout);
        runWidgetServices();

        // Day name and date are formatted in the default locale, as the widget is expected to draw
        // them.
        assertEquals(new SimpleDateFormat("EEEE").format(c.getTime()), text(id, R.id.widget_day));
        assertEquals(new SimpleDateFormat("dd").format(c.getTime()), text(id, R.id.widget_day_nr));
        assertEquals("Maths " + ampm(t[0]) + " ~ " + ampm(t[1]) + " Room 1", row(id, 1));
        assertEquals("Physics " + ampm(t[1]) + " ~ " + ampm(t[2]) + " Lab 2", row(id, 2));
        assertEquals("Art " + ampm(t[2]) + " ~ " + ampm(t[3]) + " Studio", row(id, 3));
    }

    @Test
    public void withNoLessonLeftOrOnAHiddenWeekendDayShowsTheNextSchoolDay() {
        // Weekend days hidden: after Friday, and on Saturday and Sunday, the next school day is Monday.
        int next = today < 4 ? today + 1 : 0;
        // All-day lessons on Saturday and Sunday show that hidden days are skipped even when they
        // have lessons.
        for (int weekend = 5; weekend <= 6; weekend++) {
            lesson("Football", "Field", weekend, 0, 1439);
        }
        Calendar day = new GregorianCalendar();
        int now = day.get(Calendar.HOUR_OF_DAY) * 60 + day.get(Calendar.MINUTE);
        // Today, unless hidden, has only a lesson that is over.
        if (today < 5 && now > 0) {
            lesson("Register", "Hall", today, 0, now - 1);
        }
        // Stored out of order; only the first three by start time are expected: Biology 480
        // (08:00), English 540, Chemistry 600, while Latin at 660 is not checked.
        lesson("Chemistry", "Lab 1", next, 600, 645);
        lesson("Biology", "Lab 3", next, 480, 525);
        lesson("Latin", "Room 4", next, 660, 705);
        lesson("English", "Room 2", next, 540, 585);

        int id = host.createWidget(AptWidget.class, R.layout.initial_layout);
        runWidgetServices();

        // Days ahead to the next school day, e.g. Friday (4) to Monday (0) gives (0 - 4 + 7) % 7 =
        // 3, and Tuesday (1) to Wednesday (2) gives 1.
        day.add(Calendar.DAY_OF_YEAR, (next - today + 7) % 7);
        assertEquals(new SimpleDateFormat("EEEE").format(day.getTime()), text(id, R.id.widget_day));
        assertEquals(new SimpleDateFormat("dd").format(day.getTime()), text(id, R.id.widget_day_nr));
        assertEquals("Biology 08:00 ~ 08:45 Lab 3", row(id, 1));
        assertEquals("English 09:00 ~ 09:45 Room 2", row(id, 2));
        assertEquals("Chemistry 10:00 ~ 10:45 Lab 1", row(id, 3));
    }

    @Test
    public void updateBroadcastDrawsEveryWidgetTimeTableStopRedrawsAndDeleteForgetsTheDays() {
        prefs.edit().putBoolean("weekendDays", true).commit();
        int tomorrow = (today + 1) % 7;
        // Binds two ids without configuring them; with no lessons yet, both should show tomorrow
        // and an empty first row.
        host.bindAppWidgetId(41, provider);
        host.bindAppWidgetId(42, provider);
        app.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setComponent(provider)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[] {41, 42}));
        runWidgetServices();
        Calendar next = new GregorianCalendar();
        next.add(Calendar.DAY_OF_YEAR, 1);
        String tomorrowName = new SimpleDateFormat("EEEE").format(next.getTime());
        assertEquals(tomorrowName, text(41, R.id.widget_day));
        assertEquals(tomorrowName, text(42, R.id.widget_day));
        assertEquals("", text(41, R.id.widget_textview1));

        // A lesson is added in TimeTable, opened from widget 41; leaving it redraws that widget.
        lesson("Biology", "Lab 3", tomorrow, 480, 525);
        // pause() and stop() drive TimeTable's onStop, which queues the update for the widget id
        // in its intent.
        Robolectric.buildActivity(TimeTable.class, new Intent(app, TimeTable.class)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 41)).setup().pause().stop();
        runWidgetServices();
        assertEquals("Biology", text(41, R.id.widget_textview1));

        for (int day = 0; day < 7; day++) {
            // Each call stores one preference under WIDGET_INDX_<id>_<day>, the keys checked
            // below.
            ConfAptWidget.saveWidgetPref(app, 41, day, "RED_W1");
            ConfAptWidget.saveWidgetPref(app, 42, day, "RED_W1");
        }
        app.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_DELETED).setComponent(provider)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 42));
        // The broadcast reaches AptWidget only once the main looper runs.
        shadowOf(Looper.getMainLooper()).idle();
        for (int day = 0; day < 7; day++) {
            assertFalse(prefs.contains("WIDGET_INDX_42_" + day));
            assertEquals("RED_W1", prefs.getString("WIDGET_INDX_41_" + day, null));
        }
    }

    @Test
    public void tappingAWidgetOpensTimeTableForThatWidget() {
        prefs.edit().putBoolean("weekendDays", true).commit();
        lesson("Biology", "Lab 3", (today + 1) % 7, 480, 525);
        // Two widgets, so the click must carry the id of the one tapped and not the other's.
        int[] ids = host.createWidgets(AptWidget.class, R.layout.initial_layout, 2);
        runWidgetServices();

        host.getViewFor(ids[0]).findViewById(R.id.widget).performClick();
        // The activity start the widget's click launched, as Robolectric recorded it.
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(TimeTable.class.getName(), opened.getComponent().getClassName());
        assertEquals(ids[0], opened.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));
        // TimeTable opens on the day the widget shows (tomorrow: today has no lesson).
        TimeTable timeTable = Robolectric.buildActivity(TimeTable.class, opened).setup().get();
        ListView list = timeTable.getListView();
        // Only tomorrow's single lesson is expected in the list.
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Biology", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.text1)).getText().toString());
        // The day the activity asks for on a widget tap: today, Sunday = 1 to Saturday = 7
        assertEquals(new GregorianCalendar().get(Calendar.DAY_OF_WEEK), WidgetUpdateService.getDayInWeek());
    }

    /** Drags a template with the finger and lets go when its floating copy is over the day's row. */
    private void drag(Activity conf, int templateId, int day) {
        View row = conf.findViewById(ROWS[day]);
        // The user scrolls the day list to bring the row into view.
        ((ScrollView) conf.findViewById(R.id.viewDayScroll)).scrollTo(0, row.getTop());
        // Lets the scroll take effect before screen positions are read.
        shadowOf(Looper.getMainLooper()).idle();
        int[] template = new int[2], rowAt = new int[2], root = new int[2];
        conf.findViewById(templateId).getLocationOnScreen(template);
        row.getLocationOnScreen(rowAt);
        conf.findViewById(R.id.LinearLayout01).getLocationOnScreen(root);
        // ConfAptWidget draws the floating copy at the finger's raw position less 100 px, inside its
        // root view, and drops the template on the row under that copy.
        float x = template[0] + 10, y = 100 + rowAt[1] - root[1] + row.getHeight() / 2;
        long t = SystemClock.uptimeMillis();
        // The press starts 10 px inside the template's corner.
        conf.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, template[0] + 10, template[1] + 10, 0));
        conf.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, x, y, 0));
        // While the copy hovers, the row is painted opaque grey; this is checked before release.
        assertEquals(0xff888888, ((ColorDrawable) row.getBackground()).getColor());
        conf.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** Plays the system: runs each start of WidgetUpdateService that names a widget. */
    private void runWidgetServices() {
        shadowOf(Looper.getMainLooper()).idle();
        // Reads starts until the queue is empty, so starts queued while the loop runs are also
        // drained.
        for (Intent start; (start = shadowOf(app).getNextStartedService()) != null; ) {
            // TimeTable's onStop also starts one without an id (widget 0, which no host has: a
            // device ignores it, Robolectric's manager would throw).
            if (start.getComponent().getClassName().equals(WidgetUpdateService.class.getName())
                    && start.hasExtra(AppWidgetManager.EXTRA_APPWIDGET_ID)) {
                // Flags 0 and start id 1.
                Robolectric.buildService(WidgetUpdateService.class, start).create().startCommand(0, 1);
            }
        }
    }

    private void lesson(String subject, String place, int day, int start, int stop) {
        TTDbAdapter db = new TTDbAdapter(app).open();
        // The day is stored as its decimal string and both times as HH:mm.
        db.createNote(subject, place, "Teacher", "" + day, time(start, "HH:mm"), time(stop, "HH:mm"), "A", "", "", 0xffffffff, 0xff000000);
        db.close();
    }

    private static String time(int minutes, String pattern) {
        SimpleDateFormat f = new SimpleDateFormat(pattern, Locale.US);
        // In UTC a minute count maps straight to a clock time, e.g. 480 to 08:00; Locale.US fixes
        // the AM/PM marker, so 870 with h:mm a gives 2:30 PM.
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(new Date(minutes * 60000L));
    }

    private static String ampm(int minutes) {
        return time(minutes, "h:mm a");
    }

    private String text(int widgetId, int viewId) {
        return ((TextView) host.getViewFor(widgetId).findViewById(viewId)).getText().toString();
    }

    /** A lesson row of the widget: subject, start, separator, stop and place. */
    private String row(int widgetId, int n) {
        // Row n is the views widget_textviewN, then widget_textviewN_1 to _4: subject, start,
        // separator, stop and place, e.g. "Maths 1:50 PM ~ 3:05 PM Room 1"; only the first has no
        // leading space.
        String[] names = {"", "_1", "_2", "_3", "_4"};
        StringBuilder s = new StringBuilder();
        for (String name : names) {
            int viewId = app.getResources().getIdentifier("widget_textview" + n + name, "id", app.getPackageName());
            s.append(name.isEmpty() ? "" : " ").append(text(widgetId, viewId));
        }
        return s.toString();
    }

    private static int backgroundResId(View view) {
        // The resource id the background drawable was inflated from, as Robolectric recorded it.
        return shadowOf(view.getBackground()).getCreatedFromResId();
    }
}
