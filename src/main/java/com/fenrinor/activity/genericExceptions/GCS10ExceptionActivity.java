/*
 * Shows a two-button dialog after a crash, using the ERRMSG and LOGFILE extras that CrashHandler
 * puts on its launching intent. Update emails the report text with the log file attached, then
 * finishes every activity in the application's activity map. Exit only finishes those activities.
 * Each step catches and logs its own exceptions so a failure there goes no further.
 */
package com.fenrinor.activity.genericExceptions;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.fenrinor.R;
import com.fenrinor.callback.ButtonListener;
import com.fenrinor.common.GCS10ApplicationGlobal;
import com.fenrinor.common.CustomDialog;

import java.io.File;

/**
 * Exception activity which shows crash report when application is crashed. It
 * sends crash report to specified users/Email.
 */
public class GCS10ExceptionActivity extends Activity {

	/**
	 * Taken from the singleton in onCreate; closeAllActivities reads its activityStack.
	 */
	GCS10ApplicationGlobal appGlobal;

	// ****************************************************************************//
	// Call this function to show the error dialog box
	// ****************************************************************************//
	private void showErrorDialog() {

		try {
			// Update maps to onPositiveClick and Exit to onNegativeClick; each handler dismisses
			// the dialog first.
			new CustomDialog(GCS10ExceptionActivity.this).showTwoButtonsDialog(
					"Unexpected error occured.Kindly update to developer?",
					"Update", "Exit", new ButtonListener() {

						@Override
						public void onPositiveClick(CustomDialog dialog) {
							try {
								dialog.dismiss();
								sendErrorReport();
								closeAllActivities();
								finish();
							} catch (Exception e) {
								Log.e("ErrorLog", ""
										+ e.toString());
							}
						}

						@Override
						public void onNegativeClick(CustomDialog dialog) {
							try {
								dialog.dismiss();
								closeAllActivities();
								finish();
							} catch (Exception e) {
								Log.e("ErrorLog", ""
										+ e.toString());
							}
						}
					});
		} catch (Exception e) {
			Log.e("ErrorLog", "" + e.toString());
		}
	}

	// ***********************************************************************************************//
	// @Function name : closeAllActivities
	// @Return : void
	// @Purpose : Close All activities on this activity crash
	// @Parameters : none
	// ***********************************************************************************************//
	private void closeAllActivities() {
		try {
			if (appGlobal.activityStack != null) {
				// Finishes each registered activity. A null map is skipped, and an exception from
				// any entry ends the loop, leaving the remaining activities open.
				for (String keys : appGlobal.activityStack.keySet()) {
					appGlobal.activityStack.get(keys).finish();
				}
			}
		} catch (Exception e) {
			Log.e("ErrorLog", "" + e.toString());
		}
	}

	// ***********************************************************************************************//
	// @Function name : sendErrorReport
	// @Return : void
	// @Purpose : To send Main Error Log to a specified Email
	// @Parameters : none
	// ***********************************************************************************************//
	private void sendErrorReport() {
		try {
			String logFileName = getIntent()
					.getStringExtra("LOGFILE");
			// Builds external storage/Android/Data/<package>/<log_file_name
			// resource>/Logs/<LOGFILE>; if the extra is missing, the last segment becomes the text
			// null.
			File filePath = new File(
					android.os.Environment.getExternalStorageDirectory()
							+ "/Android/Data/"
							+ GCS10ExceptionActivity.this
									.getApplicationContext().getPackageName()
							+ "/"
							+ getResources()
									.getString(R.string.log_file_name)
							+ "/" + "Logs"
							+ "/" + logFileName);
			String errorMessage = getIntent().getStringExtra(
					"ERRMSG");
			// The message/rfc822 type and the chooser offer apps that handle email. Recipients
			// come from the mailArray resource, and the log file is attached as a file URI.
			Intent sendIntent = new Intent(Intent.ACTION_SEND);
			sendIntent
					.putExtra(
							android.content.Intent.EXTRA_EMAIL,
							GCS10ExceptionActivity.this.getResources()
									.getStringArray(R.array.mailArray));
			sendIntent.putExtra(android.content.Intent.EXTRA_SUBJECT,
					"Android Exception LOG");
			sendIntent
					.putExtra(Intent.EXTRA_TEXT,
							"Something went wrong and unexpected!!! \n\nInformation: \n"
									+ errorMessage);
			sendIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(filePath));
			sendIntent.setType("message/rfc822");
			startActivity(Intent.createChooser(sendIntent,
					"Choose an Email client :"));
			// This activity finishes once the chooser is launched; the positive handler then
			// closes the others.
			finish();
		} catch (Exception e) {
			Log.e("ErrorLog", "" + e.toString());
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_exception);
		// Must be set before showErrorDialog, whose handlers call closeAllActivities on it.
		appGlobal = GCS10ApplicationGlobal.getInstance();
		// Call this function to show dialog box
		showErrorDialog();

	}
}
