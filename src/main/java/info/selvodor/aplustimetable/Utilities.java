/*
 * Static helpers for the A/B week rotation and for time display. getAutoWeek(Context) reads week
 * settings from the Mysettings preferences and uses weeksBetween, which rests on daysBetween, to
 * decide whether the current week is A or B. formatTime turns HH:MM into 12-hour text.
 */
package info.selvodor.aplustimetable;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

public class Utilities {
	
	private final static int WEEK_A = 1;
	private final static int WEEK_B = 2;
    private final static String PREF_FILE = "Mysettings";
	
	private static String am = "AM";
	private static String pm = "PM";
	private static Context context;
	
	
	public static void setContext(Context context) {
	    Utilities.context = context;
    }
	
	
	public static int getAutoWeek() {
		return TimeTable.autoWeek; 
	}
	
	
	/**
	 * With checkBoxWeekAB off, the result is always WEEK_A. Otherwise the parity of whole weeks
	 * since currentWeekSaved picks the week: radioWeekA maps even counts to A and odd counts to B,
	 * and radioWeekB does the reverse, so three weeks later under radioWeekA gives B. If neither
	 * radio is set, the stored autoWeek is returned. If both are set, the radioWeekB rule runs
	 * last and wins. A missing currentWeekSaved defaults to now, giving 0 weeks.
	 */
	public static int getAutoWeek(Context context) {
		setContext(context);
		GregorianCalendar cdr = new GregorianCalendar(TimeZone.getDefault());
		SharedPreferences settings;
        settings = context.getSharedPreferences(PREF_FILE, 0);
        boolean checkBoxWeekAB = settings.getBoolean("checkBoxWeekAB", false);
        boolean radioWeekA = settings.getBoolean("radioWeekA", false);
        boolean radioWeekB = settings.getBoolean("radioWeekB", false);
        int autoWeek = settings.getInt("autoWeek", WEEK_A);
		long currentWeekSaved = settings.getLong("currentWeekSaved", cdr.getTimeInMillis());
		cdr.setTimeInMillis(currentWeekSaved);
		long weeksBetween = weeksBetween(cdr.getTime(), new GregorianCalendar(TimeZone.getDefault()).getTime());
		if (checkBoxWeekAB) {
			if (radioWeekA) {
				if ( (weeksBetween % 2) == 0) {
					autoWeek = WEEK_A;
				} else {
					autoWeek = WEEK_B;
				}
			}
			if (radioWeekB) {
				if ( (weeksBetween % 2) == 0) {
					autoWeek = WEEK_B;
				} else {
					autoWeek = WEEK_A;
				}
			}
		} else {
			autoWeek  = WEEK_A;
		}
		
		return autoWeek;
		
	}
	
	
	public static long weeksBetween(java.util.Date dt1, java.util.Date dt2) {
		
	    Calendar c1 = Calendar.getInstance();
	    Calendar c2 = Calendar.getInstance();

	    c1.setTime(dt1);
	    c2.setTime(dt2);
	    
	    
        //Set begin of each week
	    
	    int addDays = c1.get(Calendar.DAY_OF_WEEK);
	    // Moves each date back to the Monday of its week. Sunday (1) is treated as 8, so it moves
	    // 2 - 8 = -6 days, and Wednesday (4) moves -2. The two Mondays then differ by whole weeks
	    // before the day count is divided by 7.
	    if (addDays == 1) {
	    	addDays = 8;
	    }
	    addDays = 2 - addDays;
	    c1.add(Calendar.DATE, addDays);

	    addDays = c2.get(Calendar.DAY_OF_WEEK);
	    if (addDays == 1) {
	    	addDays = 8;
	    }
	    addDays = 2 - addDays;
	    c2.add(Calendar.DATE, addDays);


	    return (Utilities.daysBetween(c1.getTime(), c2.getTime()) / 7);
	    
	    
	}
	
	
	public static long daysBetween(java.util.Date dt1, java.util.Date dt2) {
		int count = 0;
	    Calendar startDate = Calendar.getInstance();
	    Calendar endDate = Calendar.getInstance();
	    // Orders the dates so counting runs from the earlier to the later. Whole years are first
	    // counted as 365 days each and added to startDate, then the day-of-year gap finishes the
	    // count. From day 365 of a 365-day year to day 1 of the next year, the year step adds 365
	    // and the day step adds 1 - 365 = -364, giving 1.
	    if (dt1.compareTo(dt2)<0) {
		    startDate.setTime(dt1);
		    endDate.setTime(dt2);
	    } else {
		    startDate.setTime(dt2);
		    endDate.setTime(dt1);
	    }

	    int temp = 0;
	    while (startDate.get(Calendar.YEAR) != endDate.get(Calendar.YEAR)) {
	        temp = (endDate.get(Calendar.YEAR) - startDate.get(Calendar.YEAR)) * 365;
	        count += temp;
	        startDate.add(Calendar.DAY_OF_YEAR, temp);
	    }
	    
	    if (startDate.get(Calendar.DAY_OF_YEAR) != endDate.get(Calendar.DAY_OF_YEAR)) {
	        temp = endDate.get(Calendar.DAY_OF_YEAR) - startDate.get(Calendar.DAY_OF_YEAR);
	        count += temp;
	        startDate.add(Calendar.DAY_OF_YEAR, temp);
	    }
	    
	    return count;
	}
	
	
	/**
	 * When aP is set, a five-character HH:MM not starting with "-" becomes 12-hour text: 00:15
	 * gives 12:15 AM, 09:05 gives 9:05 AM, 12:30 gives 12:30 PM and 17:45 gives 5:45 PM. Any other
	 * input comes back unchanged.
	 */
	public static String formatTime(String time, boolean aP) {
		
		if (aP) {
			if (time.length() == 5 && !time.substring(0, 1).equals("-")) {
	        
				am = TimeTable.AM;
				pm = TimeTable.PM;
	    	
				String sh = time.substring(0, 2);
				String sm = time.substring(3, 5);
				int shi = Integer.parseInt(sh);
	    	
			    if (shi == 0) {
			    	time = "12" + ":" + sm + " " + am;
			    } else if (shi < 12) {
			    	time = shi + ":" + sm + " " + am;
			    } else if (shi == 12) {
			    	time = "12" + ":" + sm + " " + pm;
			    } else {
			    	time = (shi-12) + ":" + sm + " " + pm;
			    }
			}
		}	
			
		return time;
		
		
	}
	

}
