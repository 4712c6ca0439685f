/*
 * Edits one timetable lesson: onCreate takes the row id, day and week type from saved state or
 * intent extras, and every onResume calls populateFields, which fills the form from the stored row
 * only the first time. Start and end times live as "HH:MM" strings in frT and toT, shared by the
 * time pickers, the display, auto-completion, instance state and the database. Leaving the
 * location or teacher field runs autoCompleteTL, which fills empty fields and colours from an
 * existing lesson with the same subject. Save runs saveToDB, which writes the row for the opened
 * week, the other week's row or both, then recolours every lesson with that subject.
 */
package info.selvodor.aplustimetable;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;

import info.selvodor.aplustimetable.colors.AmbilWarnaDialog;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

public class TTEdit extends Activity {
	private CheckBox cBAutoComplete;
	TextView colBack, colText, backTextColor;

	private static int ctid;
	private static final String PREF_FILE = "Mysettings";
	private TTDbAdapter mDbHelper;
	/**
	 * Null or -1 means there is no stored row to load; saveToSelected creates a row when this is
	 * not positive and keeps the new id, so a later save updates that row.
	 */
	private Long mRowId;
	/**
	 * Row id of the same lesson in the other A/B week, looked up by saveToOther; the copy dialog
	 * resets it to -1.
	 */
	private long id2;
	/**
	 * Day index 0 to 6 as mapped by getWeekNrFromRadio, stored in the database as a string;
	 * static, so it is shared by every instance of this screen.
	 */
	private static int WeekNr = 0;
	private static String dayWeek;
	private static final int NONE_SEL = 0;
	private static final int BACK_SEL = 1;
	private static final int TEXT_SEL = 2;
	static final int WEEK_NONE = 0;
	static final int WEEK_A = 1;
	static final int WEEK_B = 2;
	static final int WEEK_BOTH = 3;
	/**
	 * Cycled A, B, both, A by the week button; WEEK_NONE hides that button and is never entered by
	 * the cycle.
	 */
	private int currentWeek = WEEK_A;
	/**
	 * Week type as the screen was opened; saveToDB compares it with currentWeek to choose which
	 * rows to write.
	 */
	private int unchangedCurrentWeek = WEEK_A;
	private boolean weekEnabled = true;
	private EditText subjectText;
	private EditText locationText;
	private EditText teacherText;
	private TextView fromText;
	private TextView toText;
	private TextView dayText;
	private int mHour;
	private int mMinute;
	private int bkColor;
	private int txColor;
	private View view;
	private View viewc;
	private RadioGroup rG;
	private RadioButton radioSaturday, radioSunday;
	private String rText = "";
	private ImageButton abButton;
	private TextView abText;
	private static boolean autoComplete;
	static final int TIME_DIALOG_FROM_ID = 0;
	static final int TIME_DIALOG_TO_ID = 1;
	static final int DAY_DIALOG_ID = 2;
	static final int COLOR_DIALOG_ID = 3;
	static final int FROM_DISPLAY = 0;
	static final int TO_DISPLAY = 1;
	SeekBar seekR, seekG, seekB;
	private int myColr;
	private static int seekRedCol = 0;
	private static int seekBlueCol = 0;
	private static int seekGreenCol = 0;
	/**
	 * Raw 24-hour "HH:MM" strings, or this placeholder until a time is known; getHour and
	 * getMinute read 0 from the placeholder because it is not 5 characters long.
	 */
	String frT = "-- : --";
	String toT = "-- : --";
	/**
	 * Each flag marks that the matching mHour1 or mHour2 holds a real hour; saveToDB warns about
	 * the order of the hours only when both are set.
	 */
	private boolean timeSet1 = false;
	private boolean timeSet2 = false;
	/** Set once the form is first filled, or its state restored: later resumes keep unsaved edits. */
	private boolean populated = false;
	private int mHour1 = 12;
	private int mHour2 = 12;
	/**
	 * Read from the "hourFormat" preference; when false the pickers use the 24-hour view.
	 */
	private boolean amPM = false;
	private AlertDialog.Builder builder, cbuilder;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Mode 0 is the private mode, readable only by this app.
		SharedPreferences settings = getSharedPreferences(PREF_FILE, 0);
		autoComplete = settings.getBoolean("autoComplete", true);

		setContentView(R.layout.add_class);

		mDbHelper = new TTDbAdapter(this);
		mDbHelper.open();

		// Starting colours; autoCompleteTL picks random colours only while both fields still hold
		// exactly these values, so a loaded or chosen colour is never replaced by a random one.
		bkColor = -2;
		txColor = -16777215;
		id2 = -1;
		dayText = (TextView) findViewById(R.id.daytext);
		locationText = (EditText) findViewById(R.id.location);
		teacherText = (EditText) findViewById(R.id.teacher);
		fromText = (TextView) findViewById(R.id.fromtext);
		toText = (TextView) findViewById(R.id.totext);
		subjectText = (EditText) findViewById(R.id.subject);
		abText = (TextView) findViewById(R.id.abtext);
		backTextColor = (TextView) findViewById(R.id.back_text_color);
		final Button saveButton = (Button) findViewById(R.id.save);
		final Button deleteButton = (Button) findViewById(R.id.delete);
		Button copyButton = (Button) findViewById(R.id.copy);
		final ImageButton fromButton = (ImageButton) findViewById(R.id.fromb);
		final ImageButton toButton = (ImageButton) findViewById(R.id.tob);
		TextView txtbtnColor = (TextView) findViewById(R.id.back_text_color);
		abButton = (ImageButton) findViewById(R.id.abb);
		cBAutoComplete = (CheckBox) findViewById(R.id.CheckBoxAC);
		cBAutoComplete.setChecked(autoComplete);
		ctid = 1;

		// A saved state always sets mRowId, so the intent extras are read only on a fresh start; a
		// missing "_id" in either Bundle reads as 0.
		if (savedInstanceState != null) {
			mRowId = savedInstanceState.getLong("_id");
			WeekNr = savedInstanceState.getInt("Week");
			dayWeek = savedInstanceState.getString("WeekDay");
			weekEnabled = savedInstanceState.getBoolean("WeekEnabled");
			currentWeek = savedInstanceState.getInt("WeekType");
			id2 = savedInstanceState.getLong("id2");
		} else {
			mRowId = null;
		}

		if (mRowId == null) {
			Bundle extras = getIntent().getExtras();
			if (extras != null) {
				mRowId = extras.getLong("_id");
				WeekNr = extras.getInt("Week");
				dayWeek = extras.getString("WeekDay");
				weekEnabled = extras.getBoolean("WeekEnabled");
				currentWeek = extras.getInt("WeekType");
			} else {
				mRowId = null;
			}
		}
		// Taken after both sources are read, so it records the week type the lesson was opened
		// with, before any toggling.
		unchangedCurrentWeek = currentWeek;

		fromText.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showDialog(TIME_DIALOG_FROM_ID);
			}
		});
		fromButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showDialog(TIME_DIALOG_FROM_ID);
			}
		});

		toText.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showDialog(TIME_DIALOG_TO_ID);
			}
		});
		toButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showDialog(TIME_DIALOG_TO_ID);
			}
		});

		saveButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				saveToDB();
				Toast.makeText(getApplicationContext(), R.string.toastsave, Toast.LENGTH_SHORT).show();
			}
		});
		copyButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showDialog(DAY_DIALOG_ID);
			}
		});
		deleteButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				createDeleteDialog(mRowId);
			}
		});
		abButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				// WEEK_NONE falls to default and stays unchanged, matching its hidden button.
				switch (currentWeek) {
				case WEEK_A:
					currentWeek = WEEK_B;
					abText.setText(R.string.wb);
					break;
				case WEEK_B:
					currentWeek = WEEK_BOTH;
					abText.setText(R.string.wab);
					break;
				case WEEK_BOTH:
					currentWeek = WEEK_A;
					abText.setText(R.string.wa);
					break;
				default:
					break;
				}
			}
		});

		txtbtnColor.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showDialog(COLOR_DIALOG_ID);
			}
		});

		// Runs on both gaining and losing focus, since the focus flag is ignored.
		locationText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			public void onFocusChange(View v, boolean b) {
				autoCompleteTL();
			}
		});
		teacherText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			public void onFocusChange(View v, boolean b) {
				autoCompleteTL();
			}
		});
		cBAutoComplete.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton button, boolean isChecked) {
				// Kept only in the static field here; onStop writes it to the preferences.
				autoComplete = isChecked;
			}
		});
		// Read after the listeners are set; only the pickers created later in onCreateDialog use
		// it.
		amPM = settings.getBoolean("hourFormat", false);

	}

	/**
	 * Start-time picker callback; when the end time came from the database rather than its picker,
	 * its hour is read from toT so the save warning can compare. Example: start picked as 14:00
	 * with toT "09:30" gives mHour1 14 and mHour2 9, so a save then shows the warning.
	 */
	private TimePickerDialog.OnTimeSetListener mTimeSetListener1 = new TimePickerDialog.OnTimeSetListener() {
		public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
			mHour = hourOfDay;
			mMinute = minute;
			timeSet1 = true;
			mHour1 = hourOfDay;
			updateDisplay_2(FROM_DISPLAY);
			if (!timeSet2 && toT.length() == 5) {
				mHour2 = getHour(toT);
				timeSet2 = true;
			}
		}
	};

	/**
	 * End-time callback, the mirror of mTimeSetListener1: it fills mHour1 from frT when the start
	 * was never picked.
	 */
	private TimePickerDialog.OnTimeSetListener mTimeSetListener2 = new TimePickerDialog.OnTimeSetListener() {
		public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
			mHour = hourOfDay;
			mMinute = minute;
			timeSet2 = true;
			mHour2 = hourOfDay;
			updateDisplay_2(TO_DISPLAY);
			if (!timeSet1 && frT.length() == 5) {
				mHour1 = getHour(frT);
				timeSet1 = true;
			}
		}
	};

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case TIME_DIALOG_FROM_ID:
			mHour = getHour(frT);
			mMinute = getMinute(frT);
			// The last argument asks for the 24-hour view when the 12-hour format is off.
			dialog = new TimePickerDialog(TTEdit.this, mTimeSetListener1, mHour, mMinute, !amPM);
			break;
		case TIME_DIALOG_TO_ID:
			mHour = getHour(toT);
			mMinute = getMinute(toT);
			dialog = new TimePickerDialog(TTEdit.this, mTimeSetListener2, mHour, mMinute, !amPM);
			break;
		case DAY_DIALOG_ID:
			dialog = createDayAlertDialog();
			break;
		case COLOR_DIALOG_ID:
			dialog = createColorAlertDialog();
			break;
		}
		return dialog;
	}

	/**
	 * Builds the copy-to-day dialog: OK moves the form to the chosen day and sets mRowId and id2
	 * to -1, so the next save creates new rows and leaves the source lesson as it was.
	 */
	private Dialog createDayAlertDialog() {
		builder = new AlertDialog.Builder(this);
		view = View.inflate(this, R.layout.dialog_copy, null);
		rG = (RadioGroup) view.findViewById(R.id.group1);
		// No day is preselected; rText changes only through the listener below.
		rG.clearCheck();
		radioSaturday = (RadioButton) view.findViewById(R.id.option6);
		radioSunday = (RadioButton) view.findViewById(R.id.option7);
		// The Saturday and Sunday options appear only when TimeTable.weekendDays is set.
		if (TimeTable.weekendDays) {
			radioSaturday.setVisibility(View.VISIBLE);
			radioSunday.setVisibility(View.VISIBLE);
		} else {
			radioSaturday.setVisibility(View.GONE);
			radioSunday.setVisibility(View.GONE);
		}
		rG.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// When the group is cleared, no button matches the checked id, rB is null and
				// rText stays empty.
				RadioButton rB = (RadioButton) view.findViewById(checkedId);
				rText = "";
				if (rB != null) rText += rB.getText();
			}
		});
		builder.setTitle(R.string.copyday);
		builder.setView(view);
		builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.dismiss();
				// An empty rText means no day was picked, so OK changes nothing.
				if (!rText.equals("")) {
					dayText.setText(rText);
					mRowId = -1L;
					id2 = -1L;
					dayWeek = rText;
					// The day number comes from the chosen button's label; a label that matches no
					// day string keeps the current WeekNr.
					WeekNr = getWeekNrFromRadio(rText);
				}
			}
		});
		builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.dismiss();
			}
		});
		return builder.create();
	}

	private Dialog createWarningHourAlertDialog() {
		// Built and shown at once by show(), not through showDialog, so it is not cached like the
		// other dialogs.
		return new AlertDialog.Builder(this)
				.setTitle("Warning")
				.setMessage("The start or end hour might be wrong, please check again before you continue!")
				.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.dismiss();
					}
				}).show();
	}

	private Dialog createColorAlertDialog() {
		// The picker is opened with the current text and background colours and returns them in
		// the same order in onOk; cancel keeps the old values.
		AmbilWarnaDialog dialog = new AmbilWarnaDialog(this, txColor, bkColor, new AmbilWarnaDialog.OnAmbilWarnaListener() {
			public void onOk(AmbilWarnaDialog dialog, int color, int color2) {
				txColor = color;
				bkColor = color2;
				backTextColor.setTextColor(txColor);
				backTextColor.setBackgroundColor(bkColor);
			}

			public void onCancel(AmbilWarnaDialog dialog) {
			}
		});
		return dialog.getDialog();
	}

	/**
	 * Compares against the localized day strings, Monday to Sunday giving 0 to 6; for example the
	 * tuesday string gives 1, and any other text returns WeekNr unchanged.
	 */
	private int getWeekNrFromRadio(String text) {
		return text.equals(getString(R.string.monday)) ? 0 : text.equals(getString(R.string.tuesday)) ? 1
				: text.equals(getString(R.string.wednesday)) ? 2 : text.equals(getString(R.string.thursday)) ? 3
						: text.equals(getString(R.string.friday)) ? 4 : text.equals(getString(R.string.saturday)) ? 5 : text
								.equals(getString(R.string.sunday)) ? 6 : WeekNr;
	}

	/**
	 * Builds the raw string from mHour and mMinute, so it must run after a picker callback has set
	 * them; for example 9 and 5 give "09:05", which is stored in frT or toT and shown formatted
	 * per TimeTable.amPM.
	 */
	private void updateDisplay_2(int fromto) {
		String ft = pad(mHour) + ":" + pad(mMinute);
		TextView mTimeDisplay;
		if (fromto == FROM_DISPLAY) {
			mTimeDisplay = fromText;
			frT = ft;
		} else {
			mTimeDisplay = toText;
			toT = ft;
		}
		mTimeDisplay.setText(Utilities.formatTime(ft, TimeTable.amPM));
	}

	/**
	 * Parses the hour of a 5-character "HH:MM" string, so "14:30" gives 14; null, the placeholder
	 * or any other length gives 0, and non-digits in the first two places make Integer.valueOf
	 * throw NumberFormatException.
	 */
	public static int getHour(String s) {
		int rez = 0;
		if (s != null && s.length() == 5) rez = Integer.valueOf(s.substring(0, 2));
		return rez;
	}

	/**
	 * Reads characters 3 and 4, so "14:30" gives 30, with the same length rule as getHour.
	 */
	public static int getMinute(String s) {
		int rez = 0;
		if (s != null && s.length() == 5) rez = Integer.valueOf(s.substring(3, 5));
		return rez;
	}

	/**
	 * Two-digit form for the time strings: 7 gives "07", and 12 stays "12".
	 */
	public static String pad(int c) {
		return (c >= 10) ? String.valueOf(c) : "0" + String.valueOf(c);
	}

	/**
	 * Called from onResume. When a row id is set it shows the stored row, on the first resume only,
	 * so a lesson saved and then edited further keeps those edits too.
	 */
	private void populateFields() {
		// The week label and button visibility are refreshed on every resume, not only the first.
		if (currentWeek == WEEK_A) abText.setText(R.string.wa);
		if (currentWeek == WEEK_B) abText.setText(R.string.wb);
		if (currentWeek == WEEK_BOTH) abText.setText(R.string.wab);
		if (currentWeek == WEEK_NONE) {
			abButton.setVisibility(View.GONE);
			abText.setVisibility(View.GONE);
		} else {
			abButton.setVisibility(View.VISIBLE);
			abText.setVisibility(View.VISIBLE);
		}
		// -1 marks a copied lesson with nothing to load; the populated flag stops a reload from
		// overwriting unsaved edits after the first resume.
		if (mRowId != null && mRowId != -1 && !populated) {
			Cursor c = mDbHelper.fetchNote(mRowId);
			// The activity now owns the cursor's lifecycle, so it is not closed here.
			startManagingCursor(c);
			// A row id with no stored row closes the screen.
			if (c.getCount() < 1)
				finish();
			else {
				bkColor = Color.WHITE;
				txColor = Color.BLACK;
				// The day label comes from the intent or saved state, not from the row.
				dayText.setText(dayWeek);
				subjectText.setText(c.getString(c.getColumnIndexOrThrow("Class")));
				locationText.setText(c.getString(c.getColumnIndexOrThrow("Location")));
				teacherText.setText(c.getString(c.getColumnIndexOrThrow("Teacher")));
				frT = c.getString(c.getColumnIndexOrThrow("StartH"));
				toT = c.getString(c.getColumnIndexOrThrow("StopH"));
				fromText.setText(Utilities.formatTime(frT, TimeTable.amPM));
				toText.setText(Utilities.formatTime(toT, TimeTable.amPM));
				bkColor = c.getInt(c.getColumnIndexOrThrow("BkColor"));
				txColor = c.getInt(c.getColumnIndexOrThrow("TxColor"));
				backTextColor.setBackgroundColor(bkColor);
				backTextColor.setTextColor(txColor);
			}
		} else {
			dayText.setText(dayWeek);
		}
		// Set even when nothing was loaded, so no later resume ever loads the row.
		populated = true;
	}

	/**
	 * Runs on focus changes only when auto-completion is on; times are filled only while both
	 * displays show the placeholder, and the subject lookup runs only when location or teacher is
	 * empty.
	 */
	private void autoCompleteTL() {
		if (autoComplete) {
			String subject = subjectText.getText().toString();
			String location = locationText.getText().toString();
			String teacher = teacherText.getText().toString();
			Random r = new Random();
			// The stored start and stop hours for this day and week come back as one string joined
			// by "~"; index 0 is the start and index 1 the stop.
			String[] hoursS = mDbHelper.fetchStartStopHours(WeekNr + "", formatCurrentWeek(currentWeek)).split("~");
			// Compares the shown text with the placeholder, which only matches while neither time
			// has been set.
			if (fromText.getText().toString().equals("-- : --") && toText.getText().toString().equals("-- : --")) {
				frT = hoursS[0];
				toT = hoursS[1];
				fromText.setText(Utilities.formatTime(frT, TimeTable.amPM));
				toText.setText(Utilities.formatTime(toT, TimeTable.amPM));
			}
			if (subject != null && subject.length() > 0) {
				if (location.length() == 0 || teacher.length() == 0) {
					Cursor c = mDbHelper.fetchSubject(subject);
					startManagingCursor(c);
					if (c.getCount() < 1) {
						if (txColor == -16777215 && bkColor == -2) {
							// random background with its inverse as text color
							int rc = Math.abs(r.nextInt()) % 256;
							int gc = Math.abs(r.nextInt()) % 256;
							int bc = Math.abs(r.nextInt()) % 256;
							int bkColor = 0xff000000 + (rc << 16) + (gc << 8) + bc;
							int txColor = 0xff000000 + ((255 - rc) << 16) + ((255 - gc) << 8) + (255 - bc);
							backTextColor.setBackgroundColor(bkColor);
							backTextColor.setTextColor(txColor);
							this.bkColor = bkColor;
							this.txColor = txColor;
						}
					} else {
						// Only empty fields are filled, but the stored colours always replace the
						// current ones.
						if (location.length() == 0) locationText.setText(c.getString(c.getColumnIndexOrThrow("Location")));
						if (teacher.length() == 0) teacherText.setText(c.getString(c.getColumnIndexOrThrow("Teacher")));
						int bkColor = c.getInt(c.getColumnIndexOrThrow("BkColor"));
						int txColor = c.getInt(c.getColumnIndexOrThrow("TxColor"));
						backTextColor.setBackgroundColor(bkColor);
						backTextColor.setTextColor(txColor);
						this.bkColor = bkColor;
						this.txColor = txColor;
					}
				}
			}
		}
	}

	/**
	 * The ids, week, colours and raw time strings are saved here; the text fields bring back their
	 * own text.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putLong("_id", mRowId);
		outState.putInt("Week", WeekNr);
		outState.putString("WeekDay", dayWeek);
		outState.putBoolean("WeekEnabled", weekEnabled);
		outState.putInt("WeekType", currentWeek);
		outState.putInt("bkColor", bkColor);
		outState.putInt("txColor", txColor);
		outState.putInt("ctid", ctid);
		outState.putLong("id2", id2);
		outState.putString("frT", frT);
		outState.putString("toT", toT);
	}

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		bkColor = savedInstanceState.getInt("bkColor");
		txColor = savedInstanceState.getInt("txColor");
		ctid = savedInstanceState.getInt("ctid");
		// The fields' own text comes back by itself; the times and colours are shown again here
		populated = true;
		frT = savedInstanceState.getString("frT");
		toT = savedInstanceState.getString("toT");
		fromText.setText(Utilities.formatTime(frT, TimeTable.amPM));
		toText.setText(Utilities.formatTime(toT, TimeTable.amPM));
		backTextColor.setBackgroundColor(bkColor);
		backTextColor.setTextColor(txColor);
	}

	@Override
	public void onStart() {
		super.onStart();
		// The analytics session runs only when TimeTable.allowFlurry is set, and onStop ends it
		// under the same check.
		if (TimeTable.allowFlurry) FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Saves the auto-complete checkbox choice for the next time this screen opens.
		SharedPreferences settings = getSharedPreferences(PREF_FILE, 0);
		SharedPreferences.Editor edit = settings.edit();
		edit.putBoolean("autoComplete", autoComplete);
		edit.commit();
		if (TimeTable.allowFlurry) FlurryAgent.onEndSession(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		populateFields();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mDbHelper != null) mDbHelper.close();
	}

	/**
	 * Writes the exception's stack trace into a string and sends it as an analytics event
	 * parameter when analytics are allowed.
	 */
	private void printStack(Exception e) {
		OutputStream lOS = new ByteArrayOutputStream();
		PrintStream lPS = new PrintStream(lOS, true);
		e.printStackTrace(lPS);
		lPS.flush();
		// lOS.toString() now holds the stack trace
		Map<String, String> lArgs = new HashMap<String, String>();
		lArgs.put("stackTrace", lOS.toString());
		if (TimeTable.allowFlurry) FlurryAgent.onEvent("FLURRY_EVENT_UNCAUGHT_EXCEPTION", lArgs);
	}

	private void saveToSelected(String subject, String location, String teacher, String weeknr, String starth, String stoph,
			String title, String body, String sCurrentWeek, int BkColor, int TxColor) {
		// A positive id updates the stored row; otherwise a new row is created, and a non-positive
		// result from createNote leaves mRowId unchanged.
		if (mRowId != null && mRowId > 0)
			mDbHelper
					.updateNote(mRowId, subject, location, teacher, weeknr, starth, stoph, sCurrentWeek, title, body, BkColor, TxColor);
		else {
			long id = mDbHelper.createNote(subject, location, teacher, weeknr, starth, stoph, sCurrentWeek, title, body, BkColor,
					TxColor);
			if (id > 0) mRowId = id;
		}
	}

	private void saveToOther(String subject, String location, String teacher, String weeknr, String starth, String stoph,
			String title, String body, String sCurrentWeek, int BkColor, int TxColor) {
		try {
			// Finds the other week's row by day, week letter and subject; a negative id means none
			// exists, so one is created.
			id2 = mDbHelper.fetchId(weeknr, sCurrentWeek, subject);
			if (id2 < 0)
				mDbHelper.createNote(subject, location, teacher, weeknr, starth, stoph, sCurrentWeek, title, body, BkColor, TxColor);
			else
				mDbHelper.updateNote(id2, subject, location, teacher, weeknr, starth, stoph, sCurrentWeek, title, body, BkColor,
						TxColor);
		} catch (Exception ex) {
			// Failures are only reported, so the save still finishes and the save toast still
			// appears.
			printStack(ex);
		}
	}

	private void updateColors(String subject, int BkColor, int TxColor) {
		// Applies the colours to every stored lesson with this subject name.
		mDbHelper.updateColorNote(subject, BkColor, TxColor);
	}

	/**
	 * Maps the week type to the stored letter: B gives "B", and every other value, including both
	 * weeks, gives "A".
	 */
	private String formatCurrentWeek(int crW) {
		String sCurrentWeek = "A";
		if (crW == WEEK_A || currentWeek == WEEK_NONE) sCurrentWeek = "A";
		if (crW == WEEK_B) sCurrentWeek = "B";
		return sCurrentWeek;
	}

	/**
	 * For example, opening a lesson as week A and toggling to both saves the opened row as A, then
	 * creates or updates the matching B row.
	 */
	private void saveToDB() {
		String subject = subjectText.getText().toString();
		String location = locationText.getText().toString();
		String teacher = teacherText.getText().toString();
		String weeknr = WeekNr + "";
		String starth = frT;
		String stoph = toT;
		String title = "";
		String body = "";
		String sCurrentWeek = "A";
		if (currentWeek == WEEK_A || currentWeek == WEEK_NONE) sCurrentWeek = "A";
		if (currentWeek == WEEK_B) sCurrentWeek = "B";
		// With the week unchanged, only the opened row is written.
		if (currentWeek == unchangedCurrentWeek) {
			saveToSelected(subject, location, teacher, weeknr, starth, stoph, title, body, sCurrentWeek, bkColor, txColor);
		} else if (currentWeek == WEEK_BOTH) {
			// The opened row keeps its original letter, and the other letter goes to the matching
			// row below.
			if (unchangedCurrentWeek == WEEK_B)
				sCurrentWeek = "B";
			else
				sCurrentWeek = "A";
			saveToSelected(subject, location, teacher, weeknr, starth, stoph, title, body, sCurrentWeek, bkColor, txColor);
			if (sCurrentWeek.equals("A"))
				sCurrentWeek = "B";
			else
				sCurrentWeek = "A";
			saveToOther(subject, location, teacher, weeknr, starth, stoph, title, body, sCurrentWeek, bkColor, txColor);
		} else {
			// Changed to a single week: the form is written to the row for the new letter, and the
			// opened row is left as it was.
			saveToOther(subject, location, teacher, weeknr, starth, stoph, title, body, sCurrentWeek, bkColor, txColor);
		}

		// change color for all entries with the same name
		updateColors(subject, bkColor, txColor);

		// Compares whole hours only, so 10:45 to 10:15 gives 0 and no warning, while 14:00 to
		// 09:30 gives -5 and warns.
		if (timeSet1 && timeSet2 && mHour2 - mHour1 < 0) createWarningHourAlertDialog();
	}

	/**
	 * Deletes only when the id is not -1, but always reports RESULT_OK and closes the screen once
	 * OK is pressed.
	 */
	private Dialog createDeleteDialog(final long rowId) {
		return new AlertDialog.Builder(this).setTitle(getString(R.string.delete)).setMessage(getString(R.string.delete_subject))
				.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						if (rowId != -1L) mDbHelper.deleteNote(rowId);
						Toast.makeText(getApplicationContext(), R.string.toastdelete, Toast.LENGTH_SHORT).show();
						setResult(RESULT_OK);
						dialog.dismiss();
						finish();
					}
				}).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.dismiss();
					}
				}).show();
	}
}
