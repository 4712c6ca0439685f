/*
 * Tests the lesson editor, TTEdit, opened the way TimeTable opens it: from its insert menu, or by
 * tapping the first row of today's list. setUp stores options and opens one database adapter,
 * which the tests and helpers share and tearDown closes. Helpers type into fields, click views and
 * press dialog buttons, then run the main looper so that listeners and dialogs finish. Results are
 * checked on screen and in rows read back from the adapter. The tests cover saving, editing across
 * pause and recreation, deleting, autocomplete, weeks A and B, the colour picker, copying to
 * another day, the time-order warning and the suggested time slot.
 */
package info.selvodor.aplustimetable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTimePickerDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * today is worked out from Calendar.DAY_OF_WEEK, where Sunday is 1: Sunday gives (1 + 5) % 7 = 6,
 * and Monday gives (2 + 5) % 7 = 0.
 */
@RunWith(RobolectricTestRunner.class)
public class TTEditTest {
    // The app numbers the days from Monday = 0.
    private final int today = (new GregorianCalendar().get(Calendar.DAY_OF_WEEK) + 5) % 7;
    private Application app;
    private TTDbAdapter db;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        String version = app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionName;
        // hourFormat is not written here; only the 12-hour test sets it.
        prefs().putString("versionName", version).putBoolean("weekendDays", true).commit();
        db = new TTDbAdapter(app).open();
    }

    @After
    public void tearDown() {
        db.close();
    }

    private SharedPreferences.Editor prefs() {
        return app.getSharedPreferences(TimeTable.PREF_FILE, 0).edit();
    }

    private long lesson(String subject, int day, int bk, int tx) {
        // Every lesson made here is 10:00 to 10:45 in week A, with the same room and teacher. The
        // returned row id is used later to fetch the row again.
        return db.createNote(subject, "Lab 2", "Mr Curie", "" + day, "10:00", "10:45", "A", "", "", bk, tx);
    }

    /** TTEdit as TimeTable starts it: its add menu, or a tap on the first lesson of the day. */
    private ActivityController<TTEdit> open(boolean newLesson) {
        // A new TimeTable is built each time, so it reads the preferences and rows as they are at
        // that moment.
        TimeTable timeTable = Robolectric.buildActivity(TimeTable.class,
                app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup().get();
        if (newLesson) timeTable.onMenuItemSelected(0, new RoboMenuItem(R.id.INSERT_ID));
        else shadowOf(timeTable.getListView()).performItemClick(0);
        Intent intent = shadowOf(timeTable).getNextStartedActivity();
        // The controller is returned so tests can pause, recreate or destroy the editor.
        return Robolectric.buildActivity(TTEdit.class, intent).setup();
    }

    private static String text(TTEdit edit, int id) {
        return ((TextView) edit.findViewById(id)).getText().toString();
    }

    private static void type(TTEdit edit, int id, String s) {
        ((EditText) edit.findViewById(id)).setText(s);
    }

    private static void click(TTEdit edit, int id) {
        edit.findViewById(id).performClick();
        // Idling lets anything the click posts, such as a dialog, appear before the next step.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void press(Dialog dialog, int which) {
        ((AlertDialog) dialog).getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Opens the picker from the given button, sets the time and confirms. The picker is returned
     * so its 24-hour flag can be checked.
     */
    private static TimePickerDialog pickTime(TTEdit edit, int button, int hour, int minute) {
        click(edit, button);
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(hour, minute);
        press(picker, DialogInterface.BUTTON_POSITIVE);
        return picker;
    }

    private static int background(View v) {
        return ((ColorDrawable) v.getBackground()).getColor();
    }

    private static void touch(View v, float x, float y) {
        long t = SystemClock.uptimeMillis();
        // Only a DOWN event is sent, at view coordinates; the colour picker tests expect that
        // alone to set the colour.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
    }

    private static int count(Cursor c) {
        // The cursor is closed after counting, so passing in a fresh query leaks nothing.
        int n = c.getCount();
        c.close();
        return n;
    }

    /** The one lesson stored on that day, which must be of that subject. */
    private ContentValues only(int day, String subject) {
        // Fails unless the day has exactly one lesson in any week. The row's values are copied
        // under their column names, such as Class, Location and StartH.
        Cursor c = db.fetchAllNotes(day);
        assertEquals(1, c.getCount());
        c.moveToFirst();
        ContentValues row = new ContentValues();
        DatabaseUtils.cursorRowToContentValues(c, row);
        c.close();
        assertEquals(subject, row.getAsString("Class"));
        return row;
    }

    @Test
    public void newLessonWith12HourPickersIsSavedOnceWithToast() {
        prefs().putBoolean("hourFormat", true).commit();
        TTEdit edit = open(true).get();
        // The day label shows today's full weekday name in the default locale.
        assertEquals(new SimpleDateFormat("EEEE").format(new GregorianCalendar().getTime()), text(edit, R.id.daytext));

        type(edit, R.id.subject, "Maths");
        type(edit, R.id.location, "Room 1");
        type(edit, R.id.teacher, "Ms Noether");
        TimePickerDialog from = pickTime(edit, R.id.fromb, 13, 5);
        // With hourFormat true, the pickers open in 12-hour mode.
        assertFalse(((ShadowTimePickerDialog) shadowOf(from)).getIs24HourView());
        pickTime(edit, R.id.tob, 13, 50);
        // 13:05 is shown as 1:05 PM, but the database stores "13:05".
        assertEquals("1:05 PM", text(edit, R.id.fromtext));
        assertEquals("1:50 PM", text(edit, R.id.totext));

        click(edit, R.id.save);
        assertEquals("Saved", ShadowToast.getTextOfLatestToast());
        type(edit, R.id.location, "Room 2");
        // The second save updates the row the first save created; only() proves no second row was
        // added.
        click(edit, R.id.save);

        ContentValues row = only(today, "Maths");
        assertEquals("Room 2", row.getAsString("Location"));
        assertEquals("Ms Noether", row.getAsString("Teacher"));
        assertEquals("13:05", row.getAsString("StartH"));
        assertEquals("13:50", row.getAsString("StopH"));
    }

    @Test
    public void editShowsStoredLessonSavesItAndDeletesIt() {
        long id = lesson("Physics", today, 0xff112233, 0xffeeddcc);
        ActivityController<TTEdit> controller = open(false);
        TTEdit edit = controller.get();
        assertEquals("Physics", text(edit, R.id.subject));
        assertEquals("Lab 2", text(edit, R.id.location));
        assertEquals("Mr Curie", text(edit, R.id.teacher));
        assertEquals("10:00", text(edit, R.id.fromtext));
        assertEquals("10:45", text(edit, R.id.totext));
        TextView colour = (TextView) edit.findViewById(R.id.back_text_color);
        assertEquals(0xff112233, background(colour));
        assertEquals(0xffeeddcc, colour.getCurrentTextColor());

        type(edit, R.id.location, "Lab 3");
        pickTime(edit, R.id.fromb, 9, 55);
        // Pausing and resuming keeps the typed room and the picked time.
        controller.pause().resume(); // back from another app: the edits stay
        // recreate() rebuilds the activity as a configuration change does, and the edits must come
        // back.
        edit = controller.recreate().get(); // turned: the edits stay
        assertEquals("Lab 3 09:55", text(edit, R.id.location) + " " + text(edit, R.id.fromtext));
        assertEquals(0xff112233, background(edit.findViewById(R.id.back_text_color)));
        click(edit, R.id.save);
        ContentValues saved = only(today, "Physics");
        assertEquals("Lab 3 09:55", saved.getAsString("Location") + " " + saved.getAsString("StartH"));

        click(edit, R.id.delete);
        // Deleting waits for confirmation. The positive button removes the row and finishes the
        // editor.
        press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        assertTrue(edit.isFinishing());
        assertEquals(0, count(db.fetchNote(id)));

        // The same lesson, opened again now that it is gone, closes the screen.
        TTEdit again = Robolectric.buildActivity(TTEdit.class, edit.getIntent()).setup().get();
        assertTrue(again.isFinishing());

        // A lesson made from subject, room and day alone keeps the room as typed
        Cursor made = db.fetchNote(db.createNote("Art", "Studio", 3));
        // The cursor is read without moveToFirst, so fetchNote is expected to return it already on
        // its row.
        assertEquals("Studio 3", made.getString(made.getColumnIndexOrThrow("Location")) + " " + made.getString(made.getColumnIndexOrThrow("Week")));
        made.close();
    }

    @Test
    public void autocompleteFillsFromSameSubjectAndIsRemembered() {
        lesson("Physics", today, 0xff112233, 0xffeeddcc);
        ActivityController<TTEdit> first = open(true);
        ((CheckBox) first.get().findViewById(R.id.CheckBoxAC)).setChecked(false);
        // Destroying the first editor keeps the unchecked box for the next one.
        first.pause().stop().destroy();

        TTEdit edit = open(true).get();
        CheckBox box = (CheckBox) edit.findViewById(R.id.CheckBoxAC);
        assertFalse(box.isChecked());
        type(edit, R.id.subject, "Physics");
        edit.findViewById(R.id.location).requestFocus();
        // Moving focus to the location field and back changes nothing while the box is off.
        edit.findViewById(R.id.subject).requestFocus();
        assertEquals("", text(edit, R.id.teacher));

        // Leaving the location field fills the rest from the stored Physics lesson.
        box.setChecked(true);
        edit.findViewById(R.id.location).requestFocus();
        edit.findViewById(R.id.subject).requestFocus();
        assertEquals("Lab 2", text(edit, R.id.location));
        assertEquals("Mr Curie", text(edit, R.id.teacher));
        // 11:00 to 11:45 is the suggested slot after today's Physics: 45 minutes rounds up to an
        // hour, so 10:00 + 1 h = 11:00, and the 45-minute length is kept.
        assertEquals("11:00", text(edit, R.id.fromtext));
        assertEquals("11:45", text(edit, R.id.totext));
        TextView colour = (TextView) edit.findViewById(R.id.back_text_color);
        assertEquals(0xff112233, background(colour));
        assertEquals(0xffeeddcc, colour.getCurrentTextColor());

        TTEdit other = open(true).get();
        type(other, R.id.subject, "Chemistry");
        other.findViewById(R.id.location).requestFocus();
        other.findViewById(R.id.teacher).requestFocus();
        colour = (TextView) other.findViewById(R.id.back_text_color);
        // A subject with no stored lesson gets an opaque background.
        assertEquals(0xff000000, background(colour) & 0xff000000);
        // The text colour is the background with its RGB bits inverted; for example, 0xff000000
        // gives 0xffffffff.
        assertEquals(background(colour) ^ 0x00ffffff, colour.getCurrentTextColor());
    }

    @Test
    public void weekButtonCyclesAndBothWritesWeekAAndB() {
        // checkBoxWeekAB shows the week button, and radioWeekA starts it at A.
        prefs().putBoolean("checkBoxWeekAB", true).putBoolean("radioWeekA", true).commit();
        TTEdit edit = open(true).get();
        assertEquals("A", text(edit, R.id.abtext));
        click(edit, R.id.abb);
        assertEquals("B", text(edit, R.id.abtext));
        // The button cycles A, then B, then A+B.
        click(edit, R.id.abb);
        assertEquals("A+B", text(edit, R.id.abtext));
        type(edit, R.id.subject, "Art");
        click(edit, R.id.save);
        assertEquals(1, count(db.fetchAllNotes(today, TTEdit.WEEK_A)));
        // A lesson saved as A+B is returned by both the week A and the week B query.
        assertEquals(1, count(db.fetchAllNotes(today, TTEdit.WEEK_B)));

        prefs().putBoolean("checkBoxWeekAB", false).commit();
        // With the week option off, the button is hidden.
        assertEquals(View.GONE, open(true).get().findViewById(R.id.abb).getVisibility());
    }

    @Test
    public void colourPickerOkShowsAndSaveStoresForSubjectCancelKeeps() {
        lesson("Physics", today, 0xff112233, 0xffeeddcc);
        // A second Physics lesson on the next day shows that saving recolours every lesson of the
        // subject.
        lesson("Physics", (today + 1) % 7, 0xff112233, 0xffeeddcc);
        TTEdit edit = open(false).get();
        TextView colour = (TextView) edit.findViewById(R.id.back_text_color);

        click(edit, R.id.back_text_color);
        Dialog picker = ShadowDialog.getLatestDialog();
        View square = picker.findViewById(R.id.ambilwarna_square);
        View hue = picker.findViewById(R.id.ambilwarna_hue);
        // The text radio button is taken to be selected first. The top-left corner has no
        // saturation and full value, which gives white text.
        touch(square, 0, 0); // text: no saturation, full value = white
        ((RadioButton) picker.findViewById(R.id.ambilwarna_back)).setChecked(true);
        touch(hue, 0, hue.getHeight() / 2f); // hue 180
        // The top-right corner has full saturation and full value, so with hue 180 this is cyan,
        // set as the background.
        touch(square, square.getWidth(), 0); // full saturation and value = cyan
        press(picker, DialogInterface.BUTTON_POSITIVE);
        assertEquals(0xff00ffff, background(colour));
        assertEquals(0xffffffff, colour.getCurrentTextColor());

        click(edit, R.id.back_text_color);
        picker = ShadowDialog.getLatestDialog();
        // The square keeps its size in the new dialog, so the first square's height reaches its
        // bottom edge, which is black.
        touch(picker.findViewById(R.id.ambilwarna_square), 0, square.getHeight()); // black
        press(picker, DialogInterface.BUTTON_NEGATIVE);
        // Cancel leaves both colours as they were.
        assertEquals(0xff00ffff, background(colour));
        assertEquals(0xffffffff, colour.getCurrentTextColor());

        click(edit, R.id.save);
        Cursor c = db.fetchSubject("Physics");
        assertEquals(2, c.getCount());
        // The do-while starts on the current row, so fetchSubject must return the cursor on its
        // first row.
        do {
            assertEquals(0xff00ffff, c.getInt(c.getColumnIndexOrThrow("BkColor")));
            assertEquals(0xffffffff, c.getInt(c.getColumnIndexOrThrow("TxColor")));
        } while (c.moveToNext());
        c.close();
    }

    @Test
    public void copyToAnotherDayCreatesLessonThereAndKeepsOriginal() {
        lesson("Physics", today, 0xff112233, 0xffeeddcc);
        TTEdit edit = open(false).get();
        int other = (today + 1) % 7;
        // Option ids are indexed by day number from Monday = 0.
        int[] options = {R.id.option1, R.id.option2, R.id.option3, R.id.option4, R.id.option5, R.id.option6, R.id.option7};

        click(edit, R.id.copy);
        Dialog dialog = ShadowDialog.getLatestDialog();
        RadioButton day = (RadioButton) dialog.findViewById(options[other]);
        day.setChecked(true);
        press(dialog, DialogInterface.BUTTON_POSITIVE);
        // The day label takes the chosen option's text.
        assertEquals(day.getText().toString(), text(edit, R.id.daytext));
        click(edit, R.id.save);

        assertEquals("10:00", only(other, "Physics").getAsString("StartH"));
        // The lesson still stored for today shows the save copied it instead of moving it.
        only(today, "Physics");
    }

    @Test
    public void endHourBeforeStartHourWarnsOnSave() {
        TTEdit edit = open(true).get();
        type(edit, R.id.subject, "Maths");
        pickTime(edit, R.id.fromb, 14, 0);
        pickTime(edit, R.id.tob, 9, 0);
        click(edit, R.id.save);
        AlertDialog warning = ShadowAlertDialog.getLatestAlertDialog();
        // Saving with an end time before the start time shows a warning dialog, titled Warning.
        assertTrue(warning.isShowing());
        assertEquals("Warning", shadowOf(warning).getTitle().toString());
    }

    @Test
    public void suggestedSlotFollowsTheDaysLastLessonByItsRoundedUpLength() {
        // The result is "start~end". An empty timetable suggests 08:00 to 08:50.
        assertEquals("08:00~08:50", db.fetchStartStopHours("0", "A")); // empty timetable
        db.createNote("Maths", "", "", "0", "09:00", "10:30", "A", "", "", 0xffffffff, 0xff000000);
        // 90 minutes rounds up to 120: the next start is 09:00 + 2 h = 11:00, and the end keeps 90
        // minutes, 12:30.
        assertEquals("11:00~12:30", db.fetchStartStopHours("0", "A")); // 90 minutes round up to 2 hours
        assertEquals("09:00~10:30", db.fetchStartStopHours("1", "A")); // an empty day reuses the earliest slot
    }
}
