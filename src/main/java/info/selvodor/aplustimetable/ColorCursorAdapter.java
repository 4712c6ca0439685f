/*
 * Binds each timetable row of a cursor into its list item. Start and stop times go through
 * Utilities.formatTime with the TimeTable.amPM setting, class, teacher and location are shown as
 * stored, and BkColor colours a swatch. setColorPosition picks one cursor position to highlight in
 * green, and every other row gets a transparent background. HoursAndDataViewBinder applies the
 * same time formatting as a SimpleCursorAdapter view binder.
 */
package info.selvodor.aplustimetable;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

public class ColorCursorAdapter extends SimpleCursorAdapter {

	private Activity activity;
	private int resource;
	private int[] colors = new int[] {0x300000FF, 0x3055FF55 };
	/**
	 * -1 matches no cursor position, so no row is highlighted until setColorPosition sets one.
	 */
	private int pos = -1;
	
	public ColorCursorAdapter(Context context, int layout, Cursor c, String[] from, int[] to, Activity activity) {
		super(context, layout, c, from, to);
		this.activity = activity;
		this.resource = layout;
	}
	
	public void setColorPosition(int position) {
		pos = position;
	}
	
	@Override
	public void bindView(View row, Context ctx, Cursor cur) {
		TextView crTextView1 = (TextView)row.findViewById(R.id.text01);
        TextView crTextView2 = (TextView)row.findViewById(R.id.text02);
        
        TextView txtClass = (TextView)row.findViewById(R.id.text1);
        TextView txtTeacher = (TextView)row.findViewById(R.id.text2p);
        TextView txtLocation = (TextView)row.findViewById(R.id.text2);
        TextView txtColor = (TextView)row.findViewById(R.id.textViewColor);
        
        // Get the data from specific columns and set them
        crTextView1.setText(
        		Utilities.formatTime(cur.getString(cur.getColumnIndex("StartH")), TimeTable.amPM));
		crTextView2.setText(
				Utilities.formatTime(cur.getString(cur.getColumnIndex("StopH")), TimeTable.amPM));
		txtClass.setText(
				cur.getString(cur.getColumnIndex("Class")));
		txtTeacher.setText(
				cur.getString(cur.getColumnIndex("Teacher")));
		txtLocation.setText(
				cur.getString(cur.getColumnIndex("Location")));
		txtColor.setBackgroundColor(
				cur.getInt(cur.getColumnIndexOrThrow("BkColor")));

		// Returns false so the touch is not consumed and the list's own click handling still
		// receives it.
		row.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return false;
			}
		});
		// Both branches set a background because list views reuse row views; setting only the
		// highlight would leave it on reused rows.
		if (cur.getPosition() == pos)
		{
			row.setBackgroundColor(activity.getResources().getColor(R.color.greenHilight));
		}
		else
		{
			row.setBackgroundColor(activity.getResources().getColor(R.color.transp));
		}

	}
	
	public class HoursAndDataViewBinder implements ViewBinder {

		@Override
		public boolean setViewValue(View view, Cursor cursor, int columnIndex) {
			int nStartIndex = cursor.getColumnIndex("StartH");
			int nStopIndex = cursor.getColumnIndex("StopH");
			TextView crTextView = (TextView)view;
			if((nStartIndex == columnIndex) || (nStopIndex == columnIndex))
			{
				String s = cursor.getString(columnIndex);
				crTextView.setText(Utilities.formatTime(s, TimeTable.amPM));
			}
			else
			{
				crTextView.setText(cursor.getString(columnIndex));
			}
			
			// Returning true tells SimpleCursorAdapter the view is already bound, so it skips its
			// default binding.
			return true;
		}
		
	}
	
}
