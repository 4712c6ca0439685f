/*
 * Robolectric tests that start the day screen from the launcher intent and check what each button,
 * gesture and menu item does to the stored preferences, the lesson database, started intents,
 * dialogs, toasts and the ringer. setUp fills a preferences editor with the installed version name
 * and weekend days and opens the database. Each test seeds lessons with lesson, may add settings,
 * then calls launch or start, which commit the settings before the activity is built. Helpers read
 * list rows, the latest alert dialog and the next started intent. After most clicks the main
 * looper is idled so posted work has run before the next assertion.
 */
package info.selvodor.aplustimetable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

/** The jobs of the day screen (TimeTable) and its menu, each tried from the launcher. */
@RunWith(RobolectricTestRunner.class)
public class DayScreenTest {

    /**
     * Tab views in screen order: index 0 is the first tab shown, Monday or Sunday according to the
     * firstDay setting, so a Monday-based day maps to a different index when Sunday comes first.
     */
    private static final int[] TABS = {R.id.tab1, R.id.tab2, R.id.tab3, R.id.tab4, R.id.tab5, R.id.tab6, R.id.tab7};
    /**
     * The licence dialog's Refuse is its negative button, so CANCEL also stands for Refuse in the
     * new-version test.
     */
    private static final int OK = AlertDialog.BUTTON_POSITIVE, CANCEL = AlertDialog.BUTTON_NEGATIVE;

    private Application app;
    /**
     * Held open for the whole test: nothing reaches the preferences until launch commits it, so a
     * test can add settings after setUp and before each start.
     */
    private SharedPreferences.Editor prefs;
    /**
     * Seeds lessons and reads back what the screen wrote, through the same adapter the app uses.
     */
    private TTDbAdapter db;
    /**
     * Stored under versionName so a start treats this version as already seen; the new-version
     * test removes it to get the notes and licence screen.
     */
    private String version;
    /** Today as the app numbers days: Monday = 0 .. Sunday = 6. */
    private final int today = (new GregorianCalendar().get(Calendar.DAY_OF_WEEK) + 5) % 7;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        version = app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionName;
        // weekendDays true is the default here, so all seven tabs show unless a test turns it off.
        prefs = app.getSharedPreferences(TimeTable.PREF_FILE, 0).edit()
                .putString("versionName", version).putBoolean("weekendDays", true);
        db = new TTDbAdapter(app).open();
    }

    @After
    public void tearDown() {
        db.close();
        // Export and share write below a relative sdcard directory; removing it keeps one test's
        // files out of the next test's import listing, which is checked entry by entry.
        delete(new File("sdcard"));
    }

    /**
     * Depth first: children are deleted before their directory, because File.delete does not
     * remove a directory that still has entries; listFiles gives null for a plain or missing file,
     * which ends the recursion.
     */
    private static void delete(File f) {
        File[] in = f.listFiles();
        if (in != null) for (File c : in) delete(c);
        f.delete();
    }

    /**
     * Room and teacher are built from the subject, so rows can be checked as "T Physics" and "Room
     * Physics"; the day goes in as text, and the two colour ints come from the subject's hash and
     * its complement, a distinct pair per subject that import must bring back. Returns the new row
     * id for clicks and deletes.
     */
    private long lesson(String subject, int day, String start, String stop, String week) {
        return db.createNote(subject, "Room " + subject, "T " + subject, "" + day, start, stop, week, "", "",
                subject.hashCode(), ~subject.hashCode());
    }

    private ActivityController<TimeTable> launch() {
        // Commit first, or the activity would read the settings as they were before this test
        // changed them.
        prefs.commit();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // setup() runs the activity through create, start and resume to a visible state, as when
        // opened from the home screen.
        return Robolectric.buildActivity(TimeTable.class, launch).setup();
    }

    private TimeTable start() {
        return launch().get();
    }

    private static void idle() {
        // Runs every task queued on the main looper, such as dialogs and list updates posted by a
        // click.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens the menu with the screen's menu button and picks an item. */
    private static void menu(TimeTable t, int id) {
        // Clicking the on-screen menu button first makes sure the options menu exists before an
        // item is picked.
        t.findViewById(R.id.buttonMenu).performClick();
        // performIdentifierAction returns true only when the item's action was handled, so an
        // unknown or disabled item fails here.
        assertTrue(shadowOf(t).getOptionsMenu().performIdentifierAction(id, 0));
        idle();
    }

    private static AlertDialog dialog() {
        // The latest alert dialog of the whole test, even one already dismissed; the crash test
        // relies on this to show that a later start opened no new dialog.
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static void press(int button) {
        // Clicks one button of the latest dialog and lets its queued work finish.
        dialog().getButton(button).performClick();
        idle();
    }

    private static String message() {
        return shadowOf(dialog()).getMessage().toString();
    }

    private static View row(TimeTable t, int i) {
        // Builds a fresh row view with no view to reuse, so it shows the adapter's data even for
        // rows not laid out on screen.
        return t.getListView().getAdapter().getView(i, null, t.getListView());
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private static String text(TimeTable t, int id) {
        // Searches the whole window from its decor view, so views in the title bar and the list
        // area are both found.
        return text(t.getWindow().getDecorView(), id);
    }

    /**
     * Subject of each row in adapter order, the order the screen shows.
     */
    private static List<String> subjects(TimeTable t) {
        List<String> s = new ArrayList<String>();
        for (int i = 0; i < t.getListView().getAdapter().getCount(); i++) s.add(text(row(t, i), R.id.text1));
        return s;
    }

    /** Each row of the cursor as its values but the first (_id); closes the cursor. */
    private static List<String> rows(Cursor c) {
        List<String> s = new ArrayList<String>();
        while (c.moveToNext()) {
            String r = "";
            // Column 0 is skipped because ids differ after an import; each value is followed by a
            // space, so a row reads as one string that the copy test can change by text
            // replacement.
            for (int i = 1; i < c.getColumnCount(); i++) r += c.getString(i) + " ";
            s.add(r);
        }
        c.close();
        return s;
    }

    /** The subjects of an .aptx file, in file order. */
    private static List<String> aptx(String path) throws Exception {
        List<String> s = new ArrayList<String>();
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(path))) {
            for (Object o = in.readObject(); ; o = in.readObject())
                if (o instanceof SerDataObj) s.add(((SerDataObj) o).get_Class());
        } catch (EOFException end) {
            return s;
        }
    }

    private static Intent started(TimeTable t) {
        // Each call removes the intent from the shadow's queue, so a second call returns the next
        // start, and null when nothing else was started.
        return shadowOf(t).getNextStartedActivity();
    }

    private static String component(Intent i) {
        return i.getComponent().getClassName();
    }

    @Test
    public void tabViewShowsTheDaysTodayMarkedAndEachDaysLessonsInOrder() {
        // With no weekend days the first tab is Monday and tabs 6 and 7 are hidden.
        prefs.putBoolean("weekendDays", false);
        TimeTable t = start();
        assertEquals("Mo " + View.GONE + " " + View.GONE, text(t, TABS[0]) + " " + t.findViewById(TABS[5]).getVisibility() + " "
                + t.findViewById(TABS[6]).getVisibility());

        // "Now" runs from 00:00 to 23:59, so it is current whenever the test runs and sorts before
        // Physics at 13:05.
        lesson("Physics", today, "13:05", "13:50", "A");
        lesson("Now", today, "00:00", "23:59", "A");
        lesson("Art", (today + 1) % 7, "09:00", "09:45", "A");
        // Sunday first and 12-hour times; the second start reads these.
        prefs.putBoolean("weekendDays", true).putInt("firstDay", 1).putBoolean("hourFormat", true);
        t = start();
        // The weekend setting brings tab 7 back, and Sunday is now the first tab.
        assertEquals("Su " + View.VISIBLE, text(t, TABS[0]) + " " + t.findViewById(TABS[6]).getVisibility());
        for (int i = 0; i < 7; i++) // Sunday first: today's tab is one further on
            assertEquals(i == (today + 1) % 7,
                    shadowOf(t.findViewById(TABS[i]).getBackground()).getCreatedFromResId() != R.drawable.button_taba1);
        // Sorted by start time, not insertion order: 00:00 comes before 13:05.
        assertEquals(List.of("Now", "Physics"), subjects(t));
        View physics = row(t, 1);
        // The 12-hour setting shows 13:05 as 1:05 PM.
        assertEquals("T Physics Room Physics 1:05 PM 1:50 PM", text(physics, R.id.text2p) + " " + text(physics, R.id.text2)
                + " " + text(physics, R.id.text01) + " " + text(physics, R.id.text02));
        // The lesson running now gets the highlight colour; others have a transparent background.
        assertEquals(app.getColor(R.color.greenHilight), ((ColorDrawable) row(t, 0).getBackground()).getColor());
        assertEquals(0, ((ColorDrawable) physics.getBackground()).getColor());

        // With Sunday first, tomorrow's tab is two on from today's Monday-based index: for a
        // Wednesday, today is 2 and tab 4 is Thursday.
        t.findViewById(TABS[(today + 2) % 7]).performClick();
        assertEquals(List.of("Art"), subjects(t));
        // Two days ahead has no lessons; tapping the empty list area shows the hint toast.
        t.findViewById(TABS[(today + 3) % 7]).performClick();
        t.findViewById(R.id.linearList).performClick();
        assertEquals(app.getString(R.string.PresstoAdd), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void simpleViewStepsThroughTheSchoolDaysAndItsTitleShowsNameOrDate() {
        // One lesson a day named after its Monday-based index, so the subject shown tells which
        // day is on screen.
        for (int d = 0; d < 7; d++) lesson("L" + d, d, "08:00", "08:45", "A");
        prefs.putInt("mainView", 2).putBoolean("weekendDays", false);
        TimeTable t = start();
        TextView title = t.findViewById(R.id.textTitle);
        Calendar day = new GregorianCalendar();
        // i = 0 checks the starting day; i 1 to 6 step right and 7 to 11 step left.
        for (int i = 0; i < 12; i++) { // 6 steps right, then 5 left
            int step = i <= 6 ? 1 : -1;
            if (i > 0) {
                t.findViewById(step > 0 ? R.id.buttonR : R.id.buttonL).performClick();
                day.add(Calendar.DATE, step);
            }
            // Weekend days are skipped in the direction of travel; at i = 0 a weekend start moves
            // forward to Monday.
            while (day.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY || day.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY)
                day.add(Calendar.DATE, step);
            // The title is the full weekday name, and (DAY_OF_WEEK + 5) % 7 maps Java's Monday = 2
            // to 0 and Sunday = 1 to 6.
            assertEquals(new SimpleDateFormat("EEEE").format(day.getTime()) + " L" + (day.get(Calendar.DAY_OF_WEEK) + 5) % 7,
                    title.getText() + " " + subjects(t).get(0));
        }
        // Tapping the title shows the date instead; the doubled quote in the pattern is a literal
        // apostrophe before the two-digit year.
        title.performClick();
        assertEquals(new SimpleDateFormat("E, d MMM ''yy").format(day.getTime()), title.getText().toString());
    }

    @Test
    public void addOpensTheEditorForTheDayTapOpensTheLessonLongPressDeletesOrEdits() {
        lesson("Maths", today, "08:00", "08:45", "A");
        long art = lesson("Art", today, "09:00", "09:45", "A");
        TimeTable t = start();
        t.findViewById(TABS[(today + 1) % 7]).performClick();
        // Add on tomorrow's tab opens the editor with _id -1 and that day as the Week extra.
        menu(t, R.id.INSERT_ID);
        Intent add = started(t);
        assertEquals(TTEdit.class.getName() + " -1 " + (today + 1) % 7,
                component(add) + " " + add.getLongExtra("_id", 0) + " " + add.getIntExtra("Week", -1));
        t.findViewById(TABS[today]).performClick();
        idle();
        ListView list = t.getListView();
        // The item id passed is Art's row id, which the tap hands to the editor.
        list.performItemClick(list.getChildAt(1), 1, art);
        assertEquals(art, started(t).getLongExtra("_id", 0));

        list.showContextMenuForChild(list.getChildAt(0)); // long-press on Maths
        // The long-press menu offers three items; item 0 deletes after asking and item 1 opens the
        // editor.
        assertEquals(3, dialog().getListView().getCount());
        shadowOf(dialog()).clickOnItem(0); // Delete
        idle();
        assertEquals(app.getString(R.string.delete_subject), message());
        press(OK);
        assertEquals(List.of("Art"), subjects(t));
        // The delete reached the database, not only the list.
        assertEquals(1, rows(db.fetchAllNotes()).size());
        list.showContextMenuForChild(list.getChildAt(0));
        shadowOf(dialog()).clickOnItem(1); // Edit
        idle();
        assertEquals(art, started(t).getLongExtra("_id", 0));
    }

    @Test
    public void optionsAreStoredAndAppliedOnOkAndKeptOnCancel() {
        // Week B lessons on every day, so whichever day is shown has a 13:05 row to read back.
        for (int d = 0; d < 7; d++) lesson("Lab", d, "13:05", "13:50", "B");
        prefs.putInt("mainView", 2).putInt("firstDay", 1).putBoolean("weekendDays", false).putBoolean("hourFormat", true);
        TimeTable t = start();
        menu(t, R.id.OPTIONS_ID);
        AlertDialog d = dialog();
        // Each click changes one option in the dialog; none is stored until OK.
        for (int id : new int[] {R.id.optionTab, R.id.CheckBox01, R.id.optionb, R.id.optionmonday, R.id.option0_24,
                R.id.CheckBox03, R.id.optionVibrate, R.id.CheckBox02})
            d.findViewById(id).performClick();
        press(OK);
        SharedPreferences p = app.getSharedPreferences(TimeTable.PREF_FILE, 0);
        // Expected: tab view, week A/B on with week B, Monday first, 24-hour times, weekend shown,
        // quiet mode 1 and analytics off.
        assertEquals("1 true true 0 false true 1 false", p.getInt("mainView", 0) + " " + p.getBoolean("checkBoxWeekAB", false)
                + " " + p.getBoolean("radioWeekB", false) + " " + p.getInt("firstDay", 9) + " " + p.getBoolean("hourFormat", true)
                + " " + p.getBoolean("weekendDays", false) + " " + p.getInt("quietMode", 9) + " " + p.getBoolean("allowFlurry", true));
        // Started with Sunday first and no weekend, a Friday or Saturday showed the next Sunday: this week once
        // Monday is first, so week B.
        assertEquals("Mo " + View.VISIBLE + " B 13:05", text(t, TABS[0]) + " " + t.findViewById(TABS[6]).getVisibility() + " "
                + text(t, R.id.txtWeekAB) + " " + text(row(t, 0), R.id.text01));
        // Applying the options starts the background service.
        assertEquals(BackeService.class.getName(), component(shadowOf(app).getNextStartedService()));
        // The list rebuilt by the new settings still has its long-press menu.
        assertTrue(t.getListView().showContextMenuForChild(t.getListView().getChildAt(0))); // the new list's long-press

        menu(t, R.id.OPTIONS_ID);
        d.findViewById(R.id.CheckBox03).performClick();
        d.findViewById(R.id.optionSimple).performClick();
        // Cancel drops both changes, in the stored settings and in the static copy TimeTable uses.
        press(CANCEL);
        assertTrue(p.getBoolean("weekendDays", false) && TimeTable.weekendDays);
        assertEquals(1, p.getInt("mainView", 0));
    }

    @Test
    public void switchWeekShowsTheOtherWeeksLessonsAndNamesIt() {
        lesson("Maths", today, "08:00", "08:45", "A");
        lesson("Art", today, "08:00", "08:45", "B");
        // Week A is the active week, so only Maths shows at first.
        prefs.putBoolean("checkBoxWeekAB", true).putBoolean("radioWeekA", true);
        TimeTable t = start();
        assertEquals(List.of("Maths"), subjects(t));
        menu(t, R.id.SWITCH_ID);
        assertEquals(List.of("Art"), subjects(t));
        assertEquals(app.getString(R.string.weekb), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void quietModeCyclesAndTheServiceMutesTheRingerDuringALesson() throws Exception {
        TimeTable t = start();
        // Starting from the normal ringer, each press moves to the next mode, storing it, toasting
        // its name and changing the menu icon.
        int[][] cycle = {{AudioManager.RINGER_MODE_VIBRATE, R.string.toast_vibrate_mode, R.drawable.ic_custom_vibrate},
                {AudioManager.RINGER_MODE_SILENT, R.string.toast_silent_mode, R.drawable.ic_custom_silent},
                {AudioManager.RINGER_MODE_NORMAL, R.string.toast_default_mode, R.drawable.ic_custom_normal}};
        for (int[] step : cycle) {
            menu(t, R.id.SILENT_ID);
            assertEquals(step[0], app.getSharedPreferences(TimeTable.PREF_FILE, 0).getInt("quietMode", -1));
            assertEquals(app.getString(step[1]), ShadowToast.getTextOfLatestToast());
            assertEquals(step[2], shadowOf(shadowOf(t).getOptionsMenu().findItem(R.id.SILENT_ID).getIcon()).getCreatedFromResId());
        }
        // Quiet mode on starts the service; back to normal stops it.
        assertEquals(BackeService.class.getName(), component(shadowOf(app).getNextStartedService()));
        assertEquals(BackeService.class.getName(), component(shadowOf(app).getNextStoppedService()));

        long now = lesson("Now", today, "00:00", "23:59", "A");
        prefs.putInt("quietMode", AudioManager.RINGER_MODE_SILENT).commit();
        AudioManager am = app.getSystemService(AudioManager.class);
        am.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
        // The service is started directly with silent mode stored and a lesson running now.
        ServiceController<BackeService> started = Robolectric.buildService(BackeService.class).create().startCommand(0, 1);
        BackeService service = started.get();
        // The ringer is changed from another thread, so this waits up to about two seconds for it.
        for (int i = 0; i < 100 && am.getRingerMode() != AudioManager.RINGER_MODE_SILENT; i++) Thread.sleep(20);
        assertEquals(AudioManager.RINGER_MODE_SILENT, am.getRingerMode());
        // The number of service threads now, before a second start.
        long polling = pollingThreads();
        started.startCommand(0, 2); // started again while it runs: still one check a minute
        Thread.sleep(100);
        assertEquals(polling, pollingThreads());
        db.deleteNote(now);
        // With no lesson running any more, one check puts the ringer back to normal.
        service.ring(); // the service's check, once a minute
        assertEquals(AudioManager.RINGER_MODE_NORMAL, am.getRingerMode());
        // Stops the service's work so it does not outlive the test.
        service.onDestroy();
    }

    /**
     * Counts live threads whose stack runs code of any class nested in BackeService, found by the
     * "$" after its name.
     */
    private static long pollingThreads() {
        return Thread.getAllStackTraces().keySet().stream().filter(th -> Arrays.stream(th.getStackTrace())
                .anyMatch(f -> f.getClassName().startsWith(BackeService.class.getName() + "$"))).count();
    }

    @Test
    public void newTimetableRemovesAllLessons() {
        lesson("Maths", today, "08:00", "08:45", "A");
        lesson("Art", (today + 1) % 7, "08:00", "08:45", "B");
        TimeTable t = start();
        menu(t, R.id.NEW_ID);
        // Confirming the dialog empties the database and the shown list.
        press(OK);
        assertEquals(List.of(), rows(db.fetchAllNotes()));
        assertEquals(0, t.getListView().getAdapter().getCount());
    }

    @Test
    public void exportWritesEveryLessonAndImportBringsThemBackWithColours() throws Exception {
        lesson("Maths", today, "08:00", "08:45", "A");
        lesson("Art", (today + 1) % 7, "09:00", "09:45", "B");
        List<String> saved = rows(db.fetchAllNotes());
        TimeTable t = start();
        menu(t, R.id.EXPORT_ID);
        ((EditText) dialog().findViewById(R.id.file_edit_text)).setText("sdcard/aptime/mine");
        press(OK);
        assertEquals(List.of("Maths", "Art"), aptx("sdcard/aptime/mine.aptx"));
        menu(t, R.id.EXPORT_ID);
        // A second export without typing a name meets the same file and asks before overwriting.
        press(OK);
        assertEquals(app.getString(R.string.ask_overwrite), message());

        menu(t, R.id.NEW_ID);
        press(OK);
        // A lesson that only exists before the import, to show the import replaces rather than
        // adds.
        lesson("Junk", today, "10:00", "10:45", "A");
        new File("sdcard/aptime/sub").mkdirs();
        menu(t, R.id.IMPORT_ID);
        ListView files = dialog().findViewById(R.id.ListView01);
        List<String> entries = new ArrayList<String>();
        for (int i = 0; i < files.getCount(); i++) entries.add((String) files.getItemAtPosition(i));
        // ".." comes first, directories are listed with a leading "/", then timetable files.
        assertEquals(List.of("..", "/sub", "mine.aptx"), entries);
        // Position 2 is mine.aptx.
        files.performItemClick(null, 2, 2);
        press(OK);
        press(OK); // replace the timetable?
        assertEquals(List.of("Maths"), subjects(t));
        // Every column but the id matches what was exported, the colour pair included.
        assertEquals(saved, rows(db.fetchAllNotes()));

        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream("sdcard/aptime/other.aptx"))) {
            out.writeObject(new Date()); // a file of other objects is no timetable, and changes nothing
        }
        t.importDB("sdcard/aptime/other.aptx");
        assertEquals(saved, rows(db.fetchAllNotes()));
    }

    @Test
    public void shareWritesTheTimetableFileAndOffersToSendIt() throws Exception {
        lesson("Maths", today, "08:00", "08:45", "A");
        lesson("Art", (today + 1) % 7, "09:00", "09:45", "B");
        TimeTable t = start();
        menu(t, R.id.SHARE_ID);
        // Share writes a file of fixed name, in lesson order, before offering to send it.
        assertEquals(List.of("Maths", "Art"), aptx("sdcard/aptime/_aptshare000.aptx"));
        Intent chooser = started(t);
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // A chooser wraps a send intent whose stream is the written file.
        assertEquals(Intent.ACTION_CHOOSER + " " + Intent.ACTION_SEND + " file:///sdcard/aptime/_aptshare000.aptx",
                chooser.getAction() + " " + send.getAction() + " " + send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void speakReadsTheShownDayAloudAndASecondPressStops() throws Exception {
        lesson("Physics", today, "10:00", "10:45", "A");
        lesson("Maths", today, "08:00", "08:45", "A");
        TimeTable t = start();
        // Waits up to about two seconds for the speech engine to exist.
        for (int i = 0; i < 100 && ShadowTextToSpeech.getLastTextToSpeechInstance() == null; i++) Thread.sleep(20);
        Thread.sleep(50); // the engine is made on a worker thread at start
        idle();
        shadowOf(t).getOptionsMenu().performIdentifierAction(R.id.SPEAK_ID, 0);
        ShadowTextToSpeech tts = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
        // Read in start-time order, not insertion order, each as times, subject and teacher.
        assertEquals(List.of("from 08:00 to 08:45 Maths with T Maths.", "from 10:00 to 10:45 Physics with T Physics."),
                tts.getSpokenTextList());
        shadowOf(t).getOptionsMenu().performIdentifierAction(R.id.SPEAK_ID, 0); // while it is still speaking
        // The second press stops speech, leaving an empty last text.
        assertEquals("", tts.getLastSpokenText());
    }

    @Test
    public void copyDayCopiesTheShownDaysLessonsToTheChosenDayAndWeek() {
        lesson("Maths", today, "08:00", "08:45", "A");
        lesson("Physics", today, "10:00", "10:45", "A");
        prefs.putBoolean("checkBoxWeekAB", true).putBoolean("radioWeekA", true);
        TimeTable t = start();
        menu(t, R.id.COPY_ID);
        int target = (today + 1) % 7;
        // Day radio buttons in Monday-based order, so target indexes them directly.
        int[] days = {R.id.option1, R.id.option2, R.id.option3, R.id.option4, R.id.option5, R.id.option6, R.id.option7};
        dialog().findViewById(days[target]).performClick();
        ((Spinner) dialog().findViewById(R.id.spinner1)).setSelection(1); // week B
        idle();
        press(OK);
        // Week 1 is A and week 2 is B here: the copies must be today's week-A rows with day and
        // week replaced.
        String copies = rows(db.fetchAllNotes(today, 1)).toString().replace(" " + today + " A ", " " + target + " B ");
        assertEquals(copies, rows(db.fetchAllNotes(target, 2)).toString());
        // Two originals and two copies.
        assertEquals(4, rows(db.fetchAllNotes()).size());

        menu(t, R.id.COPY_ID);
        press(OK); // a new dialog has no day chosen: OK copies nothing
        assertEquals(4, rows(db.fetchAllNotes()).size());
    }

    @Test
    public void aboutShowsTheVersionAndItsOkAndRateOpenTheStorePage() {
        TimeTable t = start();
        t.findViewById(R.id.buttonAbout).performClick();
        Dialog about = ShadowDialog.getLatestDialog();
        // The about title ends with the installed version name.
        assertEquals(app.getString(R.string.aboutTitle) + " " + version, text(about.getWindow().getDecorView(), R.id.textDialogTitle));
        about.findViewById(R.id.buttonAboutOK).performClick();
        // Both the about OK and the Rate item open this store page.
        String store = Intent.ACTION_VIEW + " market://details?id=info.selvodor.aplustimetable";
        Intent ok = started(t);
        assertEquals(store, ok.getAction() + " " + ok.getData());
        menu(t, R.id.RATE_ID);
        Intent rate = started(t);
        assertEquals(store, rate.getAction() + " " + rate.getData());
    }

    @Test
    public void aCrashIsOfferedByMailAtTheNextStartAndAskedOnlyOnce() throws Exception {
        start(); // installs ErrorReporter
        for (int button : new int[] {OK, CANCEL}) {
            // The uncaught exception reaches the reporter, which writes a report file before
            // passing it on.
            Thread crash = new Thread(() -> { throw new IllegalStateException("boom" + button); });
            crash.start();
            // Joined so the report exists before the next start looks for it.
            crash.join();
            TimeTable t = start();
            AlertDialog ask = dialog();
            assertEquals(app.getString(R.string.CrashReport_Message), message());
            // OK offers the report by mail with the exception in the body; Cancel starts nothing.
            press(button);
            Intent chooser = started(t);
            if (button == OK) {
                Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
                assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("IllegalStateException: boom" + button));
            } else assertNull(chooser);
            start();
            // Still the dialog from before: after either choice the next start does not ask again.
            assertEquals(ask, dialog());
        }
    }

    @Test
    public void aNewVersionShowsTheNotesAndTheLicenceUntilItIsAccepted() {
        // Without a stored version the start acts as for a new version and asks for NewUpdate's
        // result.
        prefs.remove("versionName");
        for (int button : new int[] {CANCEL, OK}) { // Refuse, then Accept
            TimeTable t = start();
            ShadowActivity.IntentForResult asked = shadowOf(t).getNextStartedActivityForResult();
            assertEquals(NewUpdate.class.getName(), component(asked.intent));
            // NewUpdate is built from the intent it was started with, then shows the notes and the
            // licence over them.
            NewUpdate update = Robolectric.buildActivity(NewUpdate.class, asked.intent).setup().get();
            assertTrue(text(update.getWindow().getDecorView(), R.id.textUpdate).startsWith(app.getString(R.string.v2_0_8)));
            assertEquals(app.getString(R.string.eula_title), shadowOf(dialog()).getTitle().toString());
            press(button);
            // After Accept the screen stays until its next button is pressed; Refuse finishes it
            // at once.
            if (button == OK) update.findViewById(R.id.next_button).performClick();
            assertTrue(update.isFinishing());
            // The result goes back to the day screen, which closes only on refusal.
            shadowOf(t).receiveResult(asked.intent, shadowOf(update).getResultCode(), null);
            assertEquals(button == CANCEL, t.isFinishing());
        }
        // After acceptance a new start asks nothing, so accepting stored the version.
        assertNull(shadowOf(start()).getNextStartedActivityForResult());
    }

    @Test
    public void aLongSwipeOnTheListOpensTheWeekOverview() {
        TimeTable t = start();
        ListView list = t.getListView();
        // From x 400 to x 50 within 20 ms, a 350-pixel horizontal move at constant y.
        list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 400, 100, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 250, 100, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 50, 100, 0));
        // The swipe opens the week overview and closes the day screen.
        assertEquals(Overview.class.getName(), component(started(t)));
        assertTrue(t.isFinishing());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void theBannerShowsAndAnalyticsGoOutOnlyWhileAllowed() throws Exception {
        // The analytics agent keeps its sent events in a static list, read here through
        // reflection.
        java.lang.reflect.Field field = Class.forName("com.flurry.android.FlurryAgent").getDeclaredField("events");
        field.setAccessible(true);
        List<String> events = (List<String>) field.get(null); // the stand-in's log, package-private
        for (boolean allowed : new boolean[] {true, false}) {
            prefs.putBoolean("allowFlurry", allowed);
            ActivityController<TimeTable> c = launch();
            // The banner shows whether or not analytics are allowed.
            assertEquals(View.VISIBLE, c.get().findViewById(R.id.bannerRelative).getVisibility());
            int before = events.size();
            // Stopping the screen sends one event only while analytics are allowed, and none
            // otherwise.
            c.pause().stop();
            assertEquals(allowed ? before + 1 : before, events.size());
            if (allowed) assertTrue(events.get(before).startsWith("Simple statistics"));
        }
    }
}
