/*
 * Keeps the phone's ringer quiet while a timetable lesson is on. onStart reads the settings and
 * calls RingMode. RingMode opens the shared database adapter, records the ringer mode to restore,
 * and starts one worker thread that calls ring once a minute while runService is true. ring asks
 * getHours whether a lesson for today's day and A/B week (from getAutoWeek, which counts weeks
 * through weeksBetween and daysBetween) is on now, and switches the ringer to quietMode or back to
 * the saved mode. getHours and onDestroy are both synchronized on the service, so the database is
 * not closed during a running query.
 */
package info.selvodor.aplustimetable;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.media.AudioManager;
import android.os.IBinder;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

public class BackeService extends Service 
{
	private static final String PREF_FILE="Mysettings";	//Shared preferences set
    private static final int WEEK_A = 1;
    private static final int WEEK_B = 2;
    /**
     * Week-start shift from the "firstDay" setting, added to the weekday index in getDayOffset,
     * skipWeekend and weeksBetween.
     */
    static int wOfs=0;
    
	/**
	 * Static, so every instance in the process shares it; RingMode opens it only when null and
	 * onDestroy closes and clears it.
	 */
	private static TTDbAdapter mDbHelper = null;	//Setup database connection
    static boolean aP;
    static boolean weekendDays;
    int quietMode;
    static boolean stopService = false;
    
    AudioManager am;
    /**
     * The ringer mode restored after a lesson; the worker overwrites it whenever it sees a mode
     * other than silent or vibrate.
     */
    private static int ringModeb;
    /**
     * Makes RingMode read the device's mode into ringModeb only on its first call in the process,
     * so a restart cannot record a mode this service set itself.
     */
    private static int backInstances = 0;
    
    String currentStartHour="";
    String currentStopHour="";
    String widgetDay="";
    /**
     * Set by getHours when a lesson matches the current time; ring reads it to keep the ringer
     * quiet.
     */
    private boolean haveNow =false; 
	
	@Override
	public void onStart(final Intent intent, int startId)
	{
		SharedPreferences settings = 
				getSharedPreferences(PREF_FILE, MODE_PRIVATE);
		aP = settings.getBoolean("hourFormat",false);
		weekendDays = settings.getBoolean("weekendDays", false);
    	wOfs = 
        		settings.getInt("firstDay", 0);
    	quietMode = 
        		settings.getInt("quietMode", AudioManager.RINGER_MODE_NORMAL);
    	
		// Must be true before RingMode starts the worker, or its loop exits at once.
		runService = true;
		
		RingMode(this);
		// With the setting at normal there is nothing to silence; stopSelf leads to onDestroy,
		// which clears runService so the worker leaves its loop.
		if (quietMode == AudioManager.RINGER_MODE_NORMAL)
			stopSelf();
	}
	
	@Override
	public IBinder onBind(Intent intent)
	{
		return null;
	}
	
	public int getDayOffset(GregorianCalendar cdr){
    	// Calendar.DAY_OF_WEEK runs Sunday=1 to Saturday=7, so this gives Monday 0 up to Saturday
    	// 5, and Sunday's -1 becomes 6.
    	int WeekNr = cdr.get(Calendar.DAY_OF_WEEK)-2;
		if (WeekNr==-1) WeekNr=6;
		
		int offset=1;
    	// With weekendDays off this is the day step to the next weekday; with wOfs 0, Friday (4)
    	// gives 3, Saturday 2, Sunday 1, and any other day 1.
    	if (!weekendDays && (wOfs+WeekNr)==4) offset = 3; // Friday
    	if (!weekendDays && (wOfs+WeekNr)==5) offset = 2; // Saturday
    	if (!weekendDays && (wOfs+WeekNr)==6) offset = 1; // Sunday
    	return offset;
	}
    
    public boolean skipWeekend(GregorianCalendar cdr){
    	int WeekNr = cdr.get(Calendar.DAY_OF_WEEK)-2;
		if (WeekNr==-1) WeekNr=6;
		
		boolean offset=false;
    	// True only for shifted indexes 5 and 6 (Saturday and Sunday when wOfs is 0), and never
    	// when weekendDays is on.
    	if (!weekendDays && (wOfs+WeekNr)==5) offset = true;
    	if (!weekendDays && (wOfs+WeekNr)==6) offset = true;
    	return offset;
    }
	
	public void RingMode(Context context)
	{
	    if (mDbHelper == null)
	    {
		    mDbHelper = new TTDbAdapter(this);
		    mDbHelper.open();
	    }
		
		am=(AudioManager)getSystemService(Context.AUDIO_SERVICE);

		if (backInstances==0)
		{
			ringModeb = am.getRingerMode();
			backInstances++;
		}
		Runnable rr = new Runnable()
		  {
		      public void run()
		      {
		    	  while (runService)
		    	  {
			    	  int getRM = am.getRingerMode();
			    	  // A normal mode seen here is taken as the user's choice: it becomes the mode
			    	  // to restore and silencedMode is cleared, so during a lesson the next ring
			    	  // call silences again.
			    	  if (getRM!=AudioManager.RINGER_MODE_SILENT && getRM!=AudioManager.RINGER_MODE_VIBRATE)
			    	  {
			    		  ringModeb = getRM;
			    		  silencedMode =false;
			    	  }
			    	  ring();
				      try
				      {
				    	  // One-minute poll, so a change to runService or to the lesson state
				    	  // takes effect up to a minute late.
				    	  Thread.sleep(60000);
				      }catch (Exception ex){}
		    	  }
		      }
		  };
		  
		// A new start of the running service keeps its one polling thread, and what it has silenced
		if (worker == null || !worker.isAlive()) {
			silencedMode=false;
			worker = new Thread(rr);
			worker.start();
		}
	}
	private Thread worker;
	/**
	 * True while this service holds the ringer at quietMode and has not yet restored it.
	 */
	boolean silencedMode=false;
	/**
	 * volatile because the worker thread reads it while onStart, ring and onDestroy write it.
	 */
	volatile boolean runService;
	public void ring()
	{
		GregorianCalendar cdr= new GregorianCalendar(TimeZone.getDefault());
		
		// DAY_OF_WEEK-2 is -1 on Sunday, which getHours maps to 6; gh is 1 when a lesson is on now
		// and -1 otherwise.
		int gh= getHours(cdr.get(Calendar.DAY_OF_WEEK)-2,getAutoWeek(cdr), false);
		boolean sk = skipWeekend(cdr);
		// Silences once per lesson; later calls in the same lesson fall to the else branch, where
		// haveNow (still true) blocks the restore.
		if (gh>=0 && !sk && !silencedMode)
		{
			am.setRingerMode(quietMode);
			silencedMode = true;
       	 }
         else
         {
        	 // Restores only when no lesson matched now and this service did the silencing.
        	 if (!haveNow) if (silencedMode)
        	 {
        		 am.setRingerMode(ringModeb);
        		 silencedMode = false;
         	}
         }
        	SharedPreferences settings =
            		getSharedPreferences(PREF_FILE, MODE_PRIVATE);
    	// Read again on every poll, so switching the setting to normal ends the loop and the
    	// service within a minute.
    	quietMode = settings.getInt("quietMode", AudioManager.RINGER_MODE_NORMAL);
    	if (quietMode==AudioManager.RINGER_MODE_NORMAL)
    	{
    		runService=false;
    		stopSelf(); 
    	}
	}
	
	/**
	 * Checks whether one of the day's lessons is going on now
	 * @param week
	 * @param autoWeek
	 * @param nextDay 
	 * @return 1 if a lesson is going on now, -1 otherwise
	 */
    public synchronized int getHours(int week, int autoWeek, boolean nextDay)
    {
        int result = -1;

        	if (week==-1) week=6;
        	if (mDbHelper==null) return -1;
            Cursor c = mDbHelper.fetchAllNotes(week, autoWeek);
            currentStartHour="";
            currentStopHour="";
            int nWeekDs = c.getCount();
            
            haveNow=false;
            
            GregorianCalendar cdr= new GregorianCalendar(TimeZone.getDefault());
            int nhour=cdr.get(Calendar.HOUR_OF_DAY);
        	int nmin=cdr.get(Calendar.MINUTE);
        	// Minutes since midnight, e.g. 08:30 gives 8*60+30 = 510.
        	int hmin = (nhour*60+nmin);
        	
        	if (nWeekDs==0)
        	{
            	c.close();
            	return -1;
        	}
        	for (int intCount=0; intCount<nWeekDs; intCount++)
        	{
            	c.moveToPosition(intCount);   	
            	  
            	String startTime = c.getString(c.getColumnIndexOrThrow("StartH"));
            	String endTime = c.getString(c.getColumnIndexOrThrow("StopH"));

            	// Skips unset times ("-- : --") and anything not five characters long, so
            	// substring and parseInt only see HH:MM values.
            	if (!startTime.equals("-- : --") && !endTime.equals("-- : --") && startTime.length()==5 && endTime.length()==5)
            	{
            		int hmin1 = Integer.parseInt(startTime.substring(0,2))*60+Integer.parseInt(startTime.substring(3, 5));
            		int hmin2 = Integer.parseInt(endTime.substring(0,2))*60+Integer.parseInt(endTime.substring(3, 5));
            		
            		// The window is widened by 2 minutes on each side: for 08:00-08:45 (480-525)
            		// it matches from 07:58 (478+2=480) to 08:47 (527<=527).
            		if ((hmin+2)>=hmin1 && hmin<=(hmin2+2))
            		{
            			haveNow=true;
                    	currentStartHour=c.getString(c.getColumnIndexOrThrow("StartH"));
                    	currentStopHour=c.getString(c.getColumnIndexOrThrow("StopH"));
                		result = 1;
                		// The cursor is closed on each return path once it has been fetched.
                		c.close();
                		return result;
            		}
            	}
        	}
        	c.close();

        return result;
    }
	
	/**
	 * Works out whether the given date falls in week A or week B
	 * @param crnxCal
	 * @return
	 */
	public int getAutoWeek(GregorianCalendar crnxCal)
	{
		GregorianCalendar cdr= new GregorianCalendar(TimeZone.getDefault());
		
		SharedPreferences settings = getSharedPreferences(PREF_FILE, MODE_PRIVATE);
    	boolean checkBoxWeekAB = settings.getBoolean("checkBoxWeekAB",false);
    	boolean radioWeekA = settings.getBoolean("radioWeekA",false);
    	boolean radioWeekB = settings.getBoolean("radioWeekB",false);
    	int autoWeekC = settings.getInt("autoWeek", WEEK_A);
    	// Defaults to now when no reference week is saved, so the week count then starts at 0.
    	long currentWeekSaved = settings.getLong("currentWeekSaved", cdr.getTimeInMillis());
        
    	cdr.setTimeInMillis(currentWeekSaved);
    	long weeksBetween = (weeksBetween(cdr.getTime(), crnxCal.getTime()));
    	// With the A/B option on, the parity of weeks since the saved week decides: if the saved
    	// week is A, a date 3 weeks later is odd and gives B. With neither radio flag set, the
    	// stored autoWeek stays. With the option off, every week is A.
    	if (checkBoxWeekAB)
    	{
    		if (radioWeekA)
    		{
                if (weeksBetween%2==0)
                	autoWeekC = WEEK_A;
                else
                	autoWeekC = WEEK_B;
    		}
    		if (radioWeekB)
    		{
                if (weeksBetween%2==0)
                	autoWeekC = WEEK_B;
                else
                	autoWeekC = WEEK_A;
    		}
    	}
    	else
    		autoWeekC = WEEK_A;
		return autoWeekC;
	}
    /**
     * Returns the number of weeks between the two dates
     * @param a
     * @param b
     * @return
     */
    private long weeksBetween(Date a, Date b)
    {
	    Calendar startDate = Calendar.getInstance();
	    Calendar endDate = Calendar.getInstance();
	    startDate.setTime(a);
	    endDate.setTime(b);
	    
	    // move both dates back to the first day of their week
	    int startDOW = startDate.get(Calendar.DAY_OF_WEEK) + wOfs;
	    if (startDOW==1) startDOW=8;
	    startDOW-=2;
	    startDate.add(Calendar.DATE, -(startDOW));

	    int endDOW = endDate.get(Calendar.DAY_OF_WEEK) + wOfs;
	    if (endDOW==1) endDOW=8;
	    endDOW-=2;
	    endDate.add(Calendar.DATE, -(endDOW));
	    // Both dates now sit on a week start, so the day count divides evenly by 7; daysBetween is
	    // unsigned, so this is never negative, and getAutoWeek uses only its parity.
	    long differenceInDates = ((daysBetween(startDate.getTime(), endDate.getTime())) / 7);
    	
    	return differenceInDates;
    }
    
	private static long daysBetween(Date day1, Date day2)
	{
		int difference = 0;
		int tempDifference = 0;

		Calendar earlier = Calendar.getInstance();
		Calendar later = Calendar.getInstance();
		
		// Orders the dates so the count is the same whichever comes first.
		if (day1.compareTo(day2) < 0)
		{
			earlier.setTime(day1);
			later.setTime(day2);
		}
		else
		{
			earlier.setTime(day2);
			later.setTime(day1);
		}
		
		// Jumps 365 days per year of difference and repeats if a leap year leaves the jump in the
		// wrong year; e.g. from day 300 of a non-leap year to day 10 of the next, it adds 365 to
		// reach day 300 of that year.
		while (earlier.get(Calendar.YEAR) != later.get(Calendar.YEAR))
		{
			tempDifference = 365 * (later.get(Calendar.YEAR)
					- earlier.get(Calendar.YEAR));
			difference += tempDifference;
			
			earlier.add(Calendar.DAY_OF_YEAR, tempDifference);
		}
		
		// Closes the rest within one year and may be negative: in that example it adds 10-300 =
		// -290, giving 75 days in all.
		if (earlier.get(Calendar.DAY_OF_YEAR) != later.get(Calendar.DAY_OF_YEAR))
		{
			tempDifference = later.get(Calendar.DAY_OF_YEAR)
					- earlier.get(Calendar.DAY_OF_YEAR);
			difference += tempDifference;
			
			earlier.add(Calendar.DAY_OF_YEAR, tempDifference);
		}
		
		return difference;
	}
    
    /**
     * 	Stops the polling loop and closes the database, once a running getHours is done with it
     */
	@Override
	public synchronized void onDestroy()
	{
		super.onDestroy();
		runService=false;
		if (mDbHelper != null)
		{
			mDbHelper.close();
			// Cleared so a later RingMode opens a new adapter, and any getHours before then
			// returns -1.
			mDbHelper=null;
		}
	}

}
