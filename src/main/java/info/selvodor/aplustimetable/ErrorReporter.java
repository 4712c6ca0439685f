package info.selvodor.aplustimetable;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Crash reporter: saves the stack trace of an uncaught exception to a file in the app's files dir,
 * then hands the exception on to the previous handler. At the next start TimeTable offers to mail
 * the saved reports.
 */
public class ErrorReporter implements Thread.UncaughtExceptionHandler {

	private static final String REPORT_SUFFIX = ".stacktrace";

	public static String VersionName;

	private static ErrorReporter instance;

	private Thread.UncaughtExceptionHandler previousHandler;
	private File reportDir;

	public static ErrorReporter getInstance() {
		if (instance == null)
			instance = new ErrorReporter();
		return instance;
	}

	/**
	 * Records the version name and installs this reporter as the default uncaught exception handler.
	 */
	public void Init(Context context) {
		try {
			VersionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			VersionName = "";
		}
		reportDir = context.getFilesDir();

		if (Thread.getDefaultUncaughtExceptionHandler() != this) {
			previousHandler = Thread.getDefaultUncaughtExceptionHandler();
			Thread.setDefaultUncaughtExceptionHandler(this);
		}
	}

	@Override
	public void uncaughtException(Thread thread, Throwable e) {
		StringWriter trace = new StringWriter();
		e.printStackTrace(new PrintWriter(trace));
		try {
			FileWriter out = new FileWriter(new File(reportDir, "stack-" + System.currentTimeMillis() + REPORT_SUFFIX));
			out.write("Version: " + VersionName + "\n" + trace);
			out.close();
		} catch (IOException ignored) {
		}
		if (previousHandler != null)
			previousHandler.uncaughtException(thread, e);
	}

	private File[] errorFiles() {
		File[] files = reportDir.listFiles(new FilenameFilter() {
			public boolean accept(File dir, String name) {
				return name.endsWith(REPORT_SUFFIX);
			}
		});
		return files == null ? new File[0] : files;
	}

	public boolean bIsThereAnyErrorFile() {
		return errorFiles().length > 0;
	}

	/**
	 * Reads all saved reports into one text and deletes them.
	 */
	public String CheckError() {
		StringBuilder text = new StringBuilder();
		for (File file : errorFiles()) {
			try {
				BufferedReader in = new BufferedReader(new FileReader(file));
				String line;
				while ((line = in.readLine()) != null)
					text.append(line).append('\n');
				in.close();
			} catch (IOException ignored) {
			}
			text.append('\n');
			file.delete();
		}
		return text.toString();
	}

	public void SendMail(Context context, String errorContent) {
		Intent sendIntent = new Intent(Intent.ACTION_SEND);
		sendIntent.setType("message/rfc822");
		sendIntent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.CrashReport_MailSubject));
		sendIntent.putExtra(Intent.EXTRA_TEXT, context.getString(R.string.CrashReport_MailBody) + errorContent);
		context.startActivity(Intent.createChooser(sendIntent, context.getString(R.string.CrashReport_Title)));
	}
}
