/*
 * Shows the release-notes screen. onCreate fills a text view with notes built from string
 * resources, calls Eula.show, and wires the next button to close the activity.
 */
package info.selvodor.aplustimetable;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

public class NewUpdate extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.upate_view);
	    
	    final TextView ut = (TextView) findViewById(R.id.textUpdate);
	    // The notes are built once when the screen is created.
	    ut.setText(readNewUpdate());
	    
		Eula.show(this);
		
		Button btn = (Button) findViewById(R.id.next_button);
		
		btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				hideUpdate(v);			}
			});

	}
	
	/**
	 * Appends each release-notes string resource, newest first, each followed by a newline, so the
	 * text ends with a trailing newline.
	 */
	private CharSequence readNewUpdate() {
		StringBuilder buffer = new StringBuilder();
		
		// version 2.0.8
		buffer.append(getString(R.string.v2_0_8)).append('\n');
		
		// version 2.0.7
		buffer.append(getString(R.string.v2_0_7)).append('\n');

		// version 2.0.3
		buffer.append(getString(R.string.v2_0_3)).append('\n');
		
		// version 2.0.0
		buffer.append(getString(R.string.v2_0_0)).append('\n');
	
		// version 1.3.14
		buffer.append(getString(R.string.v1_3_14)).append('\n');

		// version 1.3.13
		buffer.append(getString(R.string.v1_3_13)).append('\n');
	
		// version 1.3.12
		buffer.append(getString(R.string.v1_3_12)).append('\n');

		// version 1.3.11
		buffer.append(getString(R.string.v1_3_11)).append('\n');
	
		// version 1.3.10
		buffer.append(getString(R.string.v1_3_10)).append('\n');

		// version 1.3.9
		buffer.append(getString(R.string.v1_3_9)).append('\n');
	
		// version 1.3.8
		buffer.append(getString(R.string.v1_3_8)).append('\n');

		// version 1.3.7
		buffer.append(getString(R.string.v1_3_7)).append('\n');
	
		// version 1.3.6
		buffer.append(getString(R.string.v1_3_6)).append('\n');

		// version 1.3.5
		buffer.append(getString(R.string.v1_3_5)).append('\n');
		
		// version 1.3.4
		buffer.append(getString(R.string.v1_3_4)).append('\n');

		// version 1.3.3
		buffer.append(getString(R.string.v1_3_3)).append('\n');
	
		// version 1.3.2
		buffer.append(getString(R.string.v1_3_2)).append('\n');

		// version 1.3.1
		buffer.append(getString(R.string.v1_3_1)).append('\n');
		
		// version 1.2.7
		buffer.append(getString(R.string.v1_2_7)).append('\n');

		// version 1.2.6
		buffer.append(getString(R.string.v1_2_6)).append('\n');
		
	     // version 1.2.5
	    buffer.append(getString(R.string.v1_2_5)).append('\n');
	    
		// version 1.2
		buffer.append(getString(R.string.v1_2)).append('\n');
		
		// version 1.1
	    buffer.append(getString(R.string.v1_1)).append('\n');
	    
	    // The StringBuilder itself is returned as the CharSequence for setText.
	    return buffer;
	}
	
	/**
	 * Called by the next button; it closes this screen.
	 */
	public void hideUpdate(View target) {
		finish();
	}
}
