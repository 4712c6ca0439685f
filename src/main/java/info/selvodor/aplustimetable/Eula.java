package info.selvodor.aplustimetable;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

/**
 * The licence agreement, shown by NewUpdate on a first start or a new version. Accept sets the
 * activity's result to TimeTable.EULA_OK; Refuse sets TimeTable.EULA_REFUSED and closes it.
 */
public class Eula {

	static void show(final Activity activity) {
		new AlertDialog.Builder(activity)
				.setTitle(R.string.eula_title)
				.setMessage(R.string.eula_text)
				.setCancelable(false)
				.setPositiveButton(R.string.eula_accept, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						activity.setResult(TimeTable.EULA_OK);
					}
				})
				.setNegativeButton(R.string.eula_refuse, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						activity.setResult(TimeTable.EULA_REFUSED);
						activity.finish();
					}
				}).show();
	}
}
