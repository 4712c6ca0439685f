/*
 * Shows one week of timetable rows as a scrollable grid: an hour-label column plus seven day
 * columns, filled from the database for the current automatic week. onCreate looks up the views,
 * builds a touch listener that feeds a gesture detector, and calls displayData. displayData opens
 * TTDbAdapter, writes the day headers, and fills the hour column through getHoursCol, which uses
 * getMinimum and getMaximum. It then fills each day column through getHours and closes the
 * adapter, so the query helpers only work while displayData runs. The pixel height of one hour,
 * scaleY, is kept in the "Mysettings" preferences; changing it from the menu clears the drawn
 * cells and redraws. The menu can also draw the grid into a JPEG through View2JPG, asking before
 * overwriting, or save a fixed file and hand it to a share chooser.
 */
package info.selvodor.aplustimetable;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.HashMap;

public class Overview extends Activity
{
	private static final int EXPORT_JPG_ID = 1;
    private static final int SHAREFILE_ID = 2;
    private static final int OVERWRITE_JPG_ID = 3;
    private static final int SIZE_MIN_ID = 4;
    private static final int SIZE_MAX_ID = 5;
    /**
     * Default pixels per hour: every cell height is scaleY*minutes/60, so with 180 a 45-minute
     * slot is 180*45/60 = 135 pixels tall.
     */
    private static int YSCALE = 180;
    static int TRIGGER_DELTA = 100;
	LinearLayout col0,col1,col2,col3,col4,col5,col6,col7;
	LinearLayout borderSaturday,borderSunday;
	/**
	 * Day header views by screen position; displayData fills them rotated by TimeTable.wOfs.
	 */
	TextView[] hc=new TextView[7];
    String[] days=new String[7];
    /**
     * Counts distinct subjects seen by getHours; each new subject is stored in hashColor as
     * cpos%9, so the tenth distinct subject maps to 0 again.
     */
    int cpos=0;

    HashMap<String, Integer> hashColor = new HashMap<String, Integer>();
    private TTDbAdapter mDbHelper;
    private int scaleY;

    float historicX = Float.NaN, historicY = Float.NaN;
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.overview);
                
        SharedPreferences settings = getSharedPreferences("Mysettings", 0);
        // Starts from the saved scale so a size chosen with increaseY or decreaseY survives a
        // restart; it falls back to YSCALE when nothing is saved.
        scaleY=settings.getInt("scale_y",YSCALE);
        
        linearOverView=(LinearLayout)findViewById(R.id.linear_overview);
        tvOpt=(TextView)findViewById(R.id.img_opt);
        
		col0=(LinearLayout)findViewById(R.id.hours_col);
        col1=(LinearLayout)findViewById(R.id.monday_col);
        col2=(LinearLayout)findViewById(R.id.tuesday_col);
		col3=(LinearLayout)findViewById(R.id.wednesday_col);
		col4=(LinearLayout)findViewById(R.id.thursday_col);
		col5=(LinearLayout)findViewById(R.id.friday_col);
		col6=(LinearLayout)findViewById(R.id.saturday_col);
		col7=(LinearLayout)findViewById(R.id.sunday_col);
		
        hc[0]=(TextView) findViewById(R.id.hc1);
        hc[1]=(TextView) findViewById(R.id.hc2);
        hc[2]=(TextView) findViewById(R.id.hc3);
        hc[3]=(TextView) findViewById(R.id.hc4);
        hc[4]=(TextView) findViewById(R.id.hc5);
        hc[5]=(TextView) findViewById(R.id.hc6);
        hc[6]=(TextView) findViewById(R.id.hc7);
        
    	days[0]=getString(R.string.monday);
    	days[1]=getString(R.string.tuesday);
    	days[2]=getString(R.string.wednesday);
    	days[3]=getString(R.string.thursday);
    	days[4]=getString(R.string.friday);
    	days[5]=getString(R.string.saturday);
    	days[6]=getString(R.string.sunday);
    	 
    	borderSaturday=(LinearLayout)findViewById(R.id.saturday_border);
    	borderSunday=(LinearLayout)findViewById(R.id.sunday_border);
    	
      
    	final GestureDetector gestureDetector = new GestureDetector(new MyGestureDetector(this, TimeTable.class));
        gestureListener = new View.OnTouchListener() {
                public boolean onTouch(View v, MotionEvent event) {
                    // Returns true only when the detector consumes the event, so views below still
                    // get touches it does not use.
                    if (gestureDetector.onTouchEvent(event))
                        return  true;
                    else
                        return false;
                }
        };
        // Drawn once the listener exists, so that the cells, which take the touches, pass flings on.
        displayData();
     
        
        View hours_col =  this.findViewById(R.id.hours_col);
        View monday_col =  this.findViewById(R.id.monday_col);
        View tuesday_col =  this.findViewById(R.id.tuesday_col);
        View wednesday_col =  this.findViewById(R.id.wednesday_col);
        View thursday_col =  this.findViewById(R.id.thursday_col);
        View friday_col =  this.findViewById(R.id.friday_col);
        View saturday_col =  this.findViewById(R.id.saturday_col);
        View sunday_col =  this.findViewById(R.id.sunday_col);
        
        
        // The outer layout and all eight columns share the listener, so a fling over empty space
        // reaches the detector as well as one over a cell.
        monday_col.setOnTouchListener(gestureListener);
        tuesday_col.setOnTouchListener(gestureListener);
        wednesday_col.setOnTouchListener(gestureListener);
        thursday_col.setOnTouchListener(gestureListener);
        friday_col.setOnTouchListener(gestureListener);
        saturday_col.setOnTouchListener(gestureListener);
        sunday_col.setOnTouchListener(gestureListener);
        hours_col.setOnTouchListener(gestureListener);
        linearOverView.setOnTouchListener(gestureListener);
             
    }
    
    private void displayData(){
              
        // A new adapter is opened on each redraw and closed at the end of this method; getMinimum,
        // getMinimumH, getMaximum and getHours all query mDbHelper and need it open.
        mDbHelper = new TTDbAdapter(this);
        mDbHelper.open();
        
        int autoW=Utilities.getAutoWeek();
        
        for (int i=0;i<7;i++){
        	// Day name i goes to header (wOfs+i)%7; with wOfs 1, Monday shows in the second header
        	// and Sunday wraps round to the first.
        	hc[(TimeTable.wOfs+i)%7].setText(days[i]); 
        }
                
        // The hour column goes first; getHours places day cells against the whole hour that
        // getMinimumH finds, which is also the hour of getHoursCol's first label.
        getHoursCol(autoW);        
        getHours(0,autoW);
        getHours(1,autoW);
        getHours(2,autoW);
        getHours(3,autoW);
        getHours(4,autoW);
        getHours(5,autoW);
        
        // The view stays hidden on screen; View2JPG shows it only while drawing the grid into a
        // bitmap.
        tvOpt.setVisibility(TextView.INVISIBLE);
        getHours(6,autoW);
        
       // With weekend days off, the last two columns and their borders use GONE, so they take no
       // space and the five remaining columns share the width.
       if(TimeTable.weekendDays==true){
        	col6.setVisibility(LinearLayout.VISIBLE);
          	col7.setVisibility(LinearLayout.VISIBLE);	
          	borderSaturday.setVisibility(LinearLayout.VISIBLE);
          	borderSunday.setVisibility(LinearLayout.VISIBLE);
        }
        else {
        	col6.setVisibility(LinearLayout.GONE);
        	col7.setVisibility(LinearLayout.GONE);
        	borderSaturday.setVisibility(LinearLayout.GONE);
          	borderSunday.setVisibility(LinearLayout.GONE);
        }
        mDbHelper.close();
    	
    }
    
    private void removeDisplayedData(){
    	// Keeps the first two children of each column and removes everything after them, which
    	// clears the cells before displayData runs again.
    	col0.removeViews(2,col0.getChildCount()-2);
    	
    	col1.removeViews(2,col1.getChildCount()-2);
    	col2.removeViews(2,col2.getChildCount()-2);
    	col3.removeViews(2,col3.getChildCount()-2);
    	col4.removeViews(2,col4.getChildCount()-2);
    	col5.removeViews(2,col5.getChildCount()-2);
    	col6.removeViews(2,col6.getChildCount()-2);
    	col7.removeViews(2,col7.getChildCount()-2);
    }

  
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
       boolean handled = false;
       // Back returns to TimeTable and closes this screen instead of popping the stack, with a
       // slide animation.
       if (keyCode == KeyEvent.KEYCODE_BACK) {
    	  //timetable activity
    	  Intent intent = new Intent(Overview.this, TimeTable.class);
          startActivity(intent); 
          finish();
          overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
          handled = true;
       }
       else {
              handled = super.onKeyUp(keyCode, event);
       }
       return handled;
    }
    
    
  /**
   * Builds one grid cell: at most two lines with an ellipsis at the end, and a height in pixels
   * from the caller. When sbox is given, a tap shows its details in a long toast. The gesture
   * listener is attached to every cell, because cells are clickable and would otherwise keep the
   * touches that flings need.
   */
  public TextView setTextStyle (TextView tv, CharSequence text, int colorb, int colort, int height, int size,int gravity,final SBox sbox){
		
    		tv.setText(text);                   
            tv.setBackgroundColor(colorb);
            tv.setTextColor(colort);
            tv.setTextSize(size);
            tv.setLines(2);
            tv.setHeight(height);
            tv.setPadding(2,0,2,0);
            tv.setEllipsize(TextUtils.TruncateAt.END);
            tv.setFocusableInTouchMode(false);
            tv.setGravity(gravity);
            tv.setClickable(true);
            if (sbox!=null) {
            	tv.setTag(sbox);
            	tv.setOnClickListener(new View.OnClickListener() {

           		 public void onClick(View v) {
         		    	String sbx=sbox.toString();
         		    	createToast(sbx);
            		  }
        		});
            }
            tv.setOnTouchListener(gestureListener);
			
    	
    	
    	return tv;
    }
  
  private void createToast (String sbx){
	  Toast.makeText(this,sbx,Toast.LENGTH_LONG).show();
  }
  
  public class SBox {
  	String subject="";
  	String teacher="";
  	String location="";
  	String start="";
  	String stop="";

  	SBox(String subject, String teacher, String location,String start, String stop){
  		this.subject=subject;
  		this.teacher=teacher;
  		this.location=location;
  		this.start=start;
  		this.stop=stop;
  		
  	}
  	  	
  	public String toString(){
  		// One block per slot, for example "Math\nT1 R2\n08:00 >> 08:45"; start and stop are
  		// already formatted by getHours.
  		String strsb=subject+"\n"+teacher+" "+location+"\n"+start+" >> "+stop;
  		return strsb;
  	}
  	
  }
    
 // addline
	public View setLayoutBorder(int color){
			
		// A one-pixel-high line in the given colour, used to close the hour column.
		View v = new View(this);
		v.setBackgroundColor(color);
		
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, 1);
		v.setLayoutParams(params);
		return v;
	}
	
	/**
	 * Returns the start, in minutes since midnight, of the first usable row of fetchWeekNotes,
	 * e.g. "08:15" gives 495. Rows with an unset time are skipped, and so are Week "" and, when
	 * weekend days are hidden, the days of the two hidden columns ((wOfs+week)%7 at 5 or 6).
	 * Returns -1 if there are no rows or none is usable. Times must be in "HH:MM" form, or
	 * parseInt throws.
	 */
	public  int getMinimum(int autoWeek){
		int minutesStart=-1;
		
		Cursor c = mDbHelper.fetchWeekNotes(autoWeek);
		
		int cs=c.getCount();
		if (cs==0){
			c.close();
			return -1;
		}
		else {
	
		for (int x=0;x<cs;x++){
			c.moveToPosition(x);
			
			
			String start=c.getString(c.getColumnIndexOrThrow("StartH"));
			String stop=c.getString(c.getColumnIndexOrThrow("StopH"));
			String week=c.getString(c.getColumnIndexOrThrow("Week"));
			
			
			 if(TimeTable.weekendDays==false){
			if ( week.equals("") || (TimeTable.wOfs + Integer.parseInt(week)) % 7 >= 5) continue;
			 }

			if (start.equals("-- : --") || stop.equals("-- : --")) continue;
			minutesStart=Integer.parseInt(start.substring(0,2))*60+Integer.parseInt(start.substring(3,5));
			break;
						
		}
		if (c!=null)c.close();
		}
		return minutesStart;
		 
	}
	

	
	/**
	 * Same selection as getMinimum but drops the minutes, so "08:15" gives 480; day columns are
	 * measured from this whole hour so they line up with the hour labels.
	 */
	public  int getMinimumH(int autoWeek){
		int minutesStart=-1;
		
		Cursor c = mDbHelper.fetchWeekNotes(autoWeek);
		
		int cs=c.getCount();
		if (cs==0){
			c.close();
			return -1;
		}
		else {
	
		for (int x=0;x<cs;x++){
			c.moveToPosition(x);
			
			
			String start=c.getString(c.getColumnIndexOrThrow("StartH"));
			String stop=c.getString(c.getColumnIndexOrThrow("StopH"));
			String week=c.getString(c.getColumnIndexOrThrow("Week"));
			
			
			 if(TimeTable.weekendDays==false){
			if ( week.equals("") || (TimeTable.wOfs + Integer.parseInt(week)) % 7 >= 5) continue;
			 }
			if (start.equals("-- : --") || stop.equals("-- : --")) continue;
			// Only the hour digits count here, which makes the top spacer in getHours include the
			// minutes past the hour.
			minutesStart=Integer.parseInt(start.substring(0,2))*60;
			break;
						
		}
		if (c!=null)c.close();
		}
		return minutesStart;
		 
	}
	
	/**
	 * Walks the rows in the order fetchWeekNotesDesc returns them and takes the stop time of the
	 * first usable one. Subtracting 1 keeps an end exactly on the hour out of the next hour:
	 * "17:00" gives 1019, so getHoursCol's last label is 16. An empty cursor gives -2; rows with
	 * none usable give 0-1 = -1.
	 */
	public int getMaximum(int autoWeek){
		int minutesStart=0;
			
		Cursor c = mDbHelper.fetchWeekNotesDesc(autoWeek);
	
		int cs=c.getCount();
		if (cs==0){
			c.close();
			return -2;
		}
		else {
	
		for (int x=0;x<cs;x++){
			c.moveToPosition(x);
			String week=c.getString(c.getColumnIndexOrThrow("Week"));
		
			String start=c.getString(c.getColumnIndexOrThrow("StartH"));
			String stop=c.getString(c.getColumnIndexOrThrow("StopH"));
			
			
			 if(TimeTable.weekendDays==false){
			if ( week.equals("") || (TimeTable.wOfs + Integer.parseInt(week)) % 7 >= 5) continue;
			 }

			if (start.equals("-- : --") || stop.equals("-- : --")) continue;
			minutesStart=Integer.parseInt(stop.substring(0,2))*60+Integer.parseInt(stop.substring(3,5));
			break;
						

		}
		
		if (c!=null)c.close();
		}
		return minutesStart-1;
		 
		
	}
	// draws column days/day
	public int getHours(int week, int autoWeek) {

		LinearLayout col=col1;
		// vstart and vstop hold the previous slot's times; -1 means no slot has been placed yet.
		int vstop=-1;
		int vstart=-1;
		
		Cursor c = mDbHelper.fetchAllNotes(week,autoWeek);

		int cs=c.getCount();
		
		int wt=(TimeTable.wOfs+week)%7;
		
		switch (wt){
		case 0:
			col=col1;
			break;
		case 1:
			col=col2;
			break;
		case 2:col=col3;
			break;
		case 3:col=col4;
			break;
		case 4:col=col5;
			break;
		case 5:col=col6;
			break;
		case 6:col=col7;
			break;
		}
		if (cs==0){
			c.close();
		}	
		else {
		for (int x=0;x<cs;x++){
			c.moveToPosition(x);
			
			String start=c.getString(c.getColumnIndexOrThrow("StartH"));
			String stop=c.getString(c.getColumnIndexOrThrow("StopH"));
			
			// Rows whose start or stop time is unset are skipped and leave no spacer, so the next
			// spacer is measured from the last placed slot.
			if (start.equals("-- : --") || stop.equals("-- : --")) continue;
			
			String currentSubject=c.getString(c.getColumnIndexOrThrow("Class"));
			
			String currentTeacher=c.getString(c.getColumnIndexOrThrow("Teacher"));
			String currentLocation=c.getString(c.getColumnIndexOrThrow("Location"));
			String currentStart=c.getString(c.getColumnIndexOrThrow("StartH"));
			String currentStop=c.getString(c.getColumnIndexOrThrow("StopH"));
			
			int bkColor=c.getInt(c.getColumnIndexOrThrow("BkColor"));
			int txColor=c.getInt(c.getColumnIndexOrThrow("TxColor"));
			
			TextView tv;
			
			if (!hashColor.containsKey(currentSubject)){
				int colorI=cpos%9;
				hashColor.put(currentSubject, colorI);
				cpos++;
			}
			
			// Saves the previous slot before vstart and vstop are overwritten by this row.
			int v2=vstop;
			int v1=vstart;
						

			// Times are "HH:MM"; "09:30" gives 9*60+30 = 570 minutes.
			vstart=Integer.parseInt(start.substring(0,2))*60+Integer.parseInt(start.substring(3,5));
			vstop=Integer.parseInt(stop.substring(0,2))*60+Integer.parseInt(stop.substring(3,5));
			
			// first entry with a set time
			if (v2==-1) {
				// Top spacer: with the first slot at 08:15 and vmin 480, the spacer is 15 minutes
				// tall, which at scale 180 is 45 pixels.
				int vmin=getMinimumH(autoWeek);
				//top spacer
				if (vmin>-1){
					int startHeight=vstart-vmin;
					tv=new TextView(this);
					// 0xFFFFFF has zero alpha, so spacers are transparent.
					col.addView(setTextStyle(tv,"",0xFFFFFF,0xFFFFFF,scaleY*(startHeight)/60,15,Gravity.CENTER,null));
				}
			}
			int hourHeight=vstop-vstart;
			int hourHeightprev=v2-v1;
									
			//spacer between
			if (v2>-1) {
				// Gap from the previous stop to this start; the height relies on this row starting
				// no earlier than the previous stop.
				int breakHeight=vstart-v2;
				//correct aligning rounding errors
				int correction=(breakHeight+hourHeightprev)*scaleY/60-(scaleY*breakHeight/60+scaleY*hourHeightprev/60);
				
				col.addView(setTextStyle(new TextView(this),"",0xFFFFFF,0xFFFFFF,scaleY*breakHeight/60+correction,15,Gravity.CENTER,null));
			}

			//time slot
			tv=new TextView(this);
			// Slot cell in the row's own colours; the toast times go through Utilities.formatTime
			// with the AM/PM setting.
			col.addView(setTextStyle(tv,currentSubject,bkColor,txColor,scaleY*hourHeight/60,15,Gravity.CENTER,new SBox(currentSubject, currentTeacher, currentLocation,Utilities.formatTime(currentStart, TimeTable.amPM),Utilities.formatTime(currentStop, TimeTable.amPM))));
		}
		c.close();
		}
		return -1;
	}
	
	
	
	public void getHoursCol(int autoWeek) {
		// Two greys alternate by hour parity, so neighbouring hour rows stand apart.
		int[] colorTable = new int[] {0xFFECECEC,0xFFDEDEDE};
		
		
		// Integer division sends the -1 and -2 results to hour 0. When both ends are 0, no labels
		// and no border are drawn.
		int firstHour=getMinimum(autoWeek)/60;
		int lastHour=getMaximum(autoWeek)/60;
		if (firstHour>0 || lastHour>0)
		{
			//Hour Label Loop
			boolean am=false;
			boolean pm=false;
			// One row per hour from first to last inclusive; 8 to 16 gives nine rows, each scaleY
			// tall.
			for (int i=firstHour;i<=lastHour;i++){
				
				if (TimeTable.amPM==true) {
			
					// The first morning hour is split into an "AM" line of a third of scaleY and
					// the number in two thirds; with 180 that is 60 + 120. Later morning hours
					// fall to the full-height branch below.
					if ((!am) && i<12){
						am=true;
						
						col0.addView(setTextStyle(new TextView(this),"AM",colorTable[i%2],0xff000000,scaleY*1/3,10,Gravity.CENTER_HORIZONTAL , null));
						col0.addView(setTextStyle(new TextView(this),i+"",colorTable[i%2],0xff000000,scaleY*2/3,15,Gravity.CENTER_HORIZONTAL , null));
					}
					// hour full
					else if (i>=12) {
						            	// Hours from 12 on become 12-hour labels: 12 stays 12 and
						            	// 13 becomes 1. The first of them carries the "PM" line in
						            	// the same way.
						            	int h=i-12;
						            	if (h==0) h=12;
						            	
						            	if (!pm) {
						            			pm=true;
						            			col0.addView(setTextStyle(new TextView(this),"PM",colorTable[i%2],0xff000000,scaleY*1/3,10,Gravity.CENTER_HORIZONTAL , null));
						            			col0.addView(setTextStyle(new TextView(this),h+"",colorTable[i%2],0xff000000,scaleY*2/3,15,Gravity.CENTER_HORIZONTAL , null));
						            	}
						            	else {
						            		col0.addView(setTextStyle(new TextView(this),h+"",colorTable[i%2],0xff000000,scaleY,15,Gravity.CENTER , null));
						            	}
						              	
				
					}
						//hour full
						else {
						
							col0.addView(setTextStyle(new TextView(this),i+"",colorTable[i%2],0xff000000,scaleY,15,Gravity.CENTER , null));
	
						}
				
				
					}
				else {	
						 
						// In 24-hour mode every label comes from TTEdit.pad at full row height.
						col0.addView(setTextStyle(new TextView(this),TTEdit.pad(i),colorTable[i%2],0xff000000,scaleY,15,Gravity.CENTER , null));
						
				}
				
		}
	 
		 // Closing line under the last hour label.
		 col0.addView(setLayoutBorder(0xffcccccc));
		}
	}
	
	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
        boolean result = super.onCreateOptionsMenu(menu);
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.overviewmenu, menu);
        return result;
    }
	
	 @Override
    public boolean onMenuItemSelected(int featureId, final MenuItem item) {
        boolean result = true;
        
 switch (item.getItemId()) {
        	
        	case R.id.SIZE_MAX_ID:
                increaseY();
               break;
        	case R.id.SIZE_MIN_ID:
                 decreaseY();
                break;
        	case R.id.EXPORT2JPG_ID:
                showDialog(EXPORT_JPG_ID);
                 break;
            case R.id.SHAREFILE_ID:
            	    sendFile(this);
            	    break;
            // This item opens the same export dialog as EXPORT2JPG_ID.
            case R.id.SILENT_ID:
                showDialog(EXPORT_JPG_ID);
                break;
               
  default:
          result = super.onMenuItemSelected(featureId, item);
         
      }
        
      return result;
    }
	 
	 
	 public void increaseY(){
		 // Each step is 10 pixels per hour, capped at 1000. The value is saved before the grid is
		 // cleared and redrawn at the new scale.
		 scaleY+=10;
		
		 if (scaleY>1000) scaleY=1000;
		 SharedPreferences settings = getSharedPreferences("Mysettings", 0);
		 SharedPreferences.Editor editor = settings.edit();
		 editor.putInt("scale_y",scaleY);
		 editor.commit();
		 
		 removeDisplayedData();
		 displayData();
	 }
	 
	 public void decreaseY(){
		 // Lowers the scale by 10, floored at 50, then saves and redraws the same way as
		 // increaseY.
		 scaleY-=10;
		 
		 if (scaleY<50) scaleY=50;
		 SharedPreferences settings = getSharedPreferences("Mysettings", 0);
		 SharedPreferences.Editor editor = settings.edit();
		 editor.putInt("scale_y",scaleY);
		 editor.commit();
		 
		 removeDisplayedData();
		 displayData();
	 }
	
	 @Override
     protected Dialog onCreateDialog(int id) {
       Dialog dialog;
       switch(id) {
         case EXPORT_JPG_ID:
           dialog = createJPEGAlertDialog();
           break;
         case OVERWRITE_JPG_ID:
           dialog = createOverwriteAlertDialog();
           break;
         default:
           dialog = null;
       }
       return dialog;
     }
 View viewjpeg, viewwr;
 android.app.AlertDialog.Builder jpegbuilder, wrbuilder;
 EditText fileEdit;
 LinearLayout linearOverView;
 TextView tvOpt;
 
 private Dialog createJPEGAlertDialog() {
   jpegbuilder = new AlertDialog.Builder(this);
   jpegbuilder.setTitle(R.string.export_item);
   viewjpeg = View.inflate(this, R.layout.save_box, null);
   jpegbuilder.setView(viewjpeg);
   fileEdit = (EditText) viewjpeg.findViewById(R.id.file_save_path);

   jpegbuilder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
     public void onClick(DialogInterface dialog, int id) {
    
    	 // ".jpg" is always appended to the typed name. An existing file opens the overwrite
    	 // dialog, which reads the same fileEdit text again.
    	 String filestr=fileEdit.getText()+".jpg";
    	 File file=new File(filestr);
    	 
    	 if (file.exists()){
    		showDialog(OVERWRITE_JPG_ID);
    	 }
    	 else {
    		 new View2JPG(linearOverView,tvOpt,filestr).save2jpeg(true);
    	 }
       dialog.dismiss();
     }
   });
   jpegbuilder.setNegativeButton(R.string.cancel,
       new DialogInterface.OnClickListener() {
         public void onClick(DialogInterface dialog, int id) {
           dialog.dismiss();
         }
       });
   return jpegbuilder.create();
 }

 private Dialog createOverwriteAlertDialog() {
   return new AlertDialog.Builder(this).setMessage(R.string.ask_overwrite)
       .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
         public void onClick(DialogInterface dialog, int id) {
                                  	 
        	 new View2JPG(linearOverView,tvOpt,fileEdit.getText()+".jpg").save2jpeg(true);
              dialog.dismiss();
         }
       })
       .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
         public void onClick(DialogInterface dialog, int id) {
           dialog.dismiss();
         }
       }).create();
 }
      		 		 
 private View.OnTouchListener gestureListener;
 
 /**
  * Draws a layout into a bitmap and writes it as a JPEG to a path given at construction.
  */
 public class View2JPG{

	    LinearLayout lOverview;
	    String file;
	    TextView tvOpt;
	    View2JPG(LinearLayout lOver, TextView tvi, String f){
	    lOverview=lOver;
	    file=f;
	    tvOpt=tvi;	
	    }

	    public void save2jpeg(boolean showToast){
	        OutputStream bstream=null;
	        try {
	     // The bitmap takes the layout's current size, so the grid must already be laid out; a
	     // zero width or height makes createBitmap throw, and the catch below handles it.
	     Bitmap timetabBitmap=Bitmap.createBitmap(lOverview.getWidth(), lOverview.getHeight(), Bitmap.Config.ARGB_8888);
	    
	     Canvas canvas=new Canvas(timetabBitmap);

	     // tvOpt is shown only for this draw, so it appears in the image but not on screen.
	     tvOpt.setVisibility(TextView.VISIBLE);
	     lOverview.draw(canvas);
    
	       int lindex=file.lastIndexOf("/");
	       // Creates the parent folders when the path has a '/' after its first character; a bare
	       // file name gets none.
	       if (lindex>0){
	   	    	File f = new File(file.substring(0,lindex));
	   	    	f.mkdirs();
	   	    }
	       
	     bstream=new BufferedOutputStream(new FileOutputStream(file));
	     // Quality 100 is the highest JPEG setting.
	     timetabBitmap.compress(Bitmap.CompressFormat.JPEG, 100, bstream);
	     bstream.flush();
	     bstream.close();
	     tvOpt.setVisibility(TextView.INVISIBLE);
	     
	     if (showToast) createToast(getString(R.string.toastsaved));
	    } 
	    catch (Exception e) {
	        tvOpt.setVisibility(TextView.INVISIBLE);
	        if (bstream!=null) try { bstream.close(); } catch (IOException e2) {}
	        createToast(getString(R.string.toasterror));
	        e.printStackTrace();
	    } 
	    }
 }
 
 
 public void sendFile(Context context) {
    // Saves the grid to a fixed path without a toast, then offers that same file through a share
    // chooser with any MIME type.
    new View2JPG(linearOverView,tvOpt,"sdcard/aptime/_aptimgsend000.jpg").save2jpeg(false);
	 	
	    
	Intent sendIntent = new Intent(Intent.ACTION_SEND);
    sendIntent.putExtra(Intent.EXTRA_STREAM,  Uri.parse("file:///sdcard/aptime/_aptimgsend000.jpg"));
    sendIntent.setType("*/*");
    context.startActivity(Intent.createChooser(sendIntent, "Title:"));      
 }
 
 /**
  * Starts goto_cls and finishes the given activity, so back does not return to it.
  */
 public void startNewActivity(Activity _activity,	Class goto_cls){
     	
     	Intent i = new Intent(_activity, goto_cls);
     	_activity.startActivity(i);
     	_activity.finish();
 	
     }
  

}
