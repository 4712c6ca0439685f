/*
 * Drives the week overview the way a user reaches it and checks what it draws. Each test stores
 * options and four lessons, launches TimeTable with the launcher intent, flings its day list from
 * right to left, and builds Overview from the intent that fling starts. Helpers then read the
 * built grid back: hour labels and lessons from column children, vertical offsets from window
 * positions, and exported or shared JPEGs from two fixed paths. Those two files are deleted after
 * every test, so each export starts with no file in place.
 */
package info.selvodor.aplustimetable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

/**
 * The week overview, each time opened as a user opens it: TimeTable starts with the options stored, and a fling on
 * its day list starts the Overview. Lessons (days Monday = 0): Maths Monday 08:15-09:45 red, Physics Wednesday
 * 10:00-10:45 green, Art Friday 12:30-13:15 blue, Chess Sunday 15:00-16:00 grey, all in week A.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OverviewTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The export test types "sdcard/aptime/week" with no extension, and the image is read back
     * from this .jpg path.
     */
    private static final File EXPORTED = new File("sdcard/aptime/week.jpg");
    /**
     * The share test expects this same path as the file URI in the sent intent's EXTRA_STREAM.
     */
    private static final File SHARED = new File("sdcard/aptime/_aptimgsend000.jpg");

    @After
    public void deleteImages() {
        // Without this, a file left by an earlier test would make the first export in the
        // overwrite test ask before writing.
        EXPORTED.delete();
        SHARED.delete();
    }

    /**
     * Stores the options under the keys TimeTable reads, with versionName set to the installed
     * package's value, then adds one lesson on each of four days. Days are string indexes from
     * Monday = 0, times are "HH:mm", and the last two arguments are background and text colour, as
     * the Maths checks show. scale is the pixel height the tests expect for one hour. A second
     * call in the same test would add all four lessons again.
     */
    private void store(boolean weekendDays, int firstDay, boolean amPm, int scale) throws Exception {
        String version = app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionName;
        app.getSharedPreferences(TimeTable.PREF_FILE, 0).edit().putString("versionName", version)
                .putBoolean("weekendDays", weekendDays).putInt("firstDay", firstDay).putBoolean("hourFormat", amPm)
                .putInt("scale_y", scale).commit();
        // The adapter is closed before any activity starts, so the activities read committed rows.
        TTDbAdapter db = new TTDbAdapter(app).open();
        db.createNote("Maths", "Room 1", "Ms Noether", "0", "08:15", "09:45", "A", "", "", Color.RED, Color.WHITE);
        db.createNote("Physics", "Lab 2", "Mr Curie", "2", "10:00", "10:45", "A", "", "", Color.GREEN, Color.BLACK);
        db.createNote("Art", "Studio", "Ms Kahlo", "4", "12:30", "13:15", "A", "", "", Color.BLUE, Color.WHITE);
        db.createNote("Chess", "Club", "Mr Tal", "6", "15:00", "16:00", "A", "", "", Color.GRAY, Color.BLACK);
        db.close();
    }

    private Overview openFromTimeTable() {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        TimeTable timeTable = Robolectric.buildActivity(TimeTable.class, launch).setup().get();
        // Right to left near the top of the list: x goes 300, 244, 188, 132, 76, 20.
        fling(timeTable.getListView(), 300, 20, 10);
        Intent started = shadowOf(timeTable).getNextStartedActivity();
        assertEquals(Overview.class.getName(), started.getComponent().getClassName());
        // Building from the started intent passes on whatever extras TimeTable put in it.
        Overview overview = Robolectric.buildActivity(Overview.class, started).setup().get();
        // Runs work posted to the main looper, so the grid is laid out before any test reads sizes
        // or positions.
        shadowOf(Looper.getMainLooper()).idle();
        return overview;
    }

    /** A finger moving from x1 to x2 at height y in 50 ms; the activity as target means the whole window. */
    private static void fling(Object target, float x1, float x2, float y) {
        // Six events share one down time and are 10 ms apart: DOWN at i = 0, UP at i = 5, MOVE
        // between. x moves by a fifth of the distance each step, while y stays fixed.
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i <= 5; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 5 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            MotionEvent e = MotionEvent.obtain(t, t + 10 * i, action, x1 + (x2 - x1) * i / 5, y, 0);
            // Dispatching to the Activity sends the events through its window, so the view under
            // the finger gets them as it would from a real touch.
            if (target instanceof Activity) ((Activity) target).dispatchTouchEvent(e);
            else ((View) target).dispatchTouchEvent(e);
        }
    }

    private static LinearLayout column(Activity a, int id) {
        return (LinearLayout) a.findViewById(id);
    }

    /**
     * Joins the text of each TextView child from index 2 on, skipping other views such as spacers.
     * The result is trimmed, so an empty column gives an empty string.
     */
    private static String texts(LinearLayout col) {
        StringBuilder s = new StringBuilder();
        for (int i = 2; i < col.getChildCount(); i++)
            if (col.getChildAt(i) instanceof TextView) s.append(((TextView) col.getChildAt(i)).getText()).append(' ');
        return s.toString().trim();
    }

    /**
     * Only differences between two such values are compared, which gives the vertical gap between
     * views in the same window.
     */
    private static int windowY(View v) {
        int[] at = new int[2];
        v.getLocationInWindow(at);
        return at[1];
    }

    /** The last cell of a day column: its lesson. */
    private static TextView lesson(Activity a, int columnId) {
        // This holds only while the lesson is the column's last child; with the lessons from
        // store() each day has at most one.
        LinearLayout col = column(a, columnId);
        return (TextView) col.getChildAt(col.getChildCount() - 1);
    }

    private Bitmap readJpeg(File f) throws Exception {
        byte[] b = Files.readAllBytes(f.toPath());
        // Checks that the file starts with the JPEG start-of-image marker FF D8 before decoding
        // it.
        assertTrue(b.length > 2 && (b[0] & 0xff) == 0xFF && (b[1] & 0xff) == 0xD8);
        return BitmapFactory.decodeByteArray(b, 0, b.length);
    }

    /** The image has the grid's size and the lesson cell's colour where the lesson is drawn. */
    private static void assertHoldsGrid(Overview overview, Bitmap image, View cell, int colour) {
        // The grid view is what gets exported, so the image must match its measured width and
        // height exactly.
        View grid = overview.findViewById(R.id.linear_overview);
        assertEquals(grid.getWidth(), image.getWidth());
        assertEquals(grid.getHeight(), image.getHeight());
        int[] g = new int[2], c = new int[2];
        grid.getLocationInWindow(g);
        cell.getLocationInWindow(c);
        // Converts the cell's window position to grid coordinates, then samples 4 px in from the
        // cell's left edge and 4 px up from its bottom, away from its edges.
        int pixel = image.getPixel(c[0] - g[0] + 4, c[1] - g[1] + cell.getHeight() - 4);
        // Each channel may differ by up to 23 to allow for JPEG compression. The pixel's hex value
        // is the failure message.
        assertTrue(Integer.toHexString(pixel), Math.abs(Color.red(pixel) - Color.red(colour)) < 24
                && Math.abs(Color.green(pixel) - Color.green(colour)) < 24
                && Math.abs(Color.blue(pixel) - Color.blue(colour)) < 24);
    }

    @Test
    public void weekGridShowsEachDaysLessonsUnderItsHeaderFromFirstToLastHour() throws Exception {
        // With firstDay 1 the columns start on Sunday, so the layout's monday_col holds Sunday and
        // tuesday_col holds Monday.
        store(true, 1, false, 120); // weekend days on, Sunday first, 24 hours, 120 px an hour
        Overview overview = openFromTimeTable();

        int[] headers = {R.id.hc1, R.id.hc2, R.id.hc3, R.id.hc4, R.id.hc5, R.id.hc6, R.id.hc7};
        String[] names = {"Sunday", "Monday", "Tuesday", "Wednesday", "Thursday", "Friday", "Saturday"};
        for (int i = 0; i < 7; i++) {
            TextView header = overview.findViewById(headers[i]);
            assertEquals(names[i], header.getText().toString());
            assertEquals(View.VISIBLE, ((View) header.getParent()).getVisibility());
        }
        LinearLayout hours = column(overview, R.id.hours_col);
        // The labels run from the earliest start hour, 08 for Maths, to the hour holding the last
        // minute of the latest lesson: Chess ends at 16:00, so 15 is the last label.
        assertEquals("08 09 10 11 12 13 14 15", texts(hours));
        // The first day column shows Sunday's Chess, so the column ids name positions, not days.
        assertEquals("Chess", lesson(overview, R.id.monday_col).getText().toString());

        TextView maths = lesson(overview, R.id.tuesday_col);
        assertEquals("Maths", maths.getText().toString());
        assertEquals(Color.RED, ((ColorDrawable) maths.getBackground()).getColor());
        assertEquals(Color.WHITE, maths.getCurrentTextColor());
        // 90 minutes at 120 px an hour is 90 × 2 = 180 px.
        assertEquals(180, maths.getHeight()); // 90 minutes at 120 px an hour
        assertEquals(120, hours.getChildAt(2).getHeight());
        // 15 minutes at 2 px a minute gives 30 px below the top of the 08 label.
        assertEquals(30, windowY(maths) - windowY(hours.getChildAt(2))); // 08:15 is a quarter below 08

        maths.performClick();
        // The toast text is the subject, then teacher and room, then start >> end.
        assertEquals("Maths\nMs Noether Room 1\n08:15 >> 09:45", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void twelveHourLabelsAndNoWeekendColumnsWhenThoseOptionsAreSet() throws Exception {
        // Monday first, so hc5 is Friday. Lessons are 180 px an hour, which is 3 px a minute.
        store(false, 0, true, 180); // weekend days off, Monday first, 12 hours
        Overview overview = openFromTimeTable();

        assertEquals("Friday", ((TextView) overview.findViewById(R.id.hc5)).getText().toString());
        int[] weekend = {R.id.saturday_col, R.id.sunday_col, R.id.saturday_border, R.id.sunday_border};
        for (int id : weekend) assertEquals(View.GONE, overview.findViewById(id).getVisibility());
        // Sunday's Chess is left out of the hour range too: it ends with Friday's Art.
        assertEquals("AM 8 9 10 11 PM 12 1", texts(column(overview, R.id.hours_col)));
        lesson(overview, R.id.friday_col).performClick();
        // In 12-hour mode the toast shows both times with AM or PM.
        assertEquals("Art\nMs Kahlo Studio\n12:30 PM >> 1:15 PM", ShadowToast.getTextOfLatestToast());

        // Sunday first: Friday and Saturday are hidden, and the hours run from Sunday's Choir to Sunday's Chess.
        app.getSharedPreferences(TimeTable.PREF_FILE, 0).edit().putInt("firstDay", 1).commit();
        TTDbAdapter db = new TTDbAdapter(app).open();
        db.createNote("Choir", "Hall", "Ms Lind", "6", "06:20", "07:05", "A", "", "", Color.YELLOW, Color.BLACK);
        db.close();
        // A fresh TimeTable and Overview pick up the changed firstDay and the Choir lesson.
        overview = openFromTimeTable();
        LinearLayout hours = column(overview, R.id.hours_col);
        // Choir starts the range at 6, and Chess ending at 16:00 ends it at 15, shown as 3.
        assertEquals("AM 6 7 8 9 10 11 PM 12 1 2 3", texts(hours));
        LinearLayout sunday = column(overview, R.id.monday_col);
        TextView choir = (TextView) sunday.getChildAt(3); // after the header, its border and the spacer
        assertEquals("Choir", choir.getText().toString());
        // 20 minutes at 3 px a minute is 60 px below the 06 label.
        assertEquals(60, windowY(choir) - windowY(hours.getChildAt(2))); // 06:20 is a third below 06:00
    }

    @Test
    public void zoomMenuChangesScaleByTenRedrawsAtOnceAndKeepsItForNextStart() throws Exception {
        store(true, 0, false, 180);
        Overview overview = openFromTimeTable();
        LinearLayout hours = column(overview, R.id.hours_col);

        // SIZE_MAX adds 10 to the scale: 180 becomes 190 px an hour.
        shadowOf(overview).clickMenuItem(R.id.SIZE_MAX_ID);
        shadowOf(Looper.getMainLooper()).idle();
        // The same label list after a redraw shows the grid was rebuilt rather than appended to.
        assertEquals("08 09 10 11 12 13 14 15", texts(hours)); // redrawn, not added twice
        assertEquals(190, hours.getChildAt(2).getHeight());
        // With Monday first, monday_col holds Maths: 90 minutes at 190 px an hour is 285 px.
        assertEquals(285, lesson(overview, R.id.monday_col).getHeight());

        shadowOf(overview).clickMenuItem(R.id.SIZE_MIN_ID);
        // Two SIZE_MIN steps from 190 give 170.
        shadowOf(overview).clickMenuItem(R.id.SIZE_MIN_ID);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(170, hours.getChildAt(2).getHeight());

        Overview next = openFromTimeTable();
        // A new Overview reads 170, so the changed scale was stored.
        assertEquals(170, column(next, R.id.hours_col).getChildAt(2).getHeight());
    }

    @Test
    public void zoomStopsAtFiftyAndAThousand() throws Exception {
        store(true, 0, false, 995);
        Overview overview = openFromTimeTable();
        // 995 + 10 would be 1005; the scale stops at 1000.
        shadowOf(overview).clickMenuItem(R.id.SIZE_MAX_ID);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1000, column(overview, R.id.hours_col).getChildAt(2).getHeight());

        app.getSharedPreferences(TimeTable.PREF_FILE, 0).edit().putInt("scale_y", 55).commit();
        overview = openFromTimeTable();
        // 55 − 10 would be 45; the scale stops at 50.
        shadowOf(overview).clickMenuItem(R.id.SIZE_MIN_ID);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(50, column(overview, R.id.hours_col).getChildAt(2).getHeight());
    }

    private void exportAs(Overview overview, String typed) {
        // The export menu item opens a dialog whose path field takes the typed text, and its
        // positive button starts the write.
        shadowOf(overview).clickMenuItem(R.id.EXPORT2JPG_ID);
        AlertDialog box = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) box.findViewById(R.id.file_save_path)).setText(typed);
        box.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void exportWritesTheGridToTheTypedPathAsJpegAndAsksBeforeOverwriting() throws Exception {
        store(true, 0, false, 180);
        Overview overview = openFromTimeTable();
        TextView maths = lesson(overview, R.id.monday_col);

        // With Monday first, monday_col holds red Maths, so red is expected at that cell in the
        // image.
        exportAs(overview, "sdcard/aptime/week");
        assertEquals("Saved", ShadowToast.getTextOfLatestToast());
        assertHoldsGrid(overview, readJpeg(EXPORTED), maths, Color.RED);

        // Setting the time to 0 marks the file, so it shows whether the second export writes
        // before the question is answered.
        EXPORTED.setLastModified(0);
        // Clearing toasts ensures the later "Saved" comes from the second write, not the first.
        ShadowToast.reset();
        exportAs(overview, "sdcard/aptime/week");
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.ask_overwrite), shadowOf(ask).getMessage().toString());
        // While the overwrite question is open, the file is still untouched.
        assertEquals(0, EXPORTED.lastModified());
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotEquals(0, EXPORTED.lastModified());
        assertEquals("Saved", ShadowToast.getTextOfLatestToast());
        assertHoldsGrid(overview, readJpeg(EXPORTED), maths, Color.RED);
    }

    @Test
    public void shareWritesTheImageAndOpensAChooserSendingIt() throws Exception {
        store(true, 0, false, 180);
        Overview overview = openFromTimeTable();

        // Sharing writes the grid to the fixed share path before starting the chooser.
        // wednesday_col is Wednesday here and holds green Physics.
        shadowOf(overview).clickMenuItem(R.id.SHAREFILE_ID);
        assertHoldsGrid(overview, readJpeg(SHARED), lesson(overview, R.id.wednesday_col), Color.GREEN);
        Intent chooser = shadowOf(overview).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The SEND intent wrapped in the chooser carries the file URI of the written image.
        assertEquals(Uri.parse("file:///sdcard/aptime/_aptimgsend000.jpg"), send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void backKeyAndFlingReturnToTheDayList() throws Exception {
        store(true, 0, false, 180);
        Overview overview = openFromTimeTable();
        // Both DOWN and UP are sent, as a real key press delivers them.
        overview.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        overview.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertEquals(TimeTable.class.getName(), shadowOf(overview).getNextStartedActivity().getComponent().getClassName());
        assertTrue(overview.isFinishing());

        overview = openFromTimeTable();
        TextView maths = lesson(overview, R.id.monday_col);
        int[] at = new int[2];
        maths.getLocationInWindow(at);
        // Left to right, 250 px, the opposite way from the fling that opened the overview. It is
        // sent through the window, starting on a lesson, so that lesson does not stop the fling
        // from closing the screen.
        fling(overview, at[0] + 5, at[0] + 255, at[1] + 20); // across the grid, starting on Monday's lesson
        assertEquals(TimeTable.class.getName(), shadowOf(overview).getNextStartedActivity().getComponent().getClassName());
        assertTrue(overview.isFinishing());
    }
}
