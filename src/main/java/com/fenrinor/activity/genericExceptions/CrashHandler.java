/*
 * Handles any uncaught throwable by building a report of the time, the stack trace and device
 * details. It passes that report and a date-named log file name to GCS10ExceptionActivity, then
 * kills the process. If building the report fails, the handler captured at construction takes
 * over.
 */
package com.fenrinor.activity.genericExceptions;

import android.app.Activity;
import android.content.Intent;
import android.os.Process;
import android.util.Log;

import com.fenrinor.common.GCS10ApplicationGlobal;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.util.Date;

public class CrashHandler implements Thread.UncaughtExceptionHandler {

	private Activity activity;
	Thread.UncaughtExceptionHandler defaultHandler;

	public CrashHandler(Activity activity) {
		this.activity = activity;
		// Read before this instance is made the default, so it holds the earlier handler rather
		// than itself, and the fallback cannot recurse into this one.
		defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
	}

	@Override
	public void uncaughtException(Thread t, Throwable e) {

		try {
			GCS10ApplicationGlobal appGlobal = GCS10ApplicationGlobal
					.getInstance();

			StringBuilder errorStr = new StringBuilder();
			Date crashedDate = new Date();

			errorStr.append("Error Report collected on : ")
					.append(crashedDate.toString()).append('\n').append('\n');
			errorStr.append("Informations :").append('\n');
			final Writer result = new StringWriter();
			final PrintWriter printWriter = new PrintWriter(result);
			e.printStackTrace(printWriter);
			String stacktrace = result.toString();

			appGlobal.appendDeviceInfo(errorStr, "\n\n\n\n\nException trace: "
					+ stacktrace);

			Intent errorIntent = new Intent(activity,
					GCS10ExceptionActivity.class);
			errorIntent.putExtra("ERRMSG", errorStr.toString() + "\n");
			// GCS10ExceptionActivity joins this name, the current date plus .txt, onto its log
			// folder path to find the attachment.
			errorIntent.putExtra("LOGFILE",
					appGlobal.getCurrentDate() + ".txt");

			activity.startActivity(errorIntent);
			activity.finish();
			Process.killProcess(Process.myPid());
			System.exit(2);

		} catch (Throwable te) {
			Log.e("tag", "came");
			// The report could not be completed: the handler that was in force before ends the
			// process as it would have without this one.
			if (defaultHandler != null) {
				defaultHandler.uncaughtException(t, e);
			}
		}
	}

}
