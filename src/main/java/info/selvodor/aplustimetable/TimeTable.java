/*
 * Shows one day of a timetable kept in a database notes table, either as a row of seven day tabs
 * or as a title with left and right arrows, and marks the lesson running now. Navigation runs
 * through shared fields: calendar is the shown date, WeekNr its day index, totalOffset the days
 * moved from today, and autoWeek the week type. setDay moves the calendar, setAutoWeek derives
 * week A or B from whole weeks since a saved reference date, and fillData reads the matching notes
 * into the list. onCreate reads preferences, builds the chosen layout and starts a 30-second timer
 * thread; that thread asks a Handler to refill the list when the running lesson changes. Dialogs
 * from onCreateDialog handle options, a new empty timetable, and export and import of the table as
 * serialized objects in .aptx files; other dialogs copy a day or delete a row, and a speech
 * wrapper reads the day aloud.
 */
package info.selvodor.aplustimetable;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.speech.tts.TextToSpeech;
import android.view.ContextMenu;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

/**
 * The activity is also the speech wrapper's init and utterance listener, so onInit configures the
 * voice and onUtteranceCompleted ends a reading.
 */
@SuppressLint("NewApi")
public class TimeTable extends ListActivity implements
        WrapperTTSpeech.OnInitListener,
        WrapperTTSpeech.OnUtteranceCompletedListener {

    /**
     * Time in milliseconds of the reference date for the A/B week cycle; setAutoWeek counts whole
     * weeks from it to the shown date, and Options OK resets it to now when A/B weeks are enabled.
     */
    private long currentWeekSaved;

    /**
     * Context menu item ids, given to menu.add and matched in onContextItemSelected; they share
     * values with the dialog ids below, but menu ids and dialog ids are matched in different
     * methods.
     */
    private static final int DELETE_ID = 3;
    private static final int EDIT_ID = 2;
    private static final int CANCEL_ID = 4;
    /**
     * Index of the shown day with Monday 0 through Sunday 6, taken from Calendar.DAY_OF_WEEK minus
     * 2, where Sunday's -1 is mapped to 6; it is static, so it is shared by every instance of this
     * class.
     */
    private static int WeekNr = 0;

    Bundle bundleCopy;
    /**
     * Days still to be added to calendar by the next setDay; the arrow and tab handlers set it and
     * setDay resets it to zero.
     */
    private int dayOffset = 0;
    /**
     * Running sum of days moved away from today; zero means today is shown, which is the only case
     * in which getTimePos looks for a running lesson and fillData highlights it.
     */
    private int totalOffset = 0;
    /**
     * Whether the action bar is showing; showMenu toggles it on devices above API 10.
     */
    private boolean actionVisibility;
    /**
     * The date shown, created at the current time in onCreate and moved only by setDay.
     */
    private GregorianCalendar calendar;
    /**
     * SIMPLE shows the weekday name in the simple view title and COMPLEX a short date; tapping the
     * title toggles it and onStop saves it.
     */
    private int dayDisplayMethod;
    private TimeZone zone = TimeZone.getDefault();
    /**
     * Created on a background thread in onStart when the speech classes are present, and stopped
     * and shut down in onDestroy.
     */
    private WrapperTTSpeech mTts = null;

    /**
     * Request codes passed with TTEdit launches; onActivityResult acts on result codes only.
     */
    private static final int ACTIVITY_CREATE = 0;
    private static final int ACTIVITY_EDIT = 1;

    /**
     * Ids given to showDialog and turned into dialogs by onCreateDialog; EULA_REFUSED and EULA_OK
     * are result codes that onActivityResult expects from the NewUpdate screen.
     */
    private static final int NEW_ALERT_ID = 2;
    private static final int IMPORT_ALERT_ID = 3;
    private static final int EXPORT_ALERT_ID = 4;
    private static final int OPTIONS_ALERT_ID = 5;
    private static final int OVERWRITE_ALERT_ID = 6;
    private static final int ABOUT_DIALOG_ID = 1;
    public static final int EULA_REFUSED = 20;
    public static final int EULA_OK = 21;

    /**
     * Values stored under the "mainView" preference to pick the tab layout or the simple layout.
     */
    private static final int TAB_VIEW = 1;
    private static final int SIMPLE_VIEW = 2;

    /**
     * Export file name field, read again by the overwrite dialog so both save the same path.
     */
    private static EditText fileEdit;
    /**
     * Import file name field, filled when an .aptx entry is tapped in the import browser.
     */
    private static EditText fileEditim;
    /**
     * Row of the lesson running now in the shown list, or -1 when none is running or another day
     * is shown.
     */
    private static int timePos = -1;

    /**
     * Name of the SharedPreferences file that every setting of this screen is read from and
     * written to.
     */
    public static final String PREF_FILE = "Mysettings";
    private TTDbAdapter mDbHelper;
    private ListView myListView;

    private View view;
    private View viewex;
    private View viewim;

    /**
     * Values of dayDisplayMethod.
     */
    private static final int SIMPLE = 0;
    private static final int COMPLEX = 1;

    private static final int OVERWRITE_IMPORT_ID = 7;
    /**
     * Widget id from the launching intent, handed back to WidgetUpdateService in onStop.
     */
    private int mWidgetId;
    RelativeLayout banner;
    private AdView adbanner;
    public Bundle savedInstanceStateC;
    /**
     * Timer thread started in onCreate; it loops while runThread is true, and onDestroy clears the
     * flag and interrupts it.
     */
    private Thread thr;
    /**
     * Utterance tags: the last sentence of a reading carries END_SPEECH, and onUtteranceCompleted
     * compares against it before redrawing.
     */
    public static final String END_SPEECH = "END";
    public static final String RUN_SPEECH = "RUN";
    /**
     * True while a reading is in progress; readDay toggles it, so the same menu item starts and
     * stops speech.
     */
    public static boolean readLoud;
    private boolean runThread = false;

    /**
     * Which type the reference week has: with radioWeekA it is week A, with radioWeekB it is week
     * B.
     */
    private boolean radioWeekA;
    private boolean radioWeekB;

    /**
     * Whole weeks between the reference date and the shown date; only its parity is used.
     */
    private long weeksBetween;

    /**
     * Week type the copy-day dialog writes to: 1 for A, 2 for B.
     */
    int destWeekType;
    /**
     * Set once by the static initializer below; onStart creates the speech wrapper only when it is
     * true.
     */
    private static boolean mTTSClassAvailable = false;
    public static int autoWeek = 1;    // 0=Normal week, 1=week A, 2=week B
    /**
     * The tab of a day is (WeekNr + wOfs) % 7; with Sunday first (wOfs 1), Monday (WeekNr 0) is
     * tab 1 and Sunday (WeekNr 6) is tab 0.
     */
    static int wOfs = 0;        // 0=Monday, 1=Sunday
    static boolean amPM = false; // Hour format
    /**
     * Replaced in onCreate by the localized morning and afternoon strings.
     */
    public static String AM = "AM";
    public static String PM = "PM";

    private RadioButton rgSunday;
    private RadioButton rgMonday;
    private RadioButton rgHFormatEU, rgHFormatUS;
    /**
     * Created on the UI thread in onCreate; the timer thread and the speech callback post message
     * 0 to it so that list work runs on that thread.
     */
    Handler handler;
    public static boolean weekendDays; // Menu weekend option
    private CheckBox cB, cBFlurry, cBWeekend;
    private boolean checkBoxWeekAB; // weekA / weekB checkbox
    private TextView wotext;
    private TextView viewAnalytics;
    private RadioButton rgb1, rgb2;
    private RadioButton rgbView1, rgbView2;
    View linearList;
    ImageButton btnLeft, btnRight, btnOverview, btnMenu, btnAbout;
    Button btnTab1, btnTab2, btnTab3, btnTab4, btnTab5, btnTab6, btnTab7;
    /**
     * The seven tab buttons in layout order; resetTabs and the tab handlers index them as (WeekNr
     * + wOfs) % 7.
     */
    Button arBtn[];
    private Dialog dialogAbout;
    private RadioButton rgbQuietNormal, rgbQuietVibrate, rgbQuietSilent;
    public static boolean allowFlurry; // Send anonymous statistics and error reports
    private int mainView = TAB_VIEW;
    /**
     * One-shot flag: switchWeeks sets it so that the next setAutoWeek shows a toast with the new
     * week type and clears it.
     */
    public boolean switchingWeeks = false;
    /**
     * Extra day steps from the widget's DAY_OFFSET, added to the tab index that afterTabClick
     * clicks.
     */
    private int widgetOffset = 0;
    /**
     * Speech parameters; readDay puts the utterance tag under the key from mTts.getUID().
     */
    HashMap<String, String> myHashUtterance = new HashMap<String, String>();
    ProgressDialog myProgressDialog = null;
    /**
     * Entries of the import browser: ".." first when a parent exists, then subdirectories, then
     * .aptx files.
     */
    private List<String> directoryEntries = new ArrayList<String>();
    private static TextView tWeek;

    /**
     * .aptx files collected apart so fileFill can append them after the directories.
     */
    private List<String> filesEntries = new ArrayList<String>();

    /**
     * Directory the import browser shows; the overwrite-import dialog builds the file path from
     * it.
     */
    private File currentDirectory = new File("/");

    private String selectedFileString;

    private boolean hidethisad = false;

    /**
     * AudioManager ringer mode chosen for lessons; any value other than normal keeps BackeService
     * running.
     */
    private int quietMode = AudioManager.RINGER_MODE_NORMAL;
    /**
     * Snapshot of the three quiet-mode radio buttons, read when Options OK is pressed.
     */
    private boolean radioQuietNormal, radioQuietVibrate, radioQuietSilent;

    static {
        // checkAvailable throws when the speech wrapper cannot be used, and catching Throwable
        // also covers errors raised while loading the class, so speech is only turned off.
        try {
            WrapperTTSpeech.checkAvailable();
            mTTSClassAvailable = true;
        } catch (Throwable e) {
            // Class WrapperTTSpeech unavailable
            mTTSClassAvailable = false;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Kept so the saved totalOffset and WeekNr can be restored further down, after the layout
        // has been set up.
        savedInstanceStateC = savedInstanceState;

        try {

            // Mode 0 is private mode; all settings of this screen live in PREF_FILE.
            SharedPreferences settings = getSharedPreferences(PREF_FILE, 0);

            // The first weekday, hour format and layout are read before anything else, because the
            // choice of layout below depends on mainView.
            wOfs = settings.getInt("firstDay", 0);
            amPM = settings.getBoolean("hourFormat", false);
            mainView = settings.getInt("mainView", TAB_VIEW);

            AM = getString(R.string.morning);
            PM = getString(R.string.afternoon);


            // When launched from a widget, DAY_OFFSET shifts the first tab that afterTabClick
            // clicks.
            if (getIntent().getExtras() != null) {
                mWidgetId = getIntent().getExtras().getInt("appWidgetId", 0);
                widgetOffset = getIntent().getExtras().getInt("DAY_OFFSET", 0);
            }

            // The layout is set here, and tabViewInit or simpleViewInit sets the same one again
            // before binding its views.
            if (mainView == TAB_VIEW)
                setContentView(R.layout.tab_view);
            else
                setContentView(R.layout.simple_view);

            allowFlurry = settings.getBoolean("allowFlurry", true);
            quietMode = settings.getInt("quietMode", quietMode);
            // Weekend days disabled by default
            weekendDays = settings.getBoolean("weekendDays", false);
            checkBoxWeekAB = settings.getBoolean("checkBoxWeekAB", false); // weeks
            radioWeekA = settings.getBoolean("radioWeekA", false);
            radioWeekB = settings.getBoolean("radioWeekB", false);
            dayDisplayMethod = settings.getInt("dayDisplayMethod", 0);

            // gc1 holds the stored start date, gc2 the current time, and gcw the reference week.
            GregorianCalendar gc1 = new GregorianCalendar(zone);
            GregorianCalendar gc2 = new GregorianCalendar(zone);
            GregorianCalendar gcw = new GregorianCalendar(zone);

            long dateLong = gc2.getTimeInMillis();
            // The default is the current time, so equality with dateLong below tells that nothing
            // was stored yet and the value must be written.
            long startDate = settings.getLong("startDate", dateLong); // 1st time
            // running

            currentWeekSaved = settings.getLong("currentWeekSaved", dateLong);

            calendar = new GregorianCalendar(zone);
            // A Sunday gives -1 here; setDay maps it to 6 later.
            WeekNr = calendar.get(GregorianCalendar.DAY_OF_WEEK) - 2;
            // The database is opened before the view setup, because the first tab click or
            // simpleTop already runs fillData.
            mDbHelper = new TTDbAdapter(this);
            mDbHelper.open();

            readLoud = false;

            // Both paths fill the list once: tabViewInit through the tab click in afterTabClick,
            // and simpleViewInit through simpleTop.
            if (mainView == TAB_VIEW)
                tabViewInit();
            else
                simpleViewInit();

            // Runs after the layout is set, because it looks up the list and its container in the
            // current content view.
            listInit();

            gc1.setTimeInMillis(startDate);
            gcw.setTimeInMillis(currentWeekSaved);
            // setAutoWeek recomputes this from calendar later, so this value only lives until
            // then.
            weeksBetween = weeksBetween(gcw.getTime(), gc2.getTime());

            // First run: the start date is saved so later launches read the stored value instead
            // of the default.
            if (startDate == dateLong) {
                SharedPreferences.Editor edit = settings.edit();
                edit.putLong("startDate", startDate);
                edit.commit();
            }

            // Same first-run rule for the reference week: without a stored value, today starts the
            // A/B cycle.
            if (currentWeekSaved == dateLong) {
                SharedPreferences.Editor edit = settings.edit();
                edit.putLong("currentWeekSaved", currentWeekSaved);
                edit.commit();
            }

            // dayOffset ends as the saved totalOffset minus the current one, so the next setDay
            // (fillData from onResume) moves the calendar by the difference; for example current 2
            // after a weekend skip and saved 5 give dayOffset 3.
            if (savedInstanceStateC != null) {
                dayOffset = -totalOffset; // the start may already have moved on (a widget's day, a weekend)
                totalOffset = savedInstanceStateC.getInt("totalOffset");
                dayOffset += totalOffset;
                // WeekNr comes from the bundle as well, so the highlighted tab below matches the
                // restored day before setDay runs.
                WeekNr = savedInstanceStateC.getInt("WeekNr");
                if (mainView == TAB_VIEW) { // the restored day's tab, as its click marks it
                    resetTabs();
                    arBtn[(WeekNr + wOfs) % 7].setBackgroundResource(R.drawable.button_taba2);
                }
            }

            // Common part

            setAutoWeek();

            // When the stored version name differs from the running one, NewUpdate is opened;
            // onActivityResult stores the version on EULA_OK and finishes the screen on
            // EULA_REFUSED.
            final ErrorReporter reporter = ErrorReporter.getInstance();
            reporter.Init(this);

            if (!ErrorReporter.VersionName.equals(settings.getString("versionName", "")))
                startActivityForResult(new Intent(this, NewUpdate.class), 0);

            // When the reporter holds crash files, OK mails the text returned by CheckError, and
            // Cancel calls CheckError without using its result.
            if (reporter.bIsThereAnyErrorFile()) {
                new AlertDialog.Builder(this)
                        .setTitle(R.string.CrashReport_Title)
                        .setMessage(R.string.CrashReport_Message)
                        .setPositiveButton(R.string.ok,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        reporter.SendMail(TimeTable.this,
                                                reporter.CheckError());
                                    }
                                })
                        .setNegativeButton("Cancel",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        reporter.CheckError();
                                        dialog.dismiss();
                                    }
                                }).show();
            }

            // Initial running-lesson row, used when the timer first compares values.
            timePos = getTimePos(WeekNr, autoWeek);

            // Compares the running-lesson row before and after a recalculation and rebuilds the
            // list only when it changed, so the list is not refilled every 30 seconds.
            handler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    int tp = timePos;

                    timePos = getTimePos(WeekNr, autoWeek);

                    if (timePos != tp)
                        fillData();
                }
            };

            Runnable rr = new Runnable() {
                @Override
                public void run() {
                    // runThread is checked again after the sleep, so after onDestroy clears it the
                    // loop ends without posting one more message; an interrupt only cuts the sleep
                    // short.
                    while (runThread) {
                        try {
                            Thread.sleep(30000); // Call clock every 30"

                        } catch (Exception e1) {
                        }
                        if (runThread)
                            handler.sendEmptyMessage(0); // Call handler
                    }

                }
            };

            runThread = true;
            // A null group puts the thread in the current thread's group; it is named so it can be
            // found in thread dumps.
            thr = new Thread(null, rr, "Fill thread");
            thr.start();

            // Binds the three bottom buttons; the view init methods above bind them as well.
            bottomButtons();

            adinit();

            // End Common part

        } catch (Exception e1) {
            OutputStream lOS = new ByteArrayOutputStream();
            PrintStream lPS = new PrintStream(lOS, true);
            e1.printStackTrace(lPS);
            lPS.flush();
            Map<String, String> lArgs = new HashMap<String, String>();
            lArgs.put("stackTrace", lOS.toString());
            if (allowFlurry) {
                FlurryAgent.onEvent("FLURRY_EVENT_UNCAUGHT_EXCEPTION", lArgs);
            }

        }

        // Above API 10 the action bar starts hidden, and the menu button shows or hides it through
        // showMenu.
        if (Build.VERSION.SDK_INT > 10) {
            getActionBar().hide();
            actionVisibility = false;
        }
    }

    // The day list's long-press menu, empty-day tap and swipe: onCreate sets them up, and Options OK
    // again for the new list of the new layout
    private void listInit() {
        // Tapping the empty area of the day shows the add-a-lesson hint, but only when the list
        // has no rows.
        linearList = findViewById(R.id.linearList);

        myListView = getListView();

        registerForContextMenu(myListView);

        linearList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (myListView.getCount() == 0) {
                    createToast();

                }
            }
        });

        // The list and its container share one detector built from this activity and the Overview
        // class; what a gesture does is decided in MyGestureDetector.
        final GestureDetector gestureDetector = new GestureDetector(
                new MyGestureDetector(this, Overview.class));
        getListView().setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning the detector's answer lets touches it does not consume reach the
                // normal list handling.
                return gestureDetector.onTouchEvent(event);
            }

        });

        linearList.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return gestureDetector.onTouchEvent(event);
            }

        });
    }

    /**
     * Hides the banner until an ad arrives, requests an ad, and updates a daily launch counter in
     * the preferences; any failure is printed and ignored.
     */
    public void adinit() {

        try {
            hidethisad = false;

            banner = (RelativeLayout) this
                    .findViewById(R.id.bannerRelative);
            banner.setVisibility(View.GONE);

            adbanner = (AdView) findViewById(R.id.banner_adview);
            // The banner becomes visible only on onAdLoaded and is hidden again on onAdClosed, so
            // no empty space is shown while no ad is loaded.
            adbanner.setAdListener(new AdListener() {
                @Override
                public void onAdOpened() {

                }

                @Override
                public void onAdLoaded() {
                    banner.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAdClosed() {

                    banner.setVisibility(View.GONE);
                }
            });

            SharedPreferences settings = getSharedPreferences(PREF_FILE, 0);
            GregorianCalendar gc1 = new GregorianCalendar(this.zone);
            int today = gc1.get(GregorianCalendar.DAY_OF_YEAR);
            // When nothing is stored, the last click day defaults to a week ago, so the distance
            // computed next is 7.
            int lastAdsDayOfYearClick = settings.getInt(
                    "lastAdsDayOfYearClick", today - 7);
            // Day-of-year distance to the stored click day; setAddWaitTime writes that day.
            int dif = today - lastAdsDayOfYearClick;

            int lastDayAppOpened = settings.getInt("lastDayAppOpened", today);
            int lastDayAppOpenedCount = settings.getInt(
                    "lastDayAppOpenedCount", 0);

            // Count how many times the app was opened today
            if (today == lastDayAppOpened) {
                // Third launch on the same day gives 3; the first launch on a new day resets the
                // count to 1.
                lastDayAppOpenedCount++;
            } else
                lastDayAppOpenedCount = 1;

            // Check the case that the user changed date
            if (dif < 0)
                dif = -dif;

            // Load ads
            adbanner.loadAd(new AdRequest.Builder().build());

            // Save counters
            SharedPreferences.Editor edit = settings.edit();
            // Today's day and count are saved, so the next launch can tell whether it falls on the
            // same day.
            edit.putInt("lastDayAppOpened", today);
            edit.putInt("lastDayAppOpenedCount", lastDayAppOpenedCount);
            edit.commit();

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public String keywords() {

        return null;
    }

    public String query() {

        return null;
    }

    /**
     * Called from the background thread in onStart; this activity is passed as context, init
     * listener and utterance listener, so onInit runs when the engine is ready.
     */
    public void initSpeech() {
        mTts = new WrapperTTSpeech(this, this, this);

    }

    /**
     * Binds the seven tab buttons in layout order, labels them through resetTabs, and hides the
     * last two positions unless weekend days are shown.
     */
    private void beforeTabClick() {

        btnTab1 = (Button) findViewById(R.id.tab1);
        btnTab2 = (Button) findViewById(R.id.tab2);
        btnTab3 = (Button) findViewById(R.id.tab3);
        btnTab4 = (Button) findViewById(R.id.tab4);
        btnTab5 = (Button) findViewById(R.id.tab5);
        btnTab6 = (Button) findViewById(R.id.tab6);
        btnTab7 = (Button) findViewById(R.id.tab7);

        arBtn = new Button[7];

        arBtn[0] = btnTab1;
        arBtn[1] = btnTab2;
        arBtn[2] = btnTab3;
        arBtn[3] = btnTab4;
        arBtn[4] = btnTab5;
        arBtn[5] = btnTab6;
        arBtn[6] = btnTab7;

        resetTabs();

        int VIS = weekendDays ? View.VISIBLE : View.GONE;
        arBtn[5].setVisibility(VIS);
        arBtn[6].setVisibility(VIS);
    }

    /**
     * Applies any weekend skip through setDay, then clicks the tab of the shown day plus
     * widgetOffset so the tab handler moves the calendar and fills the list.
     */
    private void afterTabClick() {
        dayOffset = 0;
        // Java's remainder keeps the sign, so 16 becomes 2 and -16 becomes -2.
        totalOffset = totalOffset % 14;

        setDay();

        timePos = getTimePos(WeekNr, autoWeek);

        // Implicit call the 1st time
        arBtn[(WeekNr + wOfs + widgetOffset) % 7].performClick();
    }

    private void tabTop() {

        // Each tab handler steps by its own index minus the tab of the shown day: Monday first,
        // with Tuesday shown (tab 1) and Friday clicked (tab 4), gives dayOffset 3, which
        // totalOffset adds up and setDay applies.
        btnTab1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int thisTab = 0;
                int prevTab = (WeekNr + wOfs) % 7;

                // Clears every tab's highlight before marking the clicked one.
                resetTabs();

                btnTab1.setBackgroundResource(R.drawable.button_taba2); // flat
                // button

                dayOffset = thisTab - prevTab;
                totalOffset = totalOffset + dayOffset;

                // setDay must run before getTimePos and fillData, so WeekNr and the week type
                // already describe the new day.
                setDay();
                // getTimePos returns -1 unless totalOffset is back to zero, that is, unless today
                // is shown.
                timePos = getTimePos(WeekNr, autoWeek);
                fillData();
            }
        });

        btnTab2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int thisTab = 1;
                int prevTab = (WeekNr + wOfs) % 7;

                resetTabs();

                btnTab2.setBackgroundResource(R.drawable.button_taba2); // flat
                // button

                dayOffset = thisTab - prevTab;
                totalOffset = totalOffset + dayOffset;

                setDay();
                timePos = getTimePos(WeekNr, autoWeek);
                fillData();
            }
        });

        btnTab3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int thisTab = 2;
                int prevTab = (WeekNr + wOfs) % 7;

                resetTabs();

                // Only this third tab uses the button_tabb2 background when selected; the other
                // six use button_taba2.
                btnTab3.setBackgroundResource(R.drawable.button_tabb2); // flat
                // button

                dayOffset = thisTab - prevTab;
                totalOffset = totalOffset + dayOffset;

                setDay();
                timePos = getTimePos(WeekNr, autoWeek);
                fillData();
            }
        });

        btnTab4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int thisTab = 3;
                int prevTab = (WeekNr + wOfs) % 7;

                resetTabs();

                btnTab4.setBackgroundResource(R.drawable.button_taba2); // flat
                // button

                dayOffset = thisTab - prevTab;
                totalOffset = totalOffset + dayOffset;

                setDay();
                timePos = getTimePos(WeekNr, autoWeek);
                fillData();
            }
        });

        btnTab5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int thisTab = 4;
                int prevTab = (WeekNr + wOfs) % 7;

                resetTabs();

                btnTab5.setBackgroundResource(R.drawable.button_taba2); // flat
                // button

                dayOffset = thisTab - prevTab;
                totalOffset = totalOffset + dayOffset;

                setDay();
                timePos = getTimePos(WeekNr, autoWeek);
                fillData();
            }
        });

        btnTab6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int thisTab = 5;
                int prevTab = (WeekNr + wOfs) % 7;

                resetTabs();

                btnTab6.setBackgroundResource(R.drawable.button_taba2); // flat
                // button

                dayOffset = thisTab - prevTab;
                totalOffset = totalOffset + dayOffset;

                setDay();
                timePos = getTimePos(WeekNr, autoWeek);
                fillData();
            }
        });

        btnTab7.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int thisTab = 6;
                int prevTab = (WeekNr + wOfs) % 7;

                resetTabs();

                btnTab7.setBackgroundResource(R.drawable.button_taba2); // flat
                // button

                dayOffset = thisTab - prevTab;
                totalOffset = totalOffset + dayOffset;

                setDay();
                timePos = getTimePos(WeekNr, autoWeek);
                fillData();
            }
        });

        // End TabButtons

    }

    /**
     * Writes the day initials starting at tab wOfs and resets the colors: with Sunday first,
     * Monday goes on tab 1 and Sunday (i 6) on tab (1 + 6) % 7 = 0.
     */
    private void resetTabs() {
        String arStr[] = {getString(R.string.monday_initial),
                getString(R.string.tuesday_initial),
                getString(R.string.wednesday_initial),
                getString(R.string.thursday_initial),
                getString(R.string.friday_initial),
                getString(R.string.saturday_initial),
                getString(R.string.sunday_initial)};

        for (int i = 0; i < 7; i++) {
            arBtn[(wOfs + i) % 7]
                    .setBackgroundResource(R.drawable.button_taba1);
            arBtn[(wOfs + i) % 7].setText(arStr[i]);
            arBtn[(wOfs + i) % 7].setTextColor(0xff555555);
        }
    }

    /**
     * Binds the simple view's title and arrows and fills the list once; the arrows only set
     * offsets, and fillData applies them through setTitle and setDay.
     */
    private void simpleTop() {

        btnLeft = (ImageButton) findViewById(R.id.buttonL);
        btnRight = (ImageButton) findViewById(R.id.buttonR);
        tWeek = (TextView) findViewById(R.id.textTitle);

        fillData();

        tWeek.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // setTitle recomputes the title at once; the new method is saved later in onStop.
                dayDisplayMethod = dayDisplayMethod == SIMPLE ? COMPLEX : SIMPLE;
                setTitle();
            }
        });

        btnLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // With weekends hidden and Monday first, going back from Monday (DAY_OF_WEEK 2)
                // steps 3 days to Friday; otherwise it steps one day.
                if ((!weekendDays)
                        && (calendar.get(GregorianCalendar.DAY_OF_WEEK) == 2 - wOfs))
                    dayOffset = -3;
                else
                    dayOffset = -1;

                // The calendar is not moved here: fillData calls setTitle, whose setDay adds
                // dayOffset and may skip a weekend.
                totalOffset = totalOffset + dayOffset;

                timePos = getTimePos(WeekNr, autoWeek);
                fillData();
            }
        });

        btnRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // With weekends hidden and Monday first, going forward from Friday (DAY_OF_WEEK 6)
                // steps 3 days to Monday.
                if ((!weekendDays)
                        && (calendar.get(GregorianCalendar.DAY_OF_WEEK) == 6 - wOfs))
                    dayOffset = 3;
                else
                    dayOffset = 1;

                totalOffset = totalOffset + dayOffset;
                timePos = getTimePos(WeekNr, autoWeek);
                fillData();
            }
        });
    }

    /**
     * Synchronized with dbToStrings so that two readings do not build their text at the same time;
     * each call flips readLoud, so one call starts reading and the next stops it.
     */
    private synchronized void readDay() {

        readLoud = !readLoud;

        if (readLoud) // Read loud
        {

            // One sentence per lesson of the shown day and week type, or the single add hint when
            // the day is empty.
            String[] sArray = dbToStrings(WeekNr, autoWeek);
            for (int i = 0; i < sArray.length; i++) {

                if (mTts != null) {
                    // A one-sentence day replaces anything queued and is tagged END at once, so
                    // the completion callback can redraw.
                    if (sArray.length == 1) {
                        myHashUtterance.put(mTts.getUID(), END_SPEECH);
                        mTts.speak(sArray[i], TextToSpeech.QUEUE_FLUSH,
                                myHashUtterance);
                    } else {

                        // Earlier sentences are queued without parameters; the last one passes the
                        // map holding END under mTts.getUID(), so completion of the last sentence
                        // is the one reported with that tag.
                        if (i < sArray.length - 1) {
                            myHashUtterance.put(mTts.getUID(), RUN_SPEECH);
                            mTts.speak(sArray[i], TextToSpeech.QUEUE_ADD, null);
                        } else {
                            myHashUtterance.put(mTts.getUID(), END_SPEECH);
                            mTts.speak(sArray[i], TextToSpeech.QUEUE_ADD,
                                    myHashUtterance);
                        }
                    }
                } else {

                    AlertDialog.Builder dlgAlert = new AlertDialog.Builder(
                            this);

                    dlgAlert.setTitle(R.string.versionTitle);
                    dlgAlert.setMessage(R.string.versionMessage);
                    dlgAlert.setPositiveButton(R.string.ok, null);
                    dlgAlert.setCancelable(true);
                    dlgAlert.create().show();
                    readLoud = false; // one notice, and the next press tries again
                    break;
                }
            }

        } else // Stop to read loud
        {

            if (mTts != null) {

                // Speaking an empty string with QUEUE_FLUSH drops whatever is still queued, which
                // stops the reading.
                mTts.speak("", TextToSpeech.QUEUE_FLUSH, null);
            }
        }
    }

    /**
     * Binds the overview, menu and about buttons of the current layout; it is called after each
     * layout change because setContentView replaces the buttons.
     */
    private void bottomButtons() {

        btnOverview = (ImageButton) findViewById(R.id.buttonOverView);
        btnMenu = (ImageButton) findViewById(R.id.buttonMenu);
        btnAbout = (ImageButton) findViewById(R.id.buttonAbout);

        // bottom buttons
        btnOverview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showOverview();
            }
        });
        btnMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showMenu();
            }
        });

        btnAbout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDialog(ABOUT_DIALOG_ID);
            }
        });
        btnAbout.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // A long press moves the stored ad-click day ten days back, and returning false
                // leaves the long press unconsumed.
                setAddWaitTime(-10);

                return false;
            }
        });
    }

    /**
     * Counts calendar days between two dates in either order: while the years differ it adds 365
     * per year of gap to the earlier date, then adds the day-of-year difference, which may be
     * negative.
     */
    public static long daysBetween(Date a, Date b) {
        Calendar earlier = Calendar.getInstance();
        Calendar later = Calendar.getInstance();

        // Ordering the dates first makes the result the same for (a, b) and (b, a).
        if (a.compareTo(b) < 0) {
            earlier.setTime(a);
            later.setTime(b);
        } else {
            earlier.setTime(b);
            later.setTime(a);
        }

        int difference = 0;
        int tempDifference;
        int earlierYear = earlier.get(Calendar.YEAR);
        int laterYear = later.get(Calendar.YEAR);

        // Example: from 30 Dec 2023, adding 365 days lands on 29 Dec 2024 because 2024 is a leap
        // year, so the years match after one pass with 365 counted.
        while (earlierYear != laterYear) {
            tempDifference = 365 * (laterYear - earlierYear);

            difference += tempDifference;
            earlier.add(Calendar.DAY_OF_YEAR, tempDifference);
            earlierYear = earlier.get(Calendar.YEAR);
        }

        int earlierDay = earlier.get(Calendar.DAY_OF_YEAR);
        int laterDay = later.get(Calendar.DAY_OF_YEAR);

        // Continuing the example: day 364 against 2 January's day 2 adds -362, giving 365 - 362 =
        // 3 days; the time of day plays no part.
        if (earlierDay != laterDay)
        {
            tempDifference = laterDay - earlierDay;
            difference += tempDifference;
            earlier.add(Calendar.DAY_OF_YEAR, tempDifference);
        }
        return difference;

    }

    /**
     * Moves both dates back to the first day of their week, as set by wOfs, then divides the day
     * count by 7; because daysBetween orders the dates, the week count has no sign.
     */
    public static long weeksBetween(Date a, Date b) {
        int odd = 0;
        Calendar earlier = Calendar.getInstance();
        Calendar later = Calendar.getInstance();

        earlier.setTime(a);
        later.setTime(b);

        // Move both dates back to the first day of their week
        odd = earlier.get(Calendar.DAY_OF_WEEK) + wOfs;
        // Monday first: Monday (2) steps back 0 days and Sunday (1, raised to 8) steps back 6.
        // Sunday first: Sunday gives 1 + 1 = 2 and steps back 0, and Saturday gives 8 and steps
        // back 6.
        if (odd == 1)
            odd = 8;
        odd = odd - 2;
        earlier.add(Calendar.DAY_OF_YEAR, -odd);

        odd = later.get(Calendar.DAY_OF_WEEK) + wOfs;
        if (odd == 1)
            odd = 8;
        odd = odd - 2;
        later.add(Calendar.DAY_OF_YEAR, -odd);

        return daysBetween(earlier.getTime(), later.getTime()) / 7;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        // Only NewUpdate's result codes are acted on; after TTEdit, the list is refilled by
        // onResume.
        if (resultCode == EULA_REFUSED) {
            finish();
        } else if (resultCode == EULA_OK) {
            // Storing the running version name stops NewUpdate from opening again until the
            // version changes.
            SharedPreferences settings = getSharedPreferences(PREF_FILE, 0);
            settings.edit()
                    .putString("versionName", ErrorReporter.VersionName)
                    .commit();
        }

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {

        // onCreate reads these two keys back to return to the same day after the activity is
        // recreated.
        outState.putInt("totalOffset", totalOffset);
        outState.putInt("WeekNr", WeekNr);
        bundleCopy = outState;
        super.onSaveInstanceState(outState);
        fillData();
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();

        try {

            // A quiet mode other than normal needs the background service, so it is started on
            // every start.
            if (quietMode != AudioManager.RINGER_MODE_NORMAL)
                startService(new Intent(this, BackeService.class));

            if (allowFlurry)
                FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");

            // The speech engine is created off the UI thread, and only once: mTts stays set until
            // onDestroy.
            Thread t = new Thread() {
                @Override
                public void run() {

                    // Init speech
                    if (mTTSClassAvailable && mTts == null) {
                        try {
                            initSpeech();
                        } catch (Exception e) {
                        }
                    }
                }
            };
            t.start();
        } catch (Exception e1) {
            OutputStream lOS = new ByteArrayOutputStream();
            PrintStream lPS = new PrintStream(lOS, true);
            e1.printStackTrace(lPS);
            lPS.flush();
            Map<String, String> lArgs = new HashMap<String, String>();
            lArgs.put("stackTrace", lOS.toString());
            if (allowFlurry) {
                FlurryAgent.onEvent("FLURRY_EVENT_UNCAUGHT_EXCEPTION", lArgs);
            }
        }

    }

    @Override
    protected void onPause() {
        super.onPause();

    }

    @Override
    protected void onResume() {
        super.onResume();

        // Refreshes the list and title each time the screen returns, for example after TTEdit has
        // saved a note.
        fillData();

    }

    @Override
    protected void onStop() {
        super.onStop();

        // Update the widgets
        Intent intent = new Intent(this, WidgetUpdateService.class);
        intent.putExtra(android.appwidget.AppWidgetManager.EXTRA_APPWIDGET_ID,
                mWidgetId);
        startService(intent);

        Intent updateIntent = new Intent(this, WidgetUpdateService.class);
        startService(updateIntent);

        // When statistics are allowed, the layout, week type and weekend setting go out as one
        // event, and the session ends.
        if (allowFlurry) {

            Map<String, String> m = new HashMap<String, String>();

            String viewName, weekName, weekendName;

            if (mainView == TAB_VIEW)
                viewName = "TAB VIEW";
            else
                viewName = "SIMPLE VIEW";

            if (autoWeek == 1)
                weekName = "WEEK A";
            else if (autoWeek == 2)
                weekName = "WEEK B";
            else
                weekName = "NORMAL WEEK";

            if (!weekendDays)
                weekendName = "NO WEEKEND";
            else
                weekendName = "SHOW WEEKEND";

            m.put("mainView", viewName);
            m.put("autoWeek", weekName);
            m.put("weekendDays", weekendName);

            FlurryAgent.onEvent("Simple statistics", m);

            FlurryAgent.onEndSession(this);

        }

        // Only these three settings are saved here; the Options dialog commits the others when OK
        // is pressed.
        SharedPreferences settings = getSharedPreferences(PREF_FILE, 0);
        SharedPreferences.Editor edit = settings.edit();

        if (dayDisplayMethod == SIMPLE)
            edit.putInt("dayDisplayMethod", SIMPLE);
        else
            edit.putInt("dayDisplayMethod", COMPLEX);

        edit.putBoolean("allowFlurry", allowFlurry);

        edit.putBoolean("weekendDays", weekendDays);

        edit.commit();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        SharedPreferences settings = getSharedPreferences(PREF_FILE, 0);
        SharedPreferences.Editor edit = settings.edit();
        // The week type shown is kept for later launches.
        edit.putInt("autoWeek", autoWeek);
        edit.commit();

        if (mDbHelper != null) {
            mDbHelper.close();
        }

        if (mTts != null) {
            mTts.stop();
            mTts.shutdown();
        }

        // Clearing runThread and then interrupting the sleep ends the timer thread, and
        // removeMessages drops a refresh already queued; the catch also covers a handler or thread
        // left null when onCreate failed early.
        try {
            runThread = false;
            handler.removeMessages(0);
            thr.interrupt(); // if sleeping...
        } catch (Exception e) {
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        boolean result = super.onCreateOptionsMenu(menu);

        MenuInflater inflater = getMenuInflater();
        // Fills the options menu from the topmenu resource.
        inflater.inflate(R.menu.topmenu, menu);

        return result;
    }

    /**
     * Prepare the Screen's menu.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        boolean result = super.onCreateOptionsMenu(menu);
        // The quiet-mode item is read again from the preferences, so its icon and title follow
        // changes made elsewhere, for example in selectHoursMode.
        MenuItem silentItem = menu.findItem(R.id.SILENT_ID);

        if (silentItem != null) {

            SharedPreferences settings = getSharedPreferences(PREF_FILE, 0);
            quietMode = settings.getInt("quietMode", quietMode);

            if (quietMode == AudioManager.RINGER_MODE_NORMAL) {
                silentItem.setIcon(R.drawable.ic_custom_normal);
                silentItem.setTitle(R.string.default_option);
            } else if (quietMode == AudioManager.RINGER_MODE_VIBRATE) {
                silentItem.setIcon(R.drawable.ic_custom_vibrate);
                silentItem.setTitle(R.string.vibrate_option);
            } else if (quietMode == AudioManager.RINGER_MODE_SILENT) {
                silentItem.setIcon(R.drawable.ic_custom_silent);
                silentItem.setTitle(R.string.silent_option);
            }

        }

        return result;
    }

    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {

        // Each handled item returns true; anything else goes to the default handling.
        switch (item.getItemId()) {

            case R.id.INSERT_ID:
                createNote();
                return true;
            case R.id.OPTIONS_ID:
                showDialog(OPTIONS_ALERT_ID);
                return true;

            case R.id.SWITCH_ID:
                switchWeeks();
                return true;

            case R.id.SILENT_ID:
                selectHoursMode();
                return true;
            case R.id.NEW_ID:
                showDialog(NEW_ALERT_ID);
                return true;
            case R.id.EXPORT_ID:
                showDialog(EXPORT_ALERT_ID);
                return true;
            case R.id.IMPORT_ID:
                showDialog(IMPORT_ALERT_ID); // File import

                return true;

            case R.id.SPEAK_ID:
                readDay();
                return true;
            case R.id.COPY_ID:
                // The copy-day dialog is built anew each time instead of going through
                // onCreateDialog, so it starts with no day chosen.
                createDayAlertDialog().show();
                return true;

            case R.id.SHARE_ID:
                sendFile(this);
                return true;

            case R.id.RATE_ID:
                showMarketShare();
                return true;

        }
        return super.onMenuItemSelected(featureId, item);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
                                    ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        // Long-press menu on a lesson row; the row id comes back through the menu info in
        // onContextItemSelected.
        menu.setHeaderTitle(R.string.titlemenu);
        menu.add(0, DELETE_ID, 0, R.string.delete);
        menu.add(0, EDIT_ID, 0, R.string.edit);
        menu.add(0, CANCEL_ID, 0, R.string.cancel);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // info.id is the _id of the pressed row, as given by the list's cursor adapter.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item
                .getMenuInfo();
        switch (item.getItemId()) {

            case DELETE_ID:
                createDeleteDialog(info.id);

                return true;
            case EDIT_ID:

                Intent i = new Intent(this, TTEdit.class);
                SharedPreferences settings = getSharedPreferences(PREF_FILE, 0);
                // The A/B flag is read again from the preferences before it is handed to the
                // editor.
                checkBoxWeekAB = settings.getBoolean("checkBoxWeekAB", false);

                // The editor receives the row id, the day index, the weekday name, the A/B flag
                // and the week type being shown.
                i.putExtra("_id", info.id);
                i.putExtra("Week", WeekNr);

                // get current day
                SimpleDateFormat formater = new SimpleDateFormat("EEEE");
                // The weekday is formatted in the default locale; if that gives a single digit
                // instead of a name, the English name is sent instead.
                String cday = formater.format(calendar.getTime());

                if (cday.matches("\\d")) {
                    formater = new SimpleDateFormat("EEEE", Locale.ENGLISH);
                    cday = formater.format(calendar.getTime());
                }

                i.putExtra("WeekDay", cday);
                i.putExtra("WeekEnabled", checkBoxWeekAB);
                i.putExtra("WeekType", autoWeek);

                startActivityForResult(i, ACTIVITY_EDIT);

                fillData();
                return true;
            case CANCEL_ID:

                fillData();
                return true;

        }
        return super.onContextItemSelected(item);
    }

    /**
     * A tap opens the same editor as the Edit menu item, with the same extras, for the tapped row.
     */
    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);
        Intent i = new Intent(this, TTEdit.class);

        i.putExtra("_id", id);
        i.putExtra("Week", WeekNr);

        // get current day
        SimpleDateFormat formater = new SimpleDateFormat("EEEE");
        String cday = formater.format(calendar.getTime());

        if (cday.matches("\\d")) {
            formater = new SimpleDateFormat("EEEE", Locale.ENGLISH);
            cday = formater.format(calendar.getTime());
        }

        i.putExtra("WeekDay", cday);
        i.putExtra("WeekEnabled", checkBoxWeekAB);
        i.putExtra("WeekType", autoWeek);

        startActivityForResult(i, ACTIVITY_EDIT);

    }

    // Options dialog
    private AlertDialog.Builder obuilder;

    /**
     * showDialog builds this dialog once and keeps it for later, so the same widgets come back on
     * every opening; that is why Cancel puts them back to the stored values.
     */
    private Dialog createOptionsAlertDialog() {

        SharedPreferences settings = getSharedPreferences(PREF_FILE, 0);
        allowFlurry = settings.getBoolean("allowFlurry", true);
        quietMode = settings.getInt("quietMode", quietMode);

        weekendDays = settings.getBoolean("weekendDays", false);

        mainView = settings.getInt("mainView", TAB_VIEW);

        checkBoxWeekAB = settings.getBoolean("checkBoxWeekAB", false); // weeks
        radioWeekA = settings.getBoolean("radioWeekA", false);
        radioWeekB = settings.getBoolean("radioWeekB", false);

        // With neither week A nor week B stored, the reference week counts as week A.
        if (radioWeekA == false && radioWeekB == false)
            radioWeekA = true;

        obuilder = new AlertDialog.Builder(this);

        view = View.inflate(this, R.layout.options, null);

        wotext = (TextView) view.findViewById(R.id.weoptext);
        viewAnalytics = (TextView) view.findViewById(R.id.viewanalytics);

        rgbView1 = (RadioButton) view.findViewById(R.id.optionTab);
        rgbView2 = (RadioButton) view.findViewById(R.id.optionSimple);

        rgb1 = (RadioButton) view.findViewById(R.id.optiona);
        rgb2 = (RadioButton) view.findViewById(R.id.optionb);

        cB = (CheckBox) view.findViewById(R.id.CheckBox01);
        cB.setChecked(checkBoxWeekAB);

        cBFlurry = (CheckBox) view.findViewById(R.id.CheckBox02);

        cBWeekend = (CheckBox) view.findViewById(R.id.CheckBox03);

        rgbQuietNormal = (RadioButton) view.findViewById(R.id.optionNormal);
        rgbQuietVibrate = (RadioButton) view.findViewById(R.id.optionVibrate);
        rgbQuietSilent = (RadioButton) view.findViewById(R.id.optionSilent);

        cBFlurry.setChecked(allowFlurry);

        if (quietMode == AudioManager.RINGER_MODE_NORMAL)
            rgbQuietNormal.setChecked(true);
        else if (quietMode == AudioManager.RINGER_MODE_VIBRATE)
            rgbQuietVibrate.setChecked(true);
        else if (quietMode == AudioManager.RINGER_MODE_SILENT)
            rgbQuietSilent.setChecked(true);

        cBWeekend.setChecked(weekendDays);

        rgMonday = (RadioButton) view.findViewById(R.id.optionmonday);
        rgSunday = (RadioButton) view.findViewById(R.id.optionsunday);

        rgHFormatEU = (RadioButton) view.findViewById(R.id.option0_24);
        rgHFormatUS = (RadioButton) view.findViewById(R.id.optionAM_PM);

        // The analytics link opens the address held in a string resource in whatever app handles
        // ACTION_VIEW.
        viewAnalytics.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Uri uri = Uri.parse(getString(R.string.AptAnalytics));
                startActivity(new Intent(Intent.ACTION_VIEW, uri));

            }
        });

        if (mainView == TAB_VIEW)
            rgbView1.setChecked(true);

        if (mainView == SIMPLE_VIEW)
            rgbView2.setChecked(true);

        // With A/B weeks off, the week radios keep their stored values but are disabled and drawn
        // with a lower alpha.
        if (checkBoxWeekAB == true) {
            rgb1.setEnabled(true);
            rgb2.setEnabled(true);

            rgb1.setChecked(radioWeekA);
            rgb2.setChecked(radioWeekB);

            wotext.setTextColor(0xff555555);
            rgb1.setTextColor(0xff555555);
            rgb2.setTextColor(0xff555555);

        } else {
            rgb1.setChecked(radioWeekA);
            rgb2.setChecked(radioWeekB);

            rgb1.setEnabled(false);
            rgb2.setEnabled(false);

            wotext.setTextColor(0xaa555555);
            rgb1.setTextColor(0xaa555555);
            rgb2.setTextColor(0xaa555555);

        }
        if (wOfs == 0) {
            rgMonday.setChecked(true);
            rgSunday.setChecked(false);
        } else {
            rgMonday.setChecked(false);
            rgSunday.setChecked(true);
        }

        if (amPM) {
            rgHFormatEU.setChecked(false);
            rgHFormatUS.setChecked(true);
        } else {
            rgHFormatEU.setChecked(true);
            rgHFormatUS.setChecked(false);
        }

        // Toggling the A/B box enables or dims the week radios at once, without saving anything
        // until OK.
        cB.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {

                if (isChecked == false) {

                    rgb1.setEnabled(false);
                    rgb2.setEnabled(false);

                    wotext.setTextColor(0xaa555555);
                    rgb1.setTextColor(0xaa555555);
                    rgb2.setTextColor(0xaa555555);
                } else {
                    rgb1.setEnabled(true);
                    rgb2.setEnabled(true);

                    wotext.setTextColor(0xff555555);
                    rgb1.setTextColor(0xff555555);
                    rgb2.setTextColor(0xff555555);
                }
            }
        });

        // These two listeners change the fields as soon as the boxes are toggled; Cancel reads the
        // stored values back.
        cBFlurry.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                allowFlurry = isChecked;

            }
        });

        cBWeekend.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                weekendDays = isChecked;

            }
        });

        obuilder.setTitle(R.string.options);
        obuilder.setView(view);

        // OK copies every control into the fields, commits them, starts or stops the quiet-mode
        // service, then rebuilds the layout and the list.
        obuilder.setPositiveButton(R.string.ok,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();

                        checkBoxWeekAB = cB.isChecked();
                        radioWeekA = rgb1.isChecked();
                        radioWeekB = rgb2.isChecked();

                        if (rgbView1.isChecked())
                            mainView = TAB_VIEW;

                        if (rgbView2.isChecked())
                            mainView = SIMPLE_VIEW;

                        if (rgMonday.isChecked())
                            wOfs = 0; // 0 Monday
                        else
                            wOfs = 1; // 1 Sunday

                        if (rgHFormatUS.isChecked())
                            amPM = true;
                        else
                            amPM = false;

                        radioQuietNormal = rgbQuietNormal.isChecked();
                        radioQuietVibrate = rgbQuietVibrate.isChecked();
                        radioQuietSilent = rgbQuietSilent.isChecked();

                        if (radioQuietNormal)
                            quietMode = AudioManager.RINGER_MODE_NORMAL;
                        else if (radioQuietVibrate)
                            quietMode = AudioManager.RINGER_MODE_VIBRATE;
                        else if (radioQuietSilent)
                            quietMode = AudioManager.RINGER_MODE_SILENT;

                        SharedPreferences settings = getSharedPreferences(
                                PREF_FILE, 0);
                        SharedPreferences.Editor edit = settings.edit();
                        edit.putBoolean("checkBoxWeekAB", checkBoxWeekAB);

                        edit.putBoolean("radioWeekA", radioWeekA);
                        edit.putBoolean("radioWeekB", radioWeekB);

                        edit.putBoolean("weekendDays", weekendDays);
                        edit.putBoolean("hourFormat", amPM);
                        edit.putInt("firstDay", wOfs);

                        edit.putInt("mainView", mainView);
                        edit.putBoolean("allowFlurry", allowFlurry);
                        edit.putInt("quietMode", quietMode);

                        if (quietMode != AudioManager.RINGER_MODE_NORMAL)
                            startBackService();
                        else
                            stopBackService();

                        // Making today the reference week means weeksBetween is 0 afterwards, so
                        // the current week takes the type picked on the radios: week A when
                        // radioWeekA is set.
                        if (checkBoxWeekAB == true) {
                            currentWeekSaved = new GregorianCalendar(zone)
                                    .getTimeInMillis();
                            edit.putLong("currentWeekSaved", currentWeekSaved); // Save
                            // current
                            // week
                        }
                        edit.commit();

                        // setContentView replaces every view, so the view init method binds the
                        // new buttons, and listInit runs after fillData to hook up the new list.
                        if (mainView == TAB_VIEW) {
                            setContentView(R.layout.tab_view);
                            tabViewInit();
                        } else {
                            setContentView(R.layout.simple_view);
                            simpleViewInit();
                        }

                        // Recomputed after the layout change because the A/B choice may have
                        // changed.
                        setAutoWeek();

                        fillData();

                        listInit();
                    }
                });

        // Cancel reads the stored settings back into the fields and the reused controls; the week
        // radios take the field values, and the first day and hour format come from fields that
        // only OK changes.
        obuilder.setNegativeButton(R.string.cancel,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();

                        SharedPreferences settings = getSharedPreferences(
                                PREF_FILE, 0);

                        allowFlurry = settings.getBoolean("allowFlurry", true);
                        quietMode = settings.getInt("quietMode",
                                AudioManager.RINGER_MODE_NORMAL);

                        weekendDays = settings.getBoolean("weekendDays", false);

                        mainView = settings.getInt("mainView", TAB_VIEW);
                        checkBoxWeekAB = settings.getBoolean("checkBoxWeekAB",
                                false);

                        cBWeekend.setChecked(weekendDays);
                        cB.setChecked(checkBoxWeekAB);
                        rgb1.setChecked(radioWeekA);
                        rgb2.setChecked(radioWeekB);
                        cBFlurry.setChecked(allowFlurry);

                        if (quietMode == AudioManager.RINGER_MODE_NORMAL)
                            rgbQuietNormal.setChecked(true);
                        else if (quietMode == AudioManager.RINGER_MODE_VIBRATE)
                            rgbQuietVibrate.setChecked(true);
                        else if (quietMode == AudioManager.RINGER_MODE_SILENT)
                            rgbQuietSilent.setChecked(true);

                        boolean bOfsM = false, bOfsS = false;

                        if (wOfs == 0) {
                            bOfsM = true;
                            bOfsS = false;
                        } else {
                            bOfsM = false;
                            bOfsS = true;
                        }
                        rgMonday.setChecked(bOfsM);
                        rgSunday.setChecked(bOfsS);

                        if (mainView == TAB_VIEW)
                            rgbView1.setChecked(true);

                        if (mainView == SIMPLE_VIEW)
                            rgbView2.setChecked(true);

                        if (amPM)
                            rgHFormatUS.setChecked(true);
                        else
                            rgHFormatEU.setChecked(true);

                    }

                });

        return obuilder.create();
    }

    /**
     * Errors from starting or stopping the service are ignored.
     */
    public void stopBackService() {
        try {
            stopService(new Intent(this, BackeService.class));
        } catch (Exception e) {

        }
    }

    public void startBackService() {
        try {
            startService(new Intent(this, BackeService.class));
        } catch (Exception e) {
        }
    }

    // Save file dialog (export)

    private AlertDialog.Builder exbuilder;

    /**
     * Builds the save dialog once through onCreateDialog; the typed text with .aptx appended is
     * used as a path, so "sdcard/aptime/week" becomes "sdcard/aptime/week.aptx".
     */
    private Dialog createExportAlertDialog() {

        exbuilder = new AlertDialog.Builder(this);
        exbuilder.setTitle(R.string.save);

        viewex = View.inflate(this, R.layout.export_box, null);

        exbuilder.setView(viewex);
        fileEdit = (EditText) viewex.findViewById(R.id.file_edit_text);

        exbuilder.setPositiveButton(R.string.ok,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {

                        String filestr = fileEdit.getText().toString() + ".aptx";
                        File f = new File(filestr);

                        // An existing file is not written here: the overwrite dialog asks first
                        // and then writes the same path.
                        if (f.exists()) {

                            showDialog(OVERWRITE_ALERT_ID);
                        } else {

                            exportDB(fileEdit.getText().toString() + ".aptx");

                            createToast(getString(R.string.toastsaved));
                        }

                        dialog.dismiss();

                    }
                });

        exbuilder.setNegativeButton(R.string.cancel,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();

                    }

                });

        return exbuilder.create();
    }

    // Open file dialog (import)

    private AlertDialog.Builder imbuilder;

    /**
     * Builds the open dialog once through onCreateDialog, with a file browser that starts in the
     * relative sdcard/aptime directory, created if missing.
     */
    private Dialog createImportAlertDialog() {

        imbuilder = new AlertDialog.Builder(this);
        imbuilder.setTitle(R.string.open_item);

        viewim = View.inflate(this, R.layout.import_box, null);

        imbuilder.setView(viewim);
        fileEditim = (EditText) viewim.findViewById(R.id.file_edit_textbr);
        listAlert = (ListView) viewim.findViewById(R.id.ListView01);

        currentDirectory = new File("sdcard/aptime");
        currentDirectory.mkdirs();

        browseTo(currentDirectory);

        listAlert.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> av, View v, int index, long arg) {
                // Tapping an .aptx entry puts its name in the field; ".." goes up a level, and any
                // other entry is tried as a directory, which browseTo ignores when it is a file.
                selectedFileString = directoryEntries.get(index);
                if (selectedFileString.contains(".aptx"))
                    fileEditim.setText(selectedFileString);

                if (selectedFileString.equals("..")) {
                    upOneLevel();
                } else {
                    // Handle file actions

                    File clickedFile = new File(currentDirectory.getAbsolutePath()
                            + "/" + selectedFileString);
                    if (clickedFile != null)
                        browseTo(clickedFile);

                }

            }
        });

        // OK does not import directly; the overwrite-import dialog asks first and then reads the
        // chosen file.
        imbuilder.setPositiveButton(R.string.ok,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {


                        showDialog(OVERWRITE_IMPORT_ID);
                        dialog.dismiss();
                    }
                });

        imbuilder.setNegativeButton(R.string.cancel,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();

                    }
                });

        return imbuilder.create();
    }

    // Delete time note dialog

    private Dialog createDeleteDialog(final long id) {

        // The delete dialog is shown at once and not through onCreateDialog; on OK the row with
        // the given _id is deleted and the list is refilled.
        return new AlertDialog.Builder(this)
                .setTitle(getString(R.string.delete))
                .setMessage(getString(R.string.delete_subject))
                .setPositiveButton(R.string.ok,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {

                                mDbHelper.deleteNote(id);
                                fillData();

                                createToast(getString(R.string.toastdelete));

                                dialog.dismiss();

                            }
                        })
                .setNegativeButton(R.string.cancel,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {

                                dialog.dismiss();
                            }
                        }).show();
    }

    // New time schedule dialog
    public Dialog newTimetableDialog() {

        // OK drops the notes table and creates it empty with the same columns that exportDB reads;
        // errors are ignored, and the list is refilled only when both statements succeed.
        return new AlertDialog.Builder(this)
                .setTitle(R.string.new_timetable)
                .setMessage(R.string.new_message)
                .setPositiveButton(R.string.ok,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                try {
                                    mDbHelper.executeSqlCommand("DROP TABLE IF EXISTS notes");
                                    mDbHelper
                                            .executeSqlCommand("CREATE TABLE notes(_id integer primary key autoincrement, "
                                                    + "title text not null, "
                                                    + "body text not null, "
                                                    + "StartH text not null, "
                                                    + "StopH text not null, "
                                                    + "Class text not null, "
                                                    + "Location text not null,"
                                                    + "Teacher text not null, "
                                                    + "Week text not null, "
                                                    + "WeekType text not null, "
                                                    + "BkColor int not null, "
                                                    + "TxColor int not null);");

                                    fillData();

                                } catch (Exception e) {

                                }
                            }
                        })
                .setNegativeButton(R.string.cancel,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {

                                dialog.dismiss();
                            }
                        }).create();
    }

    // Continue Save file

    private Dialog createOverwriteAlertDialog() {

        // Confirms overwriting an existing export file, then writes it with the name still held in
        // the save field.
        return new AlertDialog.Builder(this)
                .setMessage(R.string.ask_overwrite)
                .setPositiveButton(R.string.ok,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {

                                exportDB(fileEdit.getText().toString() + ".aptx");
                                dialog.dismiss();
                            }
                        })
                .setNegativeButton(R.string.cancel,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {

                                dialog.dismiss();
                            }
                        }).create();

    }

    // Overwrite import

    private Dialog createOverwriteImportDialog() {

        // The path is the browser's current directory plus the name in the import field.
        return new AlertDialog.Builder(this)
                .setMessage(R.string.ask_overwrite_timetable)
                .setPositiveButton(R.string.ok,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                importDB(currentDirectory.getAbsolutePath()
                                        + "/" + fileEditim.getText().toString());
                                dialog.dismiss();
                            }
                        })
                .setNegativeButton(R.string.cancel,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {

                                dialog.dismiss();
                            }
                        }).create();

    }

    /**
     * Writes a version object (V 1), a description object and one SerDataObj per note, in cursor
     * order, to the given path; errors are passed to printStack, and the stream is flushed and
     * closed in finally.
     */
    public void exportDB(String filestr) {

        ObjectOutputStream outputStream = null;
        Cursor c = null;

        File sddir;
        // Parent directories are created only when a '/' appears after position 0: "a/b.aptx"
        // creates "a", while "b.aptx" and "/b.aptx" create nothing.
        int lindex = filestr.lastIndexOf("/");
        if (lindex > 0) {
            sddir = new File(filestr.substring(0, lindex));
            sddir.mkdirs();
        }

        try {

            OutputStream file = new FileOutputStream(filestr);
            OutputStream buffer = new BufferedOutputStream(file);
            outputStream = new ObjectOutputStream(buffer);

            // importDB accepts a file only when this first object's version is 1, so the writing
            // order here is the file format.
            SerVersionObj serVersion = new SerVersionObj();
            serVersion.setV(1);
            outputStream.writeObject(serVersion);

            SerDescriptionObj serDescription = new SerDescriptionObj();

            outputStream.writeObject(serDescription);

            c = mDbHelper.fetchAllNotes();

            int n = c.getCount();

            for (int i = 0; i < n; i++) {
                c.moveToPosition(i);
                SerDataObj serData = new SerDataObj();

                serData.setBkColor(c.getInt(c
                        .getColumnIndexOrThrow("BkColor")));
                serData.setTxColor(c.getInt(c
                        .getColumnIndexOrThrow("TxColor")));
                serData.setBody(c.getString(c
                        .getColumnIndexOrThrow("body")));
                serData.setClass(c.getString(c
                        .getColumnIndexOrThrow("Class")));
                // The row _id is written too, but importDB adds every row through createNote,
                // which is not given the id.
                serData.setId(c.getLong(c
                        .getColumnIndexOrThrow("_id")));
                serData.setLocation(c.getString(c
                        .getColumnIndexOrThrow("Location")));
                serData.setStartH(c.getString(c
                        .getColumnIndexOrThrow("StartH")));
                serData.setStopH(c.getString(c
                        .getColumnIndexOrThrow("StopH")));
                serData.setTeacher(c.getString(c
                        .getColumnIndexOrThrow("Teacher")));
                serData.setTitle(c.getString(c
                        .getColumnIndexOrThrow("title")));
                serData.setWeek(c.getString(c
                        .getColumnIndexOrThrow("Week")));
                serData.setWeekType(c.getString(c
                        .getColumnIndexOrThrow("WeekType")));

                outputStream.writeObject(serData);

            }

            if (c != null) {
                c.close();
            }

        } catch (FileNotFoundException ex1) {

            printStack(ex1);

        } catch (IOException ex1) {

            printStack(ex1);
        } finally {
            if (c != null)
                c.close();
            if (outputStream != null) {
                try {
                    outputStream.flush();
                    outputStream.close();
                } catch (IOException ex2) {
                    ex2.printStackTrace();
                }
            }
        }

    }

    /**
     * Reads the format written by exportDB; for version 1 it replaces the notes table with the
     * description's create statement and inserts each data object, and on any other version it
     * changes nothing.
     */
    public void importDB(String filestr) {

        ObjectInputStream inputStream = null;
        InputStream file = null;

        try {

            file = new FileInputStream(filestr);
            InputStream buffer = new BufferedInputStream(file);
            // Reads the timetable's own objects alone: a file can make no object of another class
            inputStream = new ObjectInputStream(buffer) {
                @Override
                protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
                    if (!desc.getName().matches("info\\.selvodor\\.aplustimetable\\.Ser(Version|Description|Data)Obj"))
                        throw new InvalidClassException(desc.getName(), "not a timetable object");
                    return super.resolveClass(desc);
                }
            };

            SerVersionObj serVersion = (SerVersionObj) inputStream.readObject();

            if (serVersion.getV() == 1) {
                SerDescriptionObj serDescription = (SerDescriptionObj) inputStream
                        .readObject();

                // The table is dropped before any data object is read, so rows read before a
                // failure stay and the others are missing.
                mDbHelper.executeSqlCommand("DROP TABLE IF EXISTS notes");
                mDbHelper.executeSqlCommand(serDescription.getCreateTable());

                Object obj1;

                try {
                    // The loop normally ends when EOFException reports the end of the file;
                    // objects that are not SerDataObj are skipped.
                    while ((obj1 = inputStream.readObject()) != null) {
                        if (obj1 instanceof SerDataObj) {

                            SerDataObj serData = (SerDataObj) obj1;

                            mDbHelper.createNote(serData.get_Class(), serData.getLocation(), serData.getTeacher(),
                                    serData.getWeek(), serData.getStartH(), serData.getStopH(), serData.getWeekType(),
                                    serData.getTitle(), serData.getBody(), serData.getBkColor(), serData.getTxColor());

                        }
                    }
                } catch (EOFException e1) {
                    // End of file reached
                }

            }

        } catch (FileNotFoundException ex1) {

            printStack(ex1);

        } catch (IOException ex1) {

            printStack(ex1);

        } catch (ClassNotFoundException ex1) {

            printStack(ex1);

        } finally {
            // Closing the object stream also closes the buffer and file under it.
            if (inputStream != null) {
                try {

                    inputStream.close();
                } catch (IOException e1) {
                    printStack(e1);
                }
            } else if (file != null) { // not a timetable file: the stream was opened alone
                try {
                    file.close();
                } catch (IOException e1) {
                    printStack(e1);
                }
            }
        }

        // Runs even after a failure, so the list shows whatever the table now holds.
        fillData();

    }

    /**
     * Turns an exception into stack-trace text and sends it as an analytics event only when
     * statistics are allowed.
     */
    private void printStack(Exception e1) {
        OutputStream lOS = new ByteArrayOutputStream();
        PrintStream lPS = new PrintStream(lOS, true);
        e1.printStackTrace(lPS);
        lPS.flush();
        Map<String, String> lArgs = new HashMap<String, String>();
        lArgs.put("stackTrace", lOS.toString());
        if (allowFlurry) {
            FlurryAgent.onEvent("FLURRY_EVENT_UNCAUGHT_EXCEPTION", lArgs);
        }
    }

    private ListView listAlert;

    /**
     * Lists readable, non-hidden entries of the current directory: directories keep the leading
     * slash of the path remainder ("/docs"), files drop it, and only names containing ".aptx" are
     * kept.
     */
    private void fileFill(File[] files) {
        directoryEntries.clear();

        // Add the ".." entry if we are not in the ROOT directory
        if (currentDirectory.getParent() != null)
            directoryEntries.add("..");

        int currentPathStringLenght = currentDirectory.getAbsolutePath()
                .length();

        filesEntries.clear();

        for (File file : files) {
            if (file.canRead()) {
                if (!file.isHidden()) {
                    if (file.isDirectory()) {
                        directoryEntries.add(file.getAbsolutePath().substring(
                                currentPathStringLenght));
                    } else {
                        String aptxFile = file.getAbsolutePath().substring(
                                currentPathStringLenght + 1);
                        if (aptxFile.contains(".aptx"))
                            filesEntries.add(aptxFile);
                    }
                }
            }
        }

        // Directories come before files, after "..", which matches the order of positions the tap
        // handler looks up.
        directoryEntries.addAll(filesEntries);

        ArrayAdapter<String> directoryList = new ArrayAdapter<String>(this,
                R.layout.file_row, directoryEntries);
        listAlert.setAdapter(directoryList);

    }

    private void browseTo(final File aDirectory) {
        // Anything but a directory is ignored, so currentDirectory always names a directory the
        // list was built from.
        if (aDirectory.isDirectory()) {
            currentDirectory = aDirectory;
            fileFill(aDirectory.listFiles());
        }

    }

    private void upOneLevel() {
        // At the root there is no parent, and nothing happens.
        if (currentDirectory.getParent() != null)
            browseTo(currentDirectory.getParentFile());

    }

    @Override
    protected Dialog onCreateDialog(int id) {

        Dialog dialog;

        // showDialog calls this once per id and keeps the result, so each of these dialogs is
        // built only once; unknown ids give null.
        switch (id) {

            case NEW_ALERT_ID:
                dialog = newTimetableDialog();
                break;
            case OVERWRITE_ALERT_ID:
                dialog = createOverwriteAlertDialog();
                break;
            case OVERWRITE_IMPORT_ID:
                dialog = createOverwriteImportDialog();
                break;
            case IMPORT_ALERT_ID:
                dialog = createImportAlertDialog();

                break;
            case EXPORT_ALERT_ID:
                dialog = createExportAlertDialog();
                break;
            case OPTIONS_ALERT_ID:
                dialog = createOptionsAlertDialog();
                break;
            case ABOUT_DIALOG_ID:
                dialog = createAboutDialog();
                break;
            default:
                dialog = null;
        }
        return dialog;

    }

    /**
     * Order matters: the tab buttons must be bound and their handlers set before afterTabClick
     * clicks one, and bottomButtons needs the new layout's buttons.
     */
    public void tabViewInit() {
        // Setting the layout. tab_view.xml
        setContentView(R.layout.tab_view);

        adinit();

        beforeTabClick();

        // TabButtons
        tabTop();

        afterTabClick();

        bottomButtons();

        // End Tab View Part

    }

    /**
     * simpleTop fills the list once; bottomButtons binds the buttons of the new layout.
     */
    public void simpleViewInit() {
        // Setting the layout. simple_view.xml
        setContentView(R.layout.simple_view);

        simpleTop();

        bottomButtons();

    }

    /**
     * Swaps which parity counts as week A, which swaps the current week type: with 3 weeks since
     * the reference and radioWeekA the week is B, and after the swap it is A; only the fields
     * change, not the stored radio values.
     */
    private void switchWeeks() {

        if (checkBoxWeekAB == true) {
            if (radioWeekA == true) {
                radioWeekA = false;
                radioWeekB = true;
                fillData();
            } else if (radioWeekB == true) {
                radioWeekA = true;
                radioWeekB = false;
                fillData();
            }
        }

        // Makes the setAutoWeek call below show a toast with the new week type.
        switchingWeeks = true;

        setAutoWeek();

    }

    // Compute current week type and display a toast when switching weeks

    private void setAutoWeek() {

        // The week type depends on the shown date, not on today, so moving to another week may
        // change it.
        GregorianCalendar gcw = new GregorianCalendar(zone);
        gcw.setTimeInMillis(currentWeekSaved);

        weeksBetween = weeksBetween(gcw.getTime(), calendar.getTime());

        // With A/B weeks on, an even count gives the reference week's type and an odd count the
        // other; for example radioWeekA with 2 weeks since the reference gives 1 (week A). With
        // A/B weeks off the type is 0.
        if (checkBoxWeekAB == true) {

            if (radioWeekA == true) {
                if ((weeksBetween % 2) == 0) {
                    autoWeek = 1;
                } else {
                    autoWeek = 2;
                }

            }

            if (radioWeekB == true) {
                if ((weeksBetween % 2) == 0) {
                    autoWeek = 2;
                } else {
                    autoWeek = 1;
                }

            }

        } else {
            autoWeek = 0;
        }

        // Display current week type
        if (switchingWeeks) {
            switchingWeeks = false;
            showToastWeek(autoWeek);
        }

    }

    // Display current week type
    private void showToastWeek(int week) {

        // 1 and 2 name the week type; 0 shows the message about enabling A/B weeks.
        if (week == 1) {

            Toast.makeText(this, R.string.weeka, Toast.LENGTH_SHORT).show();
        }
        if (week == 2) {

            Toast.makeText(this, R.string.weekb, Toast.LENGTH_SHORT).show();
        }
        if (week == 0) {

            Toast.makeText(this, R.string.EnableWeekC, Toast.LENGTH_SHORT)
                    .show();
        }
    }

    private void createToast() {

        Toast.makeText(this, R.string.PresstoAdd, Toast.LENGTH_LONG).show();
    }

    private void createToast(String s) {

        Toast.makeText(this, s, Toast.LENGTH_LONG).show();
    }

    private Dialog createAboutDialog() {
        // The dialog's OK closes it and opens the store page; a null version name is shown as
        // empty text.
        dialogAbout = new Dialog(this, R.style.aboutTheme);
        dialogAbout.setContentView(R.layout.dialog_about);

        Button btnOk = (Button) dialogAbout.findViewById(R.id.buttonAboutOK);
        TextView tdab = (TextView) dialogAbout
                .findViewById(R.id.textDialogTitle);

        String version = ErrorReporter.VersionName;

        if (version == null)
            version = "";

        tdab.setText(getString(R.string.aboutTitle) + " " + version);

        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialogAbout.dismiss();
                showMarketShare();
            }
        });

        return dialogAbout;
    }

    private Dialog createDayAlertDialog() {

        // The builder field is shared with the import dialog, whose dialog has already been built
        // by then.
        imbuilder = new AlertDialog.Builder(this);

        // The copy goes to week A unless the spinner picks its second entry; the spinner is shown
        // only while A/B weeks are active.
        destWeekType = 1;

        view = View.inflate(this, R.layout.dialog_copy, null);
        Spinner weekSpinner = (Spinner) view.findViewById(R.id.spinner1);

        if (autoWeek != 0)
            weekSpinner.setVisibility(View.VISIBLE);

        weekSpinner
                .setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                    @Override
                    public void onItemSelected(AdapterView<?> parent,
                                               View view, int pos, long id) {
                        if (pos == 1)
                            destWeekType = 2;
                        else
                            destWeekType = 1;
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {
                    }
                });

        final RadioGroup rG = (RadioGroup) view.findViewById(R.id.group1);
        rG.clearCheck();
        rText = ""; // a new dialog starts with no day chosen: OK copies nothing until one is picked

        RadioButton radioSaturday = (RadioButton) view.findViewById(R.id.option6);
        RadioButton radioSunday = (RadioButton) view.findViewById(R.id.option7);

        if (weekendDays == true) {
            radioSaturday.setVisibility(View.VISIBLE);
            radioSunday.setVisibility(View.VISIBLE);
        } else {
            radioSaturday.setVisibility(View.GONE);
            radioSunday.setVisibility(View.GONE);
        }

        rG.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {

                // The button is looked up in the dialog layout by its checked id; when none is
                // found, for example with -1 after a cleared check, rText stays empty.
                RadioButton rB = (RadioButton) view.findViewById(checkedId);
                rText = "";
                if (rB != null)
                    rText = "" + rB.getText();

            }
        });

        imbuilder.setTitle(R.string.copyday);
        imbuilder.setView(view);

        imbuilder.setPositiveButton(R.string.ok,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {

                        // With no day picked nothing is copied; otherwise the notes of the shown
                        // day and week type are copied to the chosen day and week type.
                        if (rText.equals("") == false) {

                            int destWeekNr = getWeekNrFromRadio(rText);
                            mDbHelper.copyDayNotes(WeekNr, autoWeek,
                                    destWeekNr, destWeekType);
                        }
                        dialog.dismiss();
                        createToast(getString(R.string.toastsaved));
                    }

                });

        imbuilder.setNegativeButton(R.string.cancel,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();

                    }

                });

        return imbuilder.create();
    }

    private String rText = "";

    /**
     * Maps a radio label to a day index by comparing it with the localized full day names, so the
     * labels must use those same strings; an unknown label gives the shown day.
     */
    private int getWeekNrFromRadio(String text) {
        int day = WeekNr;

        if (text.equals(getString(R.string.monday)))
            day = 0;
        else if (text.equals(getString(R.string.tuesday)))
            day = 1;
        else if (text.equals(getString(R.string.wednesday)))
            day = 2;
        else if (text.equals(getString(R.string.thursday)))
            day = 3;
        else if (text.equals(getString(R.string.friday)))
            day = 4;
        else if (text.equals(getString(R.string.saturday)))
            day = 5;
        else if (text.equals(getString(R.string.sunday)))
            day = 6;

        return day;
    }

    /**
     * Builds one spoken sentence per note of the day and week type: "-- : --" marks an unset time,
     * so a lesson with both times reads as from-text, start, to-text, stop, then the subject, then
     * the with-text and teacher when there is one, ending with a period.
     */
    public synchronized String[] dbToStrings(int week, int autoWeek) {

        Cursor c = mDbHelper.fetchAllNotes(week, autoWeek);
        int count = c.getCount();

        String[] strArray = new String[count];

        String from_string = getString(R.string.fromb) + " ";
        String to_string = " " + getString(R.string.tob) + " ";
        String with_string = " " + getString(R.string.witht) + " ";
        String speakClass;
        String speakTeacher;
        String speakFrom, speakTo;

        if (count == 0) {
            c.close();

            // An empty day yields the add hint as its only sentence, so readDay speaks it and
            // still sends the END tag.
            strArray = new String[] {getString(R.string.PresstoAdd)};

        } else {

            for (int i = 0; i < count; i++) {

                c.moveToPosition(i);

                speakFrom = c.getString(c.getColumnIndexOrThrow("StartH"));
                speakTo = c.getString(c.getColumnIndexOrThrow("StopH"));
                speakClass = c.getString(c.getColumnIndexOrThrow("Class"));
                speakTeacher = c.getString(c.getColumnIndexOrThrow("Teacher"));

                strArray[i] = "";

                if (speakFrom.equals("-- : --") == false) {
                    strArray[i] = from_string + speakFrom;

                    if (speakTo.equals("-- : --") == false)
                        strArray[i] += to_string + speakTo;

                    strArray[i] += " "; // the subject follows the times
                }

                strArray[i] += speakClass;

                if (speakTeacher.equals("") == false)
                    strArray[i] += with_string + speakTeacher;

                strArray[i] += ".";

            }

            c.close();

        }
        return strArray;
    }

    /**
     * Returns the first row whose lesson contains the current time, compared as text between the
     * hour and minute and the characters at 0-2 and 3-5 of the stored times; only rows with two
     * set times of length 5 are checked.
     */
    public int getTimePos(int week, int autoWeek) {

        // Any day other than today has no running lesson.
        if (totalOffset != 0)
            return -1; // Not current day.

        Cursor c;
        int pos = -1;
        String startTime;
        String endTime;

        c = mDbHelper.fetchAllNotes(week, autoWeek);
        int count = c.getCount();

        GregorianCalendar cdr = new GregorianCalendar(zone);

        String hour = TTEdit.pad(cdr.get(GregorianCalendar.HOUR_OF_DAY));
        String minute = TTEdit.pad(cdr.get(GregorianCalendar.MINUTE));

        if (count == 0) {
            c.close();

        } else {

            for (int i = 0; i < count; i++) {
                pos = -1;
                c.moveToPosition(i);

                startTime = c.getString(c
                        .getColumnIndexOrThrow("StartH"));
                endTime = c.getString(c
                        .getColumnIndexOrThrow("StopH"));

                // Pre-filter: the current hour must not come before the start hour, and must equal
                // the start hour or not pass the end hour.
                if (startTime.equals("-- : --") == false
                        && endTime.equals("-- : --") == false
                        && (startTime.length() == 5)
                        && (endTime.length() == 5) &&

                        (hour.compareTo(startTime.substring(0, 2)) >= 0)

                        && ((hour.compareTo(startTime.substring(0, 2)) <= 0) || (hour
                        .compareTo(endTime.substring(0, 2)) <= 0))) {

                    // The four tests cover: start and end in the current hour; current hour equal
                    // to the start hour, before the end hour; after the start hour, equal to the
                    // end hour; strictly between. For example at 10:15 a 09:30-11:00 lesson
                    // matches the last test, while 10:00-10:10 fails since "15" is past "10".
                    if ((hour.compareTo(startTime.substring(0, 2)) == 0)
                            && (hour.compareTo(endTime.substring(0, 2)) == 0)
                            && (minute.compareTo(startTime.substring(3, 5)) >= 0)
                            && (minute.compareTo(endTime.substring(3, 5)) <= 0)) {

                        pos = i;
                    }

                    if ((hour.compareTo(startTime.substring(0, 2)) == 0)
                            && (minute.compareTo(startTime.substring(3, 5)) >= 0)
                            && ((hour.compareTo(endTime.substring(0, 2)) < 0))) {

                        pos = i;
                    }

                    if ((hour.compareTo(startTime.substring(0, 2)) > 0)
                            && ((hour.compareTo(endTime.substring(0, 2)) == 0))
                            && (minute.compareTo(endTime.substring(3, 5)) <= 0)) {

                        pos = i;
                    }

                    if ((hour.compareTo(startTime.substring(0, 2)) > 0)
                            && ((hour.compareTo(endTime.substring(0, 2)) < 0))) {

                        pos = i;
                    }

                    if (pos >= 0) {
                        c.close();
                        return pos;
                    }

                }

            }
            c.close();

        }

        return -1;

    }

    /**
     * Applies any pending day step through setDay, recomputes the week type, and in the simple
     * view writes the title; it then sets the A/B label and the window title in both views.
     */
    public void setTitle() {
        setDay();
        setAutoWeek();

        if (mainView == SIMPLE_VIEW) {
            // The title is green only while today is shown.
            if (totalOffset == 0)
                tWeek.setTextColor(0xff005500);
            else
                tWeek.setTextColor(0xff000000);

            dayOffset = 0;

            // get current day
            SimpleDateFormat formater = new SimpleDateFormat("EEEE");

            String cday = formater.format(calendar.getTime());

            // The same single-digit check as elsewhere picks English when the locale gives a
            // digit; the COMPLEX pattern renders like "Tue, 5 Mar '24", since '' is a literal
            // quote.
            if (cday.matches("\\d"))
                formater = new SimpleDateFormat(dayDisplayMethod == SIMPLE ? "EEEE"
                        : "E, d MMM ''yy", Locale.ENGLISH);

            else
                formater = new SimpleDateFormat(dayDisplayMethod == SIMPLE ? "EEEE"
                        : "E, d MMM ''yy");

            cday = formater.format(calendar.getTime());

            // The week-type suffix is added only to the weekday-name form of the title.
            if (autoWeek == 1 && dayDisplayMethod == SIMPLE)
                cday += getString(R.string.wa);
            if (autoWeek == 2 && dayDisplayMethod == SIMPLE)
                cday += getString(R.string.wb);

            tWeek.setText(cday);

        }

        String strCycleWeek = "";

        // The small label shows the short A or B text, and the window title carries the long one
        // in brackets.
        TextView txtWeekAB = (TextView) findViewById(R.id.txtWeekAB);

        if (autoWeek == 1) {

            strCycleWeek = "(" + getString(R.string.weeka) + ")";
            txtWeekAB.setText(getString(R.string.wasimple));

        } else if (autoWeek == 2) {

            strCycleWeek = "(" + getString(R.string.weekb) + ")";
            txtWeekAB.setText(getString(R.string.wbsimple));
        } else
            txtWeekAB.setText("");

        this.setTitle(getString(R.string.app_name) + " " + strCycleWeek);

    }

    /**
     * Adds dayOffset to the calendar, recomputes WeekNr and, when weekend days are hidden, jumps
     * over them, adding the jump to totalOffset so the distance from today stays right.
     */
    public void setDay() {

        calendar.add(GregorianCalendar.DATE, dayOffset);

        // Runs before the weekend jump; setTitle calls setAutoWeek again afterwards, which covers
        // a jump into the next week.
        setAutoWeek();

        dayOffset = 0;
        WeekNr = calendar.get(GregorianCalendar.DAY_OF_WEEK) - 2;

        if (WeekNr == -1)
            WeekNr = 6;

        // Skip the weekend when weekend days are hidden
        if ((weekendDays == false) && (WeekNr + wOfs) == 5)
            dayOffset = 2;

        if ((weekendDays == false) && (WeekNr + wOfs) == 6)
            dayOffset = 1;

        if (dayOffset > 0) {
            calendar.add(GregorianCalendar.DATE, dayOffset);
            totalOffset += dayOffset;
            dayOffset = 0;
            WeekNr = calendar.get(GregorianCalendar.DAY_OF_WEEK) - 2;
        }

        // Maps a Sunday (-1) after the jump to 6; no other value falls outside 0 to 6 here.
        if (WeekNr < 0)
            WeekNr = 6;
        else if (WeekNr > 6)
            WeekNr = 0;

    }

    @SuppressLint("NewApi")
    private void showMenu() {

        if (Build.VERSION.SDK_INT > 10) {
            if (actionVisibility == false) {
                getActionBar().show();
                actionVisibility = true;
            } else {
                getActionBar().hide();
                actionVisibility = false;
            }
        }

        getWindow().openPanel(Window.FEATURE_OPTIONS_PANEL, new KeyEvent(
                KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
    }

    private void createNote() {

        Intent i = new Intent(this, TTEdit.class);

        // The editor receives the same extras as for an edit, with the new row's day and week type
        // taken from the shown day.
        i.putExtra("_id", -1L); // Add new row
        i.putExtra("Week", WeekNr);

        // get current day
        SimpleDateFormat formater = new SimpleDateFormat("EEEE");
        String cday = formater.format(calendar.getTime());

        if (cday.matches("\\d")) {
            formater = new SimpleDateFormat("EEEE", Locale.ENGLISH);
            cday = formater.format(calendar.getTime());
        }

        i.putExtra("WeekDay", cday);
        i.putExtra("WeekEnabled", checkBoxWeekAB);
        i.putExtra("WeekType", autoWeek);

        // Activity returns an result if called with startActivityForResult
        startActivityForResult(i, ACTIVITY_CREATE);
    }

    private void showOverview() {

        // Opens the overview with a slide animation and finishes this screen, so onDestroy stops
        // the timer thread and closes the database.
        Intent i = new Intent(this, Overview.class);
        startActivity(i);
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
        finish();

    }

    /**
     * Applies pending navigation through setTitle first, then queries the notes of the shown day
     * and week type and shows them with the running lesson highlighted; any error is ignored and
     * the previous list stays.
     */
    private void fillData() {
        // Get all of the notes from the database and create the item list
        try {
            setTitle();

            timePos = getTimePos(WeekNr, autoWeek);

            Cursor c = mDbHelper.fetchAllNotes(WeekNr, autoWeek);
            // The activity manages the cursor, so it follows the activity's lifecycle instead of
            // being closed here.
            startManagingCursor(c);

            // Each column in from is shown in the view at the same position in to, for example
            // StartH in text01 and BkColor in textViewColor.
            String[] from = new String[]{"Class",
                    "Teacher", "Location",
                    "StartH", "StopH",
                    "BkColor"};

            int[] to = new int[]{R.id.text1, R.id.text2p, R.id.text2,
                    R.id.text01, R.id.text02, R.id.textViewColor};

            // Now create an adapter and set it to display using our row

            ColorCursorAdapter notes = new ColorCursorAdapter(this,
                    R.layout.tt_rowtext, c, from, to, this);

            // The highlight is set only for today; on other days the adapter gets no running row.
            if (totalOffset == 0)
                notes.setColorPosition(timePos);

            setListAdapter(notes);

        } catch (Exception e) {

        }

    }

    @Override
    public void onUtteranceCompleted(String uttId) {

        // Any finished utterance ends the reading state, so the next readDay starts speaking
        // again.
        readLoud = false;

        if (uttId.equals(END_SPEECH)) {

            // The redraw goes through the handler so it runs on the UI thread, and it refills the
            // list only when the running lesson has changed.
            handler.sendEmptyMessage(0); // Redraw timetable
        }

    }

    @Override
    public void onInit(int status) {

        try {

            // US English is used whenever the engine has it; the checks below switch language only
            // when the default locale equals UK, German, French or Chinese exactly and the engine
            // has that locale.
            if (mTts.isLanguageAvailable(Locale.US) == TextToSpeech.LANG_COUNTRY_AVAILABLE)
                mTts.setLanguage(Locale.US);

            if ((Locale.getDefault().equals(Locale.UK))
                    && (mTts.isLanguageAvailable(Locale.UK) == TextToSpeech.LANG_COUNTRY_AVAILABLE))
                mTts.setLanguage(Locale.UK);

            if ((Locale.getDefault().equals(Locale.GERMAN))
                    && (mTts.isLanguageAvailable(Locale.GERMAN) == TextToSpeech.LANG_COUNTRY_AVAILABLE))
                mTts.setLanguage(Locale.GERMAN);

            if ((Locale.getDefault().equals(Locale.FRENCH))
                    && (mTts.isLanguageAvailable(Locale.FRENCH) == TextToSpeech.LANG_COUNTRY_AVAILABLE))
                mTts.setLanguage(Locale.FRENCH);

            if ((Locale.getDefault().equals(Locale.CHINESE))
                    && (mTts.isLanguageAvailable(Locale.CHINESE) == TextToSpeech.LANG_COUNTRY_AVAILABLE))
                mTts.setLanguage(Locale.CHINESE);

            // Slightly slower and lower than normal (1.0).
            mTts.setSpeechRate(0.85f);
            mTts.setPitch(0.9f);

            // The completion listener is set only after the engine is ready, and any error here
            // leaves speech with its default settings.
            mTts.setOnUtteranceCompletedListener(this);

        } catch (Exception e) {

        }

    }

    /**
     * Cycles the stored quiet mode normal, vibrate, silent and back to normal, with a toast for
     * each, saves it, and starts or stops the background service to match.
     */
    public void selectHoursMode() {

        SharedPreferences settings = getSharedPreferences(PREF_FILE, 0);
        quietMode = settings.getInt("quietMode", quietMode);

        if (quietMode == AudioManager.RINGER_MODE_NORMAL) {
            quietMode = AudioManager.RINGER_MODE_VIBRATE;

            createToast(getString(R.string.toast_vibrate_mode));
        }

        else if (quietMode == AudioManager.RINGER_MODE_VIBRATE) {
            quietMode = AudioManager.RINGER_MODE_SILENT;

            createToast(getString(R.string.toast_silent_mode));
        }

        else if (quietMode == AudioManager.RINGER_MODE_SILENT) {
            quietMode = AudioManager.RINGER_MODE_NORMAL;
            createToast(getString(R.string.toast_default_mode));
        }

        SharedPreferences.Editor edit = settings.edit();

        edit.putInt("quietMode", quietMode);

        edit.commit();

        if (quietMode == AudioManager.RINGER_MODE_NORMAL)
            stopBackService();
        else
            startBackService();

        // With the action bar, the menu is prepared again (new icon and title) only when invalidated
        if (Build.VERSION.SDK_INT > 10)
            invalidateOptionsMenu();
    }

    public void sendFile(Context context) {

        // The table is written to a fixed share file and then read back from it, replacing the
        // table with its own export before the file is offered.
        exportDB("sdcard/aptime/_aptshare000.aptx");
        importDB("sdcard/aptime/_aptshare000.aptx");

        Intent sendIntent = new Intent(Intent.ACTION_SEND);

        sendIntent.putExtra(Intent.EXTRA_STREAM, Uri
                .parse("file:///sdcard/aptime/_aptshare000.aptx"));

        sendIntent.setType("*/*");

        context.startActivity(Intent.createChooser(sendIntent, "Title:"));

    }

    public void showMarketShare() {

        // Opens this app's page in the store through a market URI.
        Intent intentRate = new Intent(Intent.ACTION_VIEW,
                Uri.parse("market://details?id=info.selvodor.aplustimetable"));

        startActivity(intentRate);

    }

    public void setAddWaitTime(int addWaitTime) {

        SharedPreferences settings = getSharedPreferences(PREF_FILE, 0);
        GregorianCalendar gc1 = new GregorianCalendar(zone);
        // Stores today's day of year plus the offset, modulo 365; Java keeps the sign, so day 5
        // with -10 stores -5, and adinit then finds dif 5 - (-5) = 10.
        int currentDayofYear = (gc1.get(GregorianCalendar.DAY_OF_YEAR) + addWaitTime) % 365;

        SharedPreferences.Editor edit = settings.edit();
        edit.putInt("lastAdsDayOfYearClick", currentDayofYear);
        edit.commit();

    }

}
