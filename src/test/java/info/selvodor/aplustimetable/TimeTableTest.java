/*
 * Launches TimeTable after storing two lessons for today, with the later one inserted first, and
 * checks that its list shows them ordered by start time. The stored versionName matches the
 * installed package, and weekend days are on.
 */
package info.selvodor.aplustimetable;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Intent;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;
import java.util.GregorianCalendar;

@RunWith(RobolectricTestRunner.class)
public class TimeTableTest {

    @Test
    public void launcherShowsTodaysLessonsInStartOrder() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String version = app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionName;
        app.getSharedPreferences(TimeTable.PREF_FILE, 0).edit()
                .putString("versionName", version)
                .putBoolean("weekendDays", true)
                .commit();
        // The app numbers the days from Monday = 0.
        String today = "" + (new GregorianCalendar().get(Calendar.DAY_OF_WEEK) + 5) % 7;
        TTDbAdapter db = new TTDbAdapter(app).open();
        // Physics goes in first, so a list in insertion order would put it first and fail the
        // test.
        db.createNote("Physics", "Lab 2", "Mr Curie", today, "10:00", "10:45", "A", "", "", 0xffffffff, 0xff000000);
        db.createNote("Maths", "Room 1", "Ms Noether", today, "08:00", "08:45", "A", "", "", 0xffffffff, 0xff000000);
        db.close();

        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        TimeTable timeTable = Robolectric.buildActivity(TimeTable.class, launch).setup().get();

        ListView list = timeTable.getListView();
        ListAdapter adapter = list.getAdapter();
        assertEquals(2, adapter.getCount());
        // A null convertView makes the adapter build a new row. Its text1 holds the subject.
        assertEquals("Maths", ((TextView) adapter.getView(0, null, list).findViewById(R.id.text1)).getText().toString());
        assertEquals("Physics", ((TextView) adapter.getView(1, null, list).findViewById(R.id.text1)).getText().toString());
    }
}
