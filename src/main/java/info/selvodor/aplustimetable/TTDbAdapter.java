/*
 * Data access over one SQLite table, notes, in the database named data, where each row is a
 * timetable entry. open must run first: it builds the DatabaseHelper, which creates or upgrades
 * the schema, and stores the writable handle in mDb, which every other method uses until close.
 * Week holds the day number as text and WeekType holds "A" or "B". Queries sort by StartH as text,
 * so zero-padded HH:MM values come back in time order.
 */
package info.selvodor.aplustimetable;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Color;

public class TTDbAdapter {

	public static final String KEY_Title = "title";
	public static final String KEY_Body = "body";
	public static final String KEY_ROWID = "_id";

	public static final String KEY_Class = "Class";
	public static final String KEY_Location  = "Location";
	public static final String KEY_Week  = "Week";
	public static final String KEY_StartH  = "StartH";
	public static final String KEY_StopH = "StopH";
	public static final String KEY_WeekDay = "WeekDay";
	public static final String KEY_WeekEnabled = "WeekEnabled";
	public static final String KEY_WeekType = "WeekType";
	public static final String KEY_Teacher = "Teacher";
	public static final String KEY_BkColor = "BkColor";
	public static final String KEY_TxColor = "TxColor";
	
	
	private DatabaseHelper mDbHelper;
	private SQLiteDatabase mDb;
	private final Context mCtx;

	private static final String DATABASE_NAME = "data";
	private static final String DATABASE_TABLE = "notes";
	private static final int DATABASE_VERSION = 4;

	// Week type value stored as "B"; any other value is stored as "A"
	private static final int WEEK_B = 2;

	public static final String DATABASE_CREATE =
		"CREATE TABLE " + DATABASE_TABLE + "(_id integer primary key autoincrement, title text not null, body text not null, StartH text not null, StopH text not null, Class text not null, Location text not null,Teacher text not null, Week text not null, WeekType text not null, BkColor int not null, TxColor int not null);";
	
	


	private static class DatabaseHelper extends SQLiteOpenHelper {
		DatabaseHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

        @Override
        public void onCreate(SQLiteDatabase db) {

            db.execSQL(DATABASE_CREATE);

        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // oldVersion is not consulted, so the same three statements run for any upgrade. They
            // share one try: if the first ALTER fails, for instance because BkColor already
            // exists, the later two are skipped and the error is only printed.
            try {
                db.execSQL("ALTER TABLE " + DATABASE_TABLE + " ADD COLUMN BkColor int DEFAULT -1 ");
                db.execSQL("ALTER TABLE " + DATABASE_TABLE + " ADD COLUMN TxColor int DEFAULT -16777216");
                // Resets every row to -1 and -16777216, the packed ARGB ints that Color.WHITE and
                // Color.BLACK give, matching the defaults createNote uses.
                db.execSQL("UPDATE " + DATABASE_TABLE + " SET BkColor = -1, TxColor = -16777216");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
	}


	public TTDbAdapter(Context ctx) {
		this.mCtx = ctx;
	}



	/**
	 * Must be called before any query or write, because mDb stays null until getWritableDatabase
	 * returns here. That call throws if the database cannot be opened.
	 */
	public TTDbAdapter open() throws SQLException {
		mDbHelper = new DatabaseHelper(mCtx);
		mDb = mDbHelper.getWritableDatabase();
		return this;
	}

	public void close() {
		if (mDbHelper != null) {
			mDbHelper.close();
		}
		if (mDb != null) {
			mDb.close();
		}
	}


	//CREATE NEW ROW
	public long createNote(String Class, String Location, int Week) {
		// Builds a blank entry for one class and day: empty title, body and teacher, StartH and
		// StopH of "0", week type A, white background and black text. Every NOT NULL column gets a
		// value. Returns the new row id, or -1 if the insert fails.
		ContentValues initialValues = new ContentValues();
		initialValues.put(KEY_Class, Class);
		// Week stores the day number as text, e.g. 3 as "3".
		initialValues.put(KEY_Location, Location);
		initialValues.put(KEY_Week, Week + "");
		initialValues.put(KEY_Title, "");
		initialValues.put(KEY_Body, "");
		initialValues.put(KEY_StartH, "0");
		initialValues.put(KEY_StopH, "0");
		initialValues.put(KEY_Teacher, "");
		initialValues.put(KEY_WeekType, "A");
		initialValues.put(KEY_BkColor, Color.WHITE);
		initialValues.put(KEY_TxColor, Color.BLACK);
       

		return mDb.insert(DATABASE_TABLE, null, initialValues);
	}

	
	/**
	 * Stores every column exactly as given, with no week-type mapping, so WeekType must already be
	 * "A" or "B" for the week-type queries to find the row.
	 */
	public long createNote(String Class, String Location, String Teacher, String Week, String StartH, String StopH, String WeekType, String Title, String Body, int BkColor, int TxColor) {
		ContentValues initialValues = new ContentValues();
		initialValues.put(KEY_Class, Class);
		initialValues.put(KEY_Location, Location);
		initialValues.put(KEY_Week, Week);
		initialValues.put(KEY_Title, Title );
		initialValues.put(KEY_Body, Body);
		initialValues.put(KEY_StartH, StartH);
		initialValues.put(KEY_StopH, StopH);
		initialValues.put(KEY_Teacher, Teacher);
		initialValues.put(KEY_WeekType, WeekType);
		initialValues.put(KEY_BkColor, BkColor);
		initialValues.put(KEY_TxColor, TxColor);
       

		return mDb.insert(DATABASE_TABLE, null, initialValues);
	}
	
	
	//DELETE ROW
	public boolean deleteNote(long rowId) {
		return mDb.delete(DATABASE_TABLE, KEY_ROWID + "=" + rowId, null) > 0;
	}

	
	//RETURN CURSOR
	public Cursor fetchAllNotes() {
		return mDb.query(DATABASE_TABLE, new String[] {
			KEY_ROWID, KEY_Title, KEY_Body, KEY_Class, KEY_Location, KEY_StartH, KEY_StopH, KEY_Teacher, KEY_Week, KEY_WeekType, KEY_BkColor, KEY_TxColor
		}, null, null, null, null, null);
	}

	
	public Cursor fetchAllNotes(int Day) {
		
        return mDb.rawQuery("Select * FROM " + DATABASE_TABLE + " WHERE "+ KEY_Week + " = ? ORDER BY " + KEY_StartH + " ASC",new String[] {Day+""});
		
	}
	
	
	public Cursor fetchAllNotes(int Day, int WeekType) {
		
        String sWeekType = "A"; 
		// WeekType 2 selects "B"; 1, 0 or any other value selects "A".
		if (WeekType == WEEK_B) {sWeekType = "B";};
		
        return mDb.rawQuery("Select * FROM " + DATABASE_TABLE + " WHERE "+ KEY_Week + " = ? AND " + KEY_WeekType + " = ? ORDER BY " + KEY_StartH + " ASC",new String[] {Day+"", sWeekType});
		
	}
	
	
	//Copy Day Notes
	public void copyDayNotes(int sday, int WeekType, int dday, int dWeekType) {
		
        // Every entry of the source day and week type is copied into a new row under dday and
        // dWeekType, keeping its times, texts and colours. Source rows are left in place.
        String sWeekType = "A"; 
		if (WeekType == WEEK_B) {sWeekType = "B";};
		String sdWeekType = "A"; 
		if (dWeekType == WEEK_B) {sdWeekType = "B";};
		
		
		Cursor c = mDb.rawQuery("Select * FROM " + DATABASE_TABLE + " WHERE "+ KEY_Week + " = ? AND " + KEY_WeekType + " = ? ORDER BY " + KEY_StartH + " ASC",new String[] {sday+"", sWeekType});

		// The cursor starts before the first row, so the moveToNext at the top of each pass visits
		// rows 0 to getCount()-1 in StartH order.
		for (int i=0; i<c.getCount(); i++) {
			c.moveToNext();
			
			createNote(c.getString(c.getColumnIndexOrThrow(KEY_Class)), c.getString(c.getColumnIndexOrThrow(KEY_Location)), c.getString(c.getColumnIndexOrThrow(KEY_Teacher)), dday+"", c.getString(c.getColumnIndexOrThrow(KEY_StartH)), c.getString(c.getColumnIndexOrThrow(KEY_StopH)), sdWeekType, c.getString(c.getColumnIndexOrThrow(KEY_Title)), c.getString(c.getColumnIndexOrThrow(KEY_Body)), c.getInt(c.getColumnIndexOrThrow(KEY_BkColor)), c.getInt(c.getColumnIndexOrThrow(KEY_TxColor))
	    					);
		}

		c.moveToFirst();
		c.close();
        
	}
	
	
	
	public Cursor fetchWeekNotes(int WeekType) {
		
        String sWeekType = "A"; 
		if (WeekType == WEEK_B) {sWeekType = "B";};
		
        return mDb.rawQuery("Select * FROM " + DATABASE_TABLE + " WHERE "+ KEY_WeekType + " = ? ORDER BY " + KEY_StartH + " ASC",new String[] {sWeekType});
		
		
	}

	
	
	public Cursor fetchWeekNotesDesc(int WeekType) {
		
        String sWeekType = "A"; 
		if (WeekType == WEEK_B) {sWeekType = "B";};
		
		
        return mDb.rawQuery("Select * FROM " + DATABASE_TABLE + " WHERE "+ KEY_WeekType + " = ? ORDER BY " + KEY_StopH + " DESC",new String[] {sWeekType});
		
		
	}

	
	
	/**
	 * Returns the _id of the earliest-starting entry for this day, week type and class, or -1 when
	 * none matches; the cursor is closed on both paths. WeekType here is the stored text, not the
	 * int code.
	 */
	public long fetchId(String Day, String WeekType, String Class) throws SQLException {
		long Id = -1;
		
		Cursor c = mDb.rawQuery("Select * FROM " + DATABASE_TABLE + " WHERE "+ KEY_Week + " = ? AND " + KEY_WeekType + " = ? AND  " + KEY_Class + " = ? ORDER BY " + KEY_StartH + " ASC",new String[] {Day, WeekType, Class});

		if ((c != null) && (c.getCount()>0)) {
			c.moveToFirst();
			Id = c.getLong(c.getColumnIndexOrThrow(KEY_ROWID));
			c.close();
		} else if (c != null) {
			c.close();
		}
		
		return Id;
	}

	
	
	
	//RETURN CURSOR - NOTE
	public Cursor fetchNote(long rowId) throws SQLException {
		
		Cursor mCursor = mDb.query(true, DATABASE_TABLE, new String[] {
			KEY_ROWID, KEY_Class, KEY_Location, KEY_Teacher, KEY_Week, KEY_StartH, KEY_StopH, KEY_WeekType, KEY_Title, KEY_Body, KEY_BkColor, KEY_TxColor
		}, KEY_ROWID + "=" + rowId, null, null, null, null, null);

		// If the id does not exist, the cursor is empty, and reading a column from it throws, so
		// callers need to check getCount.
		if (mCursor != null) {
			mCursor.moveToFirst();
		}
		return mCursor;
		
		
	}

	

	public Cursor fetchSubject(String Class) throws SQLException {
		
		// Class is inlined as a quoted literal with each single quote doubled, so O'Neil becomes
		// 'O''Neil'. A null Class throws NullPointerException at replace. Returns all rows of that
		// class, positioned on the first.
		Cursor mCursor = mDb.query(true, DATABASE_TABLE, new String[] {
			KEY_ROWID, KEY_Class, KEY_Location, KEY_Teacher, KEY_Week, KEY_StartH, KEY_StopH, KEY_WeekType, KEY_Title, KEY_Body, KEY_BkColor, KEY_TxColor
		}, KEY_Class + "='" + Class.replace("'", "''") + "'", null, null, null, null, null);

		if (mCursor != null) {
			mCursor.moveToFirst();
		}
		return mCursor;
		
	}

	
	/**
	 * Steps c through every row and leaves it on the first row. c must start before the first row
	 * for the loop to reach every row.
	 */
	public void showTB(Cursor c) {
		
		String scol = "";
		
		
		
		for (int col=0; col<c.getColumnCount(); col++) {
			
			scol += c.getColumnName(col) + " | ";
			
		}   
		
		
		for (int i=0; i<c.getCount(); i++) { 
			c.moveToNext();
	    
			String srow = "";
			
			for (int col=0; col<c.getColumnCount(); col++) {
				
				srow += c.getString(col) + " | ";
				
			}
	    	
		}    
		
		c.moveToFirst();
	    	
	}
	
	

	/**
	 * Suggests a "start~stop" pair for a new entry on Day and WeekType, both given as stored text,
	 * falling back to 08:00~08:50.
	 */
	public String fetchStartStopHours(String Day, String WeekType) throws SQLException {  
        String DEFAULT_H = "08:00~08:50";
		
        boolean haveDif = true;
		Cursor mCursor = mDb.rawQuery("Select * FROM " + DATABASE_TABLE + " WHERE "+ KEY_Week + " = ? AND " + KEY_WeekType + " = ? ORDER BY " + KEY_StartH + " ASC",new String[] {Day, WeekType});

	    // With rows for this day, the last row in StartH order is the latest-starting entry, and
	    // the suggestion is shifted past it.
	    if (mCursor != null && mCursor.getCount() >= 1) {
	        mCursor.moveToLast();
	    } else {
	    	// When this day has no rows, the earliest entry of any day whose StartH is not the "--
	    	// : --" placeholder is used instead. Its times are reused unshifted, because haveDif
	    	// being false forces dif to 0.
	    	haveDif = false;
			if (mCursor != null) {mCursor.close();};
			mCursor = mDb.rawQuery("Select * FROM " + DATABASE_TABLE + " WHERE "+ KEY_StartH + " != '-- : --' ORDER BY " + KEY_StartH + " ASC",null);
	    	if (mCursor != null) {mCursor.moveToFirst();}
	    }

	    if (mCursor != null && mCursor.getCount()>0) {
			String StartH = mCursor.getString(mCursor.getColumnIndexOrThrow(KEY_StartH));
			String StopH = mCursor.getString(mCursor.getColumnIndexOrThrow(KEY_StopH));
			mCursor.close();       
			
			if (!StartH.equals("-- : --") && !StopH.equals("-- : --") && StartH.length() == 5 && StopH.length() == 5) {
				int staH = TTEdit.getHour(StartH);
				int stoH = TTEdit.getHour(StopH);
				int staM = TTEdit.getMinute(StartH);
				int stoM = TTEdit.getMinute(StopH);
				// Gives the entry's length in whole hours, rounded up. If the hours and minutes
				// read back are 9:00 and 9:50, then (590 - 540) / 60 = 0.83 rounds up to 1, and
				// both new hours become 10 with the minutes kept.
				int dif = (int) Math.ceil(((double)((stoH*60)+stoM)-((staH*60)+staM))/60);

				// A stop time at or before the start, such as an entry that crosses midnight,
				// still shifts the suggestion by one hour.
				if (dif <= 0) {
					dif = 1;
		    	}

		    	if (!haveDif) {dif = 0;};
		    	
		    	
		    	staH = staH + dif;
		    	// Hours past 23 become 0 rather than wrapping by modulo, so 23 + 2 also gives 0.
		    	if (staH > 23) {staH = 0;}
		    	
		    	
		    	stoH = stoH + dif;
		    	if (stoH > 23) {stoH = 0;}
		    	
		    	//Return new Data
		        DEFAULT_H = TTEdit.pad(staH) + ":" + TTEdit.pad(TTEdit.getMinute(StartH)) + "~" + TTEdit.pad(stoH) + ":" + TTEdit.pad(TTEdit.getMinute(StopH));
				
			}
	    	
	    	
	    } else {
			if (mCursor != null) {mCursor.close();};
	    }   
		
		return  DEFAULT_H; 
		
		
	}
	


	//UPDATE DATA
	public boolean updateNote(long rowId, String Class, String Location, String Teacher, String Week, String StartH, String StopH, String WeekType, String Title, String Note, int BkColor, int TxColor) {

		// Overwrites every column of the row with rowId. Returns true only if that row existed.
		ContentValues args = new ContentValues();
		args.put(KEY_Class, Class);
		args.put(KEY_Location, Location);
		args.put(KEY_Week, Week);
		args.put(KEY_Title, Title );
		args.put(KEY_Body, Note);
		args.put(KEY_StartH, StartH );
		args.put(KEY_StopH, StopH );
		args.put(KEY_Teacher, Teacher );
		args.put(KEY_WeekType, WeekType );
		args.put(KEY_BkColor, BkColor);
		args.put(KEY_TxColor, TxColor);
       
		return mDb.update(DATABASE_TABLE, args, KEY_ROWID + "=" + rowId, null) > 0;
		
	}
	
	
	
	public void updateColorNote(String Class, int BkColor, int TxColor) {

		// Applies the colours to every row of the class, across all days and week types. The class
		// name is quoted the same way as in fetchSubject.
		ContentValues args = new ContentValues();
		args.put(KEY_BkColor, BkColor);
		args.put(KEY_TxColor, TxColor);
       
		mDb.update(DATABASE_TABLE, args, KEY_Class + "='" + Class.replace("'", "''") + "'", null);
	}

	
	
	//Execute SQL command
	public void executeSqlCommand(String command) {
       
		// Runs the statement text as given. Any exception is caught and dropped, so the caller
		// cannot tell whether it succeeded.
		try {
			mDb.execSQL(command);  
		} catch (Exception e) {
		}
		
		
	}
	

    
    
}
