/*
 * Lets the user configure an app widget by dragging template images onto seven weekday rows, one
 * template per day, plus a "current day" check box. onCreate reads the widget id from the
 * launching intent, loads each day's saved template key and the option from a shared preferences
 * file, and shows small previews. onTouch runs a drag from a template button to a row, but it only
 * changes the in-memory weekKeyColors array. Nothing is written until Save, which stores all seven
 * keys and the option, passes the widget to AptWidget.onStart and returns RESULT_OK with the id.
 * The static helpers build keys of the form WIDGET_INDX_<id>_<day or option name>, so each widget
 * id keeps separate settings.
 */
package info.selvodor.aplustimetable;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.flurry.android.FlurryAgent;

import info.selvodor.aplustimetable.widgets.WidgetCollector;
import info.selvodor.aplustimetable.widgets.WidgetUtils;

import java.util.HashMap;
import java.util.Map;

public class ConfAptWidget extends Activity implements View.OnTouchListener {

	/**
	 * Shared preferences file used by every helper here and by the analytics switch in onDestroy.
	 */
	private static final String PREF_FILE = "Mysettings";

	private static final int DEFAULT_TEMPLATE = R.drawable.widget_green1;
	/**
	 * Small preview drawable shown for a day in onCreate when its stored key cannot be resolved.
	 */
	private static final int DEFAULT_TEMPLATE_SMALL = R.drawable.widget_green1_small;
	
	/**
	 * Template key used when nothing is stored for a day, when resolving a stored key fails, and
	 * when a touch starts before any key has been chosen.
	 */
	private static final String DEFAULT_KEY_WIDGET = WidgetUtils.KEY_GREEN_W1;
	
	/**
	 * Prefix of every preference key; the widget id and a day index or option name are appended
	 * with underscores, so widget 12, day 3 gives WIDGET_INDX_12_3.
	 */
	private static final String PREF_PREFIX_KEY = "WIDGET_INDX";
	
	/**
	 * Values of status: ACTION_DOWN sets START_DRAGGING and ACTION_UP sets STOP_DRAGGING, so move
	 * events only drag between the two.
	 */
	private static final int START_DRAGGING = 0;
	private static final int STOP_DRAGGING = 1;
	
	/**
	 * Option key for the current-day check box; its stored value is VALUE_YES or VALUE_NO.
	 */
	public static final String PREF_WIDGET_OPTION_CURRENT_DAY = "WIDGET_OPTION_CURRENT_DAY";
	public static final String VALUE_YES = "YES";
	public static final String VALUE_NO = "NO";
	
	
	/**
	 * Id of the widget being configured; it stays INVALID_APPWIDGET_ID if the intent carries none.
	 */
	int mAppWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;
	/**
	 * Chosen template key for each day, with index 0 for Monday through 6 for Sunday. onCreate
	 * fills it, drops in onTouch change it, and only Save writes it out. Because it is static,
	 * every instance of this activity shares it.
	 */
	private static String[] weekKeyColors=new String[7];
	
	
	private LinearLayout layoutMonday;
	private LinearLayout layoutTuesday; 
	private LinearLayout layoutWednesday;
	
	private LinearLayout layoutThursday; 
	private LinearLayout layoutFriday;
	private LinearLayout layoutSaturday;
	private LinearLayout layoutSunday; 
	
	private LinearLayout layoutTemplates;
	private ScrollView scrollView;
	
	private ImageView mondayImage;
	private ImageView tuesdayImage;
	private ImageView wednesdayImage;
	
	private ImageView thursdayImage;
	private ImageView fridayImage;
	private ImageView saturdayImage;
	private ImageView sundayImage;
	
	private ImageButton widget_yellow1;
	private ImageButton widget_pink1;
	private ImageButton widget_green1;
	private ImageButton widget_orange1;
	private ImageButton widget_purple1;
	private ImageButton widget_blue1;
	private ImageButton widget_red1;
	private ImageButton widget_grey1;
	private ImageButton widget_transp1;
	
	private FrameLayout layout;
	private FrameLayout.LayoutParams params;
	private ImageView image = null;
	
	private ImageButton buttonSave;
	private ImageButton buttonRight;
	private ImageButton buttonLeft;
	
    /**
     * Preview images in the same Monday-to-Sunday order as weekKeyColors, so one index addresses
     * both.
     */
    private ImageView[] prevImages = new ImageView[7];
    
    /**
     * Looks up templates by key, giving the full-size drawable for the floating image and the
     * small one for the day previews.
     */
    private WidgetCollector widgetColors = null;

    /**
     * Key of the template picked on the last ACTION_DOWN; it is empty until the first touch.
     */
    private String selKeyWidget = "";
    /**
     * Full-size and small drawable ids of that template, cached on ACTION_DOWN for the drop on
     * ACTION_UP.
     */
    private int drawableImg = 0;
    private int drawableImgSmall = 0;
    
    /**
     * Horizontal scroll offset of the template strip, changed in steps of 50 by the arrow buttons;
     * it is static and reset to 0 at the end of onCreate.
     */
    private static int scrollX;
    private int totalWidth = 0;
    private int status;

    
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle icicle)
    {
        super.onCreate(icicle);

        setContentView(R.layout.appwidget_configure);
        
        // The root frame takes focus, and it also hosts the floating image added during a drag.
        layout=(FrameLayout)findViewById(R.id.LinearLayout01);
        layout.setFocusable(true);
        layout.setFocusableInTouchMode(true);
        layout.requestFocus();

        // Set to cancelled first, so that leaving by any path other than Save (back, or the
        // invalid-id finish below) reports no configuration to the widget host.
        setResult(RESULT_CANCELED);

        // Find the widget id from the intent. 
        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        if (extras != null) {
            mAppWidgetId = extras.getInt(
                    AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
        }
        // If they gave us an intent without the widget id, just bail.
        if (mAppWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
            finish();
        }
        
        // One wrap-content params object is reused for every floating image; the image's position
        // comes from its padding, not from these params.
        params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        
        layoutMonday = (LinearLayout)findViewById(R.id.layoutMonday);
        layoutTuesday = (LinearLayout)findViewById(R.id.layoutTuesday);
        layoutWednesday= (LinearLayout)findViewById(R.id.layoutWednesday);
        
        layoutThursday = (LinearLayout)findViewById(R.id.layoutThursday);
        layoutFriday = (LinearLayout)findViewById(R.id.layoutFriday);
        layoutSaturday = (LinearLayout)findViewById(R.id.layoutSaturday);
        layoutSunday = (LinearLayout)findViewById(R.id.layoutSunday);
        
        layoutTemplates = (LinearLayout)findViewById(R.id.layoutTemplates);
        scrollView = (ScrollView)findViewById(R.id.viewDayScroll);
        
        mondayImage=(ImageView)findViewById(R.id.monday_view);
        tuesdayImage=(ImageView)findViewById(R.id.tuesday_view);
        wednesdayImage=(ImageView)findViewById(R.id.wednesday_view);
        
        thursdayImage=(ImageView)findViewById(R.id.thursday_view);
        fridayImage=(ImageView)findViewById(R.id.friday_view);
        saturdayImage=(ImageView)findViewById(R.id.saturday_view);
        sundayImage=(ImageView)findViewById(R.id.sunday_view);
        
        prevImages[0] = mondayImage;
        prevImages[1] = tuesdayImage;
        prevImages[2] = wednesdayImage;
        
        prevImages[3] = thursdayImage;
        prevImages[4] = fridayImage;
        prevImages[5] = saturdayImage;
        prevImages[6] = sundayImage;
        
        
        // Each of the nine template buttons keeps a drawing cache and routes its touches to
        // onTouch, which tells them apart by view id.
        widget_yellow1=(ImageButton)findViewById(R.id.ImageViewWidget1);
        widget_yellow1.setDrawingCacheEnabled(true);
				
        widget_yellow1.setOnTouchListener(this);
        
        widget_pink1=(ImageButton)findViewById(R.id.ImageViewWidget2);
        widget_pink1.setDrawingCacheEnabled(true);
				
        widget_pink1.setOnTouchListener(this);
        
        widget_green1=(ImageButton)findViewById(R.id.ImageViewWidget3);
        widget_green1.setDrawingCacheEnabled(true);
				
        widget_green1.setOnTouchListener(this);
        
        widget_orange1=(ImageButton)findViewById(R.id.ImageViewWidget4);
        widget_orange1.setDrawingCacheEnabled(true);
				
        widget_orange1.setOnTouchListener(this);
        
        widget_purple1=(ImageButton)findViewById(R.id.ImageViewWidget5);
        widget_purple1.setDrawingCacheEnabled(true);
				
        widget_purple1.setOnTouchListener(this);
        
        widget_blue1=(ImageButton)findViewById(R.id.ImageViewWidget6);
        widget_blue1.setDrawingCacheEnabled(true);
				
        widget_blue1.setOnTouchListener(this);
        
        widget_red1=(ImageButton)findViewById(R.id.ImageViewWidget7);
        widget_red1.setDrawingCacheEnabled(true);
				
        widget_red1.setOnTouchListener(this);
        
        widget_grey1=(ImageButton)findViewById(R.id.ImageViewWidget8);
        widget_grey1.setDrawingCacheEnabled(true);
				
        widget_grey1.setOnTouchListener(this);
      
        widget_transp1=(ImageButton)findViewById(R.id.ImageViewWidget9);
        widget_transp1.setDrawingCacheEnabled(true);
				
        widget_transp1.setOnTouchListener(this);
      
        widgetColors = WidgetUtils.createColorWidgets();
        
        
        buttonSave = (ImageButton) findViewById(R.id.buttonSaveView);
        buttonSave.setOnClickListener(mOnClickListenerSave);
        
        buttonRight = (ImageButton) findViewById(R.id.buttonRight);
        buttonRight.setOnClickListener(mOnClickListenerRight);
        
        buttonLeft = (ImageButton) findViewById(R.id.buttonLeft);
        buttonLeft.setOnClickListener(mOnClickListenerLeft);
        
        // Load each day's stored key (or the default) and show its small drawable. If resolving it
        // throws, the day falls back to the default key and the default small preview.
        for (int i=0;i<7;++i) {
        	try {
        		weekKeyColors[i]=loadWidgetPref(this, mAppWidgetId,i);
        		prevImages[i].setBackgroundResource(widgetColors.get(weekKeyColors[i]).getDrawableSmall());
        	}catch(Exception e) {
        		weekKeyColors[i]=DEFAULT_KEY_WIDGET;
        		prevImages[i].setBackgroundResource(DEFAULT_TEMPLATE_SMALL); 
        	}
		}
        
        // With no stored value this returns VALUE_NO; only an exact NO leaves the box unchecked,
        // and any other string checks it.
        String checkedOptionValue = loadWidgetPrefOption(this, mAppWidgetId,PREF_WIDGET_OPTION_CURRENT_DAY);
        CheckBox checkOption=(CheckBox) findViewById(R.id.checkCurrentDay);
        
        
        if (checkedOptionValue.equals(ConfAptWidget.VALUE_NO))
        	checkOption.setChecked(false);
        else
        	checkOption.setChecked(true);

        // Starts the template strip offset from 0 for this screen, since the static value may
        // still hold an earlier one.
        scrollX = 0;
        
    }
    
    
   /**
    * Stores one day's template key under WIDGET_INDX_<widgetid>_<day> and commits synchronously;
    * Save calls it for days 0 to 6.
    */
   static void saveWidgetPref(Context context, int widgetid, int day, String keyColor) {
        SharedPreferences.Editor prefs = context.getSharedPreferences(PREF_FILE,0).edit();
        
         prefs.putString(PREF_PREFIX_KEY+"_"+widgetid+"_"+day,keyColor);
         prefs.commit();
    }
    
   /**
    * Uses the same key scheme with the option name in place of the day, e.g.
    * WIDGET_INDX_12_WIDGET_OPTION_CURRENT_DAY.
    */
   static void saveWidgetPrefOption(Context context, int widgetid, String optionName, String optionValue) {
       SharedPreferences.Editor prefs = context.getSharedPreferences(PREF_FILE,0).edit();
       
        prefs.putString(PREF_PREFIX_KEY+"_"+widgetid+"_"+optionName,optionValue);
        prefs.commit();
   }
    
   /**
    * Returns the stored key for the day, or DEFAULT_KEY_WIDGET if none is stored or the read
    * throws.
    */
   static String loadWidgetPref(Context context, int widgetid, int day) {
       String s=DEFAULT_KEY_WIDGET;
       
       try {
    	   SharedPreferences prefs = context.getSharedPreferences(PREF_FILE,0);
           s = prefs.getString(PREF_PREFIX_KEY+"_"+widgetid+"_"+day, DEFAULT_KEY_WIDGET);
       } catch (Exception e) {}
       
       return s;
   }
   
   /**
    * Returns the stored option value, or VALUE_NO if it is absent or the read throws.
    */
   static String loadWidgetPrefOption(Context context, int widgetid, String optionName) {
       String s=VALUE_NO;
       
       try {
    	   SharedPreferences prefs = context.getSharedPreferences(PREF_FILE,0);
           s = prefs.getString(PREF_PREFIX_KEY+"_"+widgetid+"_"+optionName, VALUE_NO);
       } catch (Exception e) {}
       
       return s;
   }
    
   /**
    * Removes only the per-day key and leaves the option entry in place; any exception from remove
    * or commit is swallowed.
    */
   static void deleteWidgetPref(Context context, int widgetid, int day) {
        SharedPreferences.Editor prefs = context.getSharedPreferences(PREF_FILE,0).edit();
        
        try {
           prefs.remove(PREF_PREFIX_KEY+"_"+widgetid+"_"+day);
           prefs.commit();
       } catch (Exception e) {}
    }
   
   @Override
	protected void onDestroy() {
		super.onDestroy();
		
		// Analytics stay on unless the allowFlurry preference is false. When on, a short Flurry
		// session logs one "Widget Event" with Widget=Start each time this activity is destroyed.
		final SharedPreferences mSettings = this.getSharedPreferences(PREF_FILE, 0);
		Boolean allowFlurry = mSettings.getBoolean("allowFlurry", true);
		
		if (allowFlurry) {
			FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
			Map<String, String> m = new HashMap<String, String>();
			m.put("Widget", "Start");
			FlurryAgent.onEvent("Widget Event", m);
			FlurryAgent.onEndSession(this);
		}
	}
	

	// touch listener
	public boolean onTouch(View view, MotionEvent me) {
		super.onTouchEvent(me);

		// A press on a template button records which template it is, then adds a full-size copy at
		// the touch point as the floating image.
		if (me.getAction() == MotionEvent.ACTION_DOWN) {
			int viewId=view.getId();
			status=START_DRAGGING;
			image=new ImageView(this);
			
			if (viewId==widget_yellow1.getId())
				selKeyWidget=WidgetUtils.KEY_YELLOW_W1;
			if (viewId==widget_pink1.getId())
				selKeyWidget=WidgetUtils.KEY_PINK_W1;
			if (viewId==widget_green1.getId())
				selKeyWidget=WidgetUtils.KEY_GREEN_W1;
			if (viewId==widget_orange1.getId())
				selKeyWidget=WidgetUtils.KEY_ORANGE_W1;
			if (viewId==widget_purple1.getId())
				selKeyWidget=WidgetUtils.KEY_PURPLE_W1;
			if (viewId==widget_blue1.getId())
				selKeyWidget=WidgetUtils.KEY_BLUE_W1;
			if (viewId==widget_red1.getId())
				selKeyWidget=WidgetUtils.KEY_RED_W1;
			if (viewId==widget_grey1.getId())
				selKeyWidget=WidgetUtils.KEY_GREY_W1;
			if (viewId==widget_transp1.getId())
				selKeyWidget=WidgetUtils.KEY_TRANSP_W1;
			
			// No button matched and no earlier key exists, so the default template is used.
			if (selKeyWidget=="") 
				selKeyWidget=DEFAULT_KEY_WIDGET;

			// Both drawables are cached now because the drop on ACTION_UP needs the small one.
			drawableImg = widgetColors.get(selKeyWidget).getDrawable(); 
	        drawableImgSmall = widgetColors.get(selKeyWidget).getDrawableSmall();
			
			image.setImageResource(drawableImg);
			// The image is placed in the frame by top-left padding, 100 less than the raw touch
			// point; rawX 300, rawY 500 gives padding 200, 400.
			image.setPadding((int)me.getRawX()-100,(int)me.getRawY()-100,0,0);  
			
			layout.addView(image, params);
		}
		
		// The floating image is removed and cleared here, and the row it is dropped on loses its
		// highlight. The status change makes later moves skip the drag branch until the next DOWN.
		if (me.getAction() == MotionEvent.ACTION_UP) {
			status=STOP_DRAGGING;
			
			layout.removeView(image);
			image = null;
			
			// A row is hit when rawY minus 100 plus the scroll view's offset lies strictly between
			// the row's top and bottom; rawY 600 with scrollY 120 gives 620, inside a row spanning
			// 600 to 700. Each row is tested on its own, and a hit stores the template key and
			// small preview for that day and resets the row to black.
			if (me.getRawY()-100+scrollView.getScrollY()>layoutMonday.getTop() && me.getRawY()-100+scrollView.getScrollY()<layoutMonday.getBottom()) {
				mondayImage.setBackgroundResource(drawableImgSmall);
				weekKeyColors[0]=selKeyWidget;
				layoutMonday.setBackgroundColor(0xff000000);
			}
			
			if (me.getRawY()-100+scrollView.getScrollY()>layoutTuesday.getTop() && me.getRawY()-100+scrollView.getScrollY()<layoutTuesday.getBottom()) {
				tuesdayImage.setBackgroundResource(drawableImgSmall);
				weekKeyColors[1]=selKeyWidget;
				layoutTuesday.setBackgroundColor(0xff000000);
			}
			
			if (me.getRawY()-100+scrollView.getScrollY()>layoutWednesday.getTop() && me.getRawY()-100+scrollView.getScrollY()<layoutWednesday.getBottom()) {
				wednesdayImage.setBackgroundResource(drawableImgSmall);
				weekKeyColors[2]=selKeyWidget;
				layoutWednesday.setBackgroundColor(0xff000000);
			}
			
			if (me.getRawY()-100+scrollView.getScrollY()>layoutThursday.getTop() && me.getRawY()-100+scrollView.getScrollY()<layoutThursday.getBottom()) {
				thursdayImage.setBackgroundResource(drawableImgSmall);
				weekKeyColors[3]=selKeyWidget;
				layoutThursday.setBackgroundColor(0xff000000);
			}
			
			if (me.getRawY()-100+scrollView.getScrollY()>layoutFriday.getTop() && me.getRawY()-100+scrollView.getScrollY()<layoutFriday.getBottom()) {
				fridayImage.setBackgroundResource(drawableImgSmall);
				weekKeyColors[4]=selKeyWidget;
				layoutFriday.setBackgroundColor(0xff000000);
			}
			
			if (me.getRawY()-100+scrollView.getScrollY()>layoutSaturday.getTop() && me.getRawY()-100+scrollView.getScrollY()<layoutSaturday.getBottom()) {
				saturdayImage.setBackgroundResource(drawableImgSmall);
				weekKeyColors[5]=selKeyWidget;
				layoutSaturday.setBackgroundColor(0xff000000);
			}
			
			if (me.getRawY()-100+scrollView.getScrollY()>layoutSunday.getTop() && me.getRawY()-100+scrollView.getScrollY()<layoutSunday.getBottom()) {
				sundayImage.setBackgroundResource(drawableImgSmall);
				weekKeyColors[6]=selKeyWidget;
				layoutSunday.setBackgroundColor(0xff000000);
			}
			
		}
			
		else if (status == START_DRAGGING) {
			System.out.println("Dragging"+scrollView.getScrollY());
			if (me.getRawY()-100+scrollView.getScrollY()>layoutMonday.getTop() && me.getRawY()-100+scrollView.getScrollY()<layoutMonday.getBottom())
				layoutMonday.setBackgroundColor(0xff888888);
			else
				layoutMonday.setBackgroundColor(0xff000000);
			
			if (me.getRawY()-100+scrollView.getScrollY()>layoutTuesday.getTop() && me.getRawY()-100+scrollView.getScrollY()<layoutTuesday.getBottom())
				layoutTuesday.setBackgroundColor(0xff888888);
			else
				layoutTuesday.setBackgroundColor(0xff000000);
			
			if (me.getRawY()-100+scrollView.getScrollY()>layoutWednesday.getTop() && me.getRawY()-100+scrollView.getScrollY()<layoutWednesday.getBottom())
				layoutWednesday.setBackgroundColor(0xff888888);
			else
				layoutWednesday.setBackgroundColor(0xff000000);
			
			if (me.getRawY()-100+scrollView.getScrollY()>layoutThursday.getTop() && me.getRawY()-100+scrollView.getScrollY()<layoutThursday.getBottom())
				layoutThursday.setBackgroundColor(0xff888888);
			else
				layoutThursday.setBackgroundColor(0xff000000);
			
			if (me.getRawY()-100+scrollView.getScrollY()>layoutFriday.getTop() && me.getRawY()-100+scrollView.getScrollY()<layoutFriday.getBottom())
				layoutFriday.setBackgroundColor(0xff888888);
			else
				layoutFriday.setBackgroundColor(0xff000000);
			
			if (me.getRawY()-100+scrollView.getScrollY()>layoutSaturday.getTop() && me.getRawY()-100+scrollView.getScrollY()<layoutSaturday.getBottom())
				layoutSaturday.setBackgroundColor(0xff888888);
			else
				layoutSaturday.setBackgroundColor(0xff000000);
			
			if (me.getRawY()-100+scrollView.getScrollY()>layoutSunday.getTop() && me.getRawY()-100+scrollView.getScrollY()<layoutSunday.getBottom())
				layoutSunday.setBackgroundColor(0xff888888);
			else
				layoutSunday.setBackgroundColor(0xff000000);
	
			image.setPadding((int)me.getRawX()-100,(int)me.getRawY()-100,0,0);
			
			image.invalidate();
			
		}
		// Returning false leaves the event to the button's own touch handling.
		return false;
	
	}
	
	/**
	 * Scrolls the template strip right by 50, capped at the strip width minus the screen width.
	 * The strip width is nine times the first button's measured width plus 27, so 100 px buttons
	 * on a 480 px screen give 927 and a cap of 447.
	 */
	View.OnClickListener mOnClickListenerRight = new View.OnClickListener()
	{
	    @Override
	    public void onClick(View v)
	    {
	       	
	    	int screenWidth = getWindowManager().getDefaultDisplay().getWidth();
	    	
	    	ConfAptWidget.scrollX += 50;
	    	totalWidth=widget_yellow1.getMeasuredWidth()*9+27;
	    	
	    	if (ConfAptWidget.scrollX>totalWidth-screenWidth)
	    		ConfAptWidget.scrollX=totalWidth-screenWidth;

	    	layoutTemplates.scrollTo(ConfAptWidget.scrollX,0);
	    	
	    }
	};
	
	/**
	 * Scrolls the template strip left by 50, never below 0.
	 */
	View.OnClickListener mOnClickListenerLeft = new View.OnClickListener()
	{
	    @Override
	    public void onClick(View v)
	    {
	    	ConfAptWidget.scrollX -= 50;
	    	
	    	if (ConfAptWidget.scrollX<0)
	    		ConfAptWidget.scrollX = 0;
	    	
	    	layoutTemplates.scrollTo(ConfAptWidget.scrollX,0);
	    }
	};
	
	/**
	 * Saves the edited state in order: all seven day keys from weekKeyColors, then the check box
	 * as VALUE_YES or VALUE_NO, then passes the widget to AptWidget.onStart before returning.
	 */
	View.OnClickListener mOnClickListenerSave = new View.OnClickListener()
	{
	    @Override
	    public void onClick(View v)
	    {
	    	
	        for (int i = 0;i<7;++i) {
	        	ConfAptWidget.saveWidgetPref(ConfAptWidget.this, mAppWidgetId,i, weekKeyColors[i]);
	        }

	        CheckBox checkOption=(CheckBox) findViewById(R.id.checkCurrentDay);
	        String optionValue = "";
	        
	        if (checkOption.isChecked())
	        	optionValue = ConfAptWidget.VALUE_YES;
	        else
	        	optionValue = ConfAptWidget.VALUE_NO;
	        
        	ConfAptWidget.saveWidgetPrefOption(ConfAptWidget.this, mAppWidgetId, PREF_WIDGET_OPTION_CURRENT_DAY, optionValue);
	        
	        // It is the responsibility of the configuration activity to update the app widget
	        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(ConfAptWidget.this);
	        AptWidget.onStart(ConfAptWidget.this, appWidgetManager, mAppWidgetId);

	        // Make sure we pass back the original appWidgetId
	        Intent resultValue = new Intent();
	        resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, mAppWidgetId);
	        // RESULT_OK replaces the cancelled result set in onCreate.
	        setResult(RESULT_OK, resultValue);
	        finish();
	    }
	};
	
}
