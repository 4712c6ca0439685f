/*
 * Turns a long horizontal fling into a switch of screens. When a fling covers at least 200 raw
 * pixels horizontally, it finishes the given activity, starts the class passed to the constructor
 * and plays a slide animation chosen by direction. onDown only logs and returns false, and
 * onScroll defers to the base class.
 */
package info.selvodor.aplustimetable;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;

class MyGestureDetector extends GestureDetector.SimpleOnGestureListener {
    private static final int SWIPE_MAX_OFF_PATH = 200;
    private static int LEFT = 1;
    private static int RIGHT = 2;
    private Activity activty;
    /**
     * The activity to finish and the class to launch on a qualifying fling.
     */
    private Class cls;

    MyGestureDetector(Activity activty, Class cls) {
    	this.activty = activty;
    	this.cls=cls;
    }

    @Override
    public boolean onDown(MotionEvent e) {
    	Log.d("GESTURE", "DOWN  ......");
    	return false;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
    		float velocityY) {
    	boolean rez = false;
    	try {
    		Log.d("GESTURE", "SWIPE  ......"+e1.getY()+" "+e2.getY()+" "+e1.getX()+" "+e2.getX()+" "+e1.getRawX()+" "+e2.getRawX());
    		
    		// Only the raw horizontal distance counts; a start x of 400 and end x of 150 gives 250
    		// and switches, while an end x of 350 gives 50 and is ignored.
    		if (Math.abs(e1.getRawX() - e2.getRawX()) < SWIPE_MAX_OFF_PATH)
    			return rez;
    		else {
    			// A negative difference means the end lies right of the start.
    			if (e1.getRawX() - e2.getRawX() < 0) // Right
    				startNewActivity(RIGHT);
    			else
    				startNewActivity(LEFT);
    			rez = true;
    		}
    		
    	} 
    	catch (Exception e) {
    		// Any exception is printed, and the method returns false unless the switch had already
    		// finished.
    		e.printStackTrace();
    	}
    	return rez;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
    		float distanceY) {
    	return super.onScroll(e1, e2, distanceX, distanceY);
    }

    public void startNewActivity(int direction) {
    	Intent i = new Intent(this.activty, this.cls);
    	// The transition override runs right after startActivity so that it applies to this
    	// switch.
    	activty.finish();
    	activty.startActivity(i);
    	
    	if (direction == RIGHT)
    		activty.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    	else
    		activty.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);

    }
}
