/*
 * Application subclass that holds app-wide services: a daily log file under external storage, an
 * error screen with a device report, tracking of the current activity, slide transitions, ads, and
 * downloading a GIF to share. logError and writeLog both call prepareLogFile first, which makes
 * sure the directory tree and today's file exist and points logFile at that file before anything
 * is appended. logError can also open GCS10ExceptionActivity with a report from buildErrorReport
 * and appendDeviceInfo. This happens only when a network is available and an activity has been
 * registered through addActivityInStack. downloadGifAndShare writes a fixed file on a background
 * thread, then calls shareGif on the UI thread, which reads the same path.
 */
package com.fenrinor.common;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import com.fenrinor.R;
import com.fenrinor.activity.genericExceptions.GCS10ExceptionActivity;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

public class GCS10ApplicationGlobal extends Application {

    /**
     * Static and replaced by each loadInterstitialAd call; showInterstitialAd uses whichever ad
     * was created last.
     */
    public static InterstitialAd interstitialAd;
    /**
     * Reassigned by every prepareLogFile call; writeLog writes to whatever file it currently
     * points at.
     */
    File logFile;
    public Context context;
    String newLine = "\n";
    /**
     * Set by addActivityInStack; showErrorActivity does nothing while it is null.
     */
    public Activity currentActivity;
    static GCS10ApplicationGlobal instance;
    public HashMap<String,Activity> activityStack;


    @Override
    public void onCreate() {
        super.onCreate();
        // The system-created instance becomes the shared one and its own context.
        instance = this;
        context = this;
    }

    public static synchronized GCS10ApplicationGlobal getInstance() {
        if (instance == null) {
            // If this runs before onCreate, it builds an instance directly; onCreate never runs on
            // that instance, so its context field stays null.
            instance = new GCS10ApplicationGlobal();
        }
        return instance;
    }

    public static void loadAdView(Context context, AdView adView) {
        try
        {
            AdRequest adRequest = new AdRequest.Builder()
                    .build();

            adView.loadAd(adRequest);
        }
        catch (Exception ex)
        {
            // A failed banner request is swallowed with an empty logcat entry.
            Log.d("", "");
        }
    }

    private synchronized void showErrorActivity(String errorReport) {
        if (currentActivity == null) {
            return;
        }
        // buildErrorReport returns null on failure, and string concatenation then sends the text
        // "null" followed by a newline.
        String newErrorReport = buildErrorReport(errorReport);

        Intent intent = new Intent(currentActivity, GCS10ExceptionActivity.class);
        intent.putExtra("ERRMSG", newErrorReport + "\n");
        // Same day-based file name that prepareLogFile uses, so the error screen receives the name
        // of today's log.
        intent.putExtra("LOGFILE", getCurrentDate() + ".txt");
        currentActivity.startActivity(intent);
    }

    private synchronized String buildErrorReport(String stacktraceMessage) {
        // Stays null if building the report throws.
        String errorReport = null;
        try
        {
            StringBuilder report = new StringBuilder();
            Date curDate = new Date();

            report.append("Error Report collected on : ").append(curDate.toString()).append('\n').append('\n');
            report.append("Informations :").append('\n');
            appendDeviceInfo(report, stacktraceMessage);
            report.append('\n');
            report.append("**** End of current Report ***");
            errorReport = report.toString();
        }
        catch (Exception e)
        {
            writeLog("Master: getMobileDetails: Unknown exception in getting "+ "mobile details with: " + e.toString(), true);
        }
        return errorReport;
    }

    /**
     * Builds <external storage>/Android/Data/<package>/<log_file_name> with Logs and Images
     * subfolders and returns true only when today's log file is ready for writing. mkdirs creates
     * the missing parents of the top folder; the subfolders use mkdir, which needs that parent to
     * exist already.
     */
    private synchronized boolean prepareLogFile() {
        try {
            File vFile = new File(Environment.getExternalStorageDirectory()
                    + "/Android/Data/" + getApplicationContext().getPackageName()
                    + "/"+ getResources().getString(R.string.log_file_name));
            if (!vFile.exists()) {
                if (vFile.mkdirs()) {
                    Log.e("tag", "creted");
                } else {
                    Log.e("tag", "not creted");
                }
            }

            vFile = new File(Environment.getExternalStorageDirectory()
                    + "/Android/Data/" + getApplicationContext().getPackageName()
                    + "/" + getResources().getString(R.string.log_file_name)
                    + "/Logs");
            if (!vFile.exists()) {
                if (vFile.mkdir()) {
                    Log.e("tag", "creted");
                } else {
                    Log.e("tag", "not creted");
                }
            }

            vFile = new File(Environment.getExternalStorageDirectory()
                    + "/Android/Data/" + getApplicationContext().getPackageName()
                    + "/" + getResources().getString(R.string.log_file_name)
                    + "/Images");
            if (!vFile.exists()) {
                if (vFile.mkdir()) {
                    Log.e("tag", "creted");
                } else {
                    Log.e("tag", "not creted");
                }
            }

            // One log file per day, named from getCurrentDate.
            String filename = getCurrentDate() + ".txt";
            logFile = new File(Environment.getExternalStorageDirectory()
                    + "/Android/Data/"
                    + getApplicationContext().getPackageName() + "/" + getResources().getString(R.string.log_file_name)
                    + "/Logs/" + filename);

            // Returns true when the file is newly created, when it exists under the size limit, or
            // when it was deleted and recreated. Any exception returns false.
            if (!logFile.exists()) {
                if (logFile.createNewFile()) {
                    return true;
                } else {
                    return false;
                }
            } else if (logFile.length() > (10 * 1024 * 1024)) {
                // Start a fresh log once it grows past 10 MB
                if (logFile.delete() && logFile.createNewFile()) {
                    return true;
                }
            } else {
                return true;
            }
        } catch (Exception e) {
            return false;
        }
        // Reached only when an oversized file could not be deleted and recreated.
        return false;
    }

    public void slideInRight(Activity activity){
        try{
            // Must be called right after the activity starts another, so that the slide replaces
            // the default transition.
            activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        }
        catch (Exception e){
            logError(this, new Object() {}.
                    getClass().getEnclosingMethod().getName(),true,
                    e.toString(), LogLevels.LogLevel.ERROR_LOG);
        }
    }

    /**
     * Writes a header entry to the log file, then, if asked, opens the error screen. The method
     * name comes from callers' anonymous-class lookups. The logLevel argument is accepted but not
     * read here.
     */
    public synchronized void logError(Object objOfClass, String methodName,
                                      boolean showErrorActivity, String errmsg,
                                      LogLevels.LogLevel logLevel) {

        if (prepareLogFile()) {
            // The header holds the timestamp (12-hour clock with AM/PM), the caller's package, its
            // simple class name, the method and the message, one item per line. writeLog then
            // appends a second timestamp.
            String logHeader = "\n\n\n"
                    + new SimpleDateFormat("ddMMMyyyy_hh:mm:ss a",
                    Locale.US).format(new Date()) + "\n" + objOfClass.getClass().getPackage() + ":"
                    + "\nClass:" + objOfClass.getClass().getSimpleName() + ":" + "\nMethod:" + methodName + ":"
                    + "\nMessage:"+ errmsg;
            writeLog(logHeader, showErrorActivity);
        }
        // Runs whether or not the log write succeeded; the error screen needs both the flag and a
        // network connection.
        if (showErrorActivity && isNetworkAvailable(context)) {
            showErrorActivity(errmsg);
        }
    }

    /**
     * A repeated key replaces the earlier activity, and currentActivity always becomes the one
     * added last.
     */
    public synchronized void addActivityInStack(String key, Activity value)
    {
        try
        {
            if(activityStack == null){
                activityStack = new HashMap<String, Activity>();
            }
            currentActivity = value;
            activityStack.put(key, value);
        }
        catch (Exception e)
        {
            writeLog("Master:addActivityInStack:Exception with: " + e.toString(), true);
        }
    }

    /**
     * Each entry is the message followed by a timestamp, preceded by two blank-line newlines.
     * FileWriter opens in append mode and is closed in finally even if the write fails. Write
     * failures go only to logcat, since the log file itself cannot record them.
     */
    public synchronized void writeLog(String log, boolean verbose) {
        if (prepareLogFile()) {
            try {
                log = log
                        + "\n"
                        + new SimpleDateFormat("ddMMMyyyy_hh:mm:ss a",
                        Locale.US).format(new Date());
                FileWriter vFileWriter = new FileWriter(logFile, true);
                try {
                    vFileWriter.write("\n\n" + log);
                } finally {
                    vFileWriter.close();
                }
            } catch (Exception e) {
                Log.e("tag", e.toString());
            }
        }

    }

    /**
     * Appends the package name, the stack text and Build fields for device and firmware to the
     * caller's builder. If an exception occurs, whatever was appended so far stays, followed by
     * the exception message.
     */
    public synchronized void appendDeviceInfo(StringBuilder report, String stacktraceMessage)
    {
        try 
        {
            report.append("Package:" + getApplicationContext().getPackageName() + "\n");
            report.append("************ CAUSE OF ERROR ************\n\n");
            report.append('\n').append('\n');
            report.append("Stack:\n");
            report.append(stacktraceMessage);

            report.append("\n************ DEVICE INFORMATION ***********\n");
            report.append("Brand: ");
            report.append(Build.BRAND);
            report.append(newLine);

            report.append("Device: ");
            report.append(Build.DEVICE);
            report.append(newLine);

            report.append("Model: ");
            report.append(Build.MODEL);
            report.append(newLine);

            report.append("Id: ");
            report.append(Build.ID);
            report.append(newLine);

            report.append("Product: ");
            report.append(Build.PRODUCT);
            report.append(newLine);

            report.append("Board: ");
            report.append(Build.BOARD);
            report.append(newLine);

            report.append("Host: ");
            report.append(Build.HOST);
            report.append(newLine);

            report.append("Type: ");
            report.append(Build.TYPE);
            report.append(newLine);				

            report.append("\n************ FIRMWARE ************\n");
            report.append("Release/Android Version: ");
            report.append(Build.VERSION.RELEASE);
            report.append(newLine);

            report.append("Incremental: ");
            report.append(Build.VERSION.INCREMENTAL);
            report.append(newLine);
        }
        catch (Exception e) 
        {
            report.append("Could not get Version information for ");
            report.append("with exception: " + e.toString());
        }
    }

    /**
     * Returns true only when there is an active network of type Wi-Fi or mobile. A null context, a
     * missing ConnectivityManager, no active network or any other network type all give false.
     */
    public synchronized boolean isNetworkAvailable(Context context) {
        boolean isConnection = false;
        try {
            if (context != null) {
                ConnectivityManager cm = (ConnectivityManager) context
                        .getSystemService(Context.CONNECTIVITY_SERVICE);
                if (cm != null) {
                    NetworkInfo activeNetwork = cm.getActiveNetworkInfo();

                    if (activeNetwork != null)
                        if (activeNetwork.getType() == ConnectivityManager.TYPE_WIFI
                                || activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE)
                            isConnection = true;
                        else
                            isConnection = false;
                } else {
                    isConnection = false;
                }
            }
        } catch (Exception ex) {
            // An exception here is logged with the error-screen flag set.
            logError(this, new Object() {
                    }.getClass().getEnclosingMethod().getName(), true,
                    ex.toString(), LogLevels.LogLevel.ERROR_LOG);
        }
        return isConnection;
    }

    public synchronized String getCurrentDate() {
        String dateTime;
        try {
            // The pattern "dd_MM_yyyy" gives day, month and four-digit year joined by underscores,
            // with Locale.US so the digits are fixed.
            SimpleDateFormat sdf = new SimpleDateFormat("dd_MM_yyyy",
                    Locale.US);
            dateTime = sdf.format(new Date());
        } catch (Exception ex) {
            // Fallback name, so a date failure still gives prepareLogFile a file name.
            dateTime = "currendate";
            writeLog("Master:getCurrentdate: Exception in getting "
                    + "current date with: " + ex.toString(), true);
        }

        return dateTime;
    }

    public void finishWithTransition(Activity activity){
        try {
            activity.finish();
            // Runs after finish so the reverse slide applies to closing this activity, mirroring
            // slideInRight.
            activity.overridePendingTransition(
                    R.anim.slide_in_left,
                    R.anim.slide_out_right);
        }
        catch (Exception e){
            logError(this, new Object() {}.
                    getClass().getEnclosingMethod().getName(),true,
                    e.toString(), LogLevels.LogLevel.ERROR_LOG);
        }
    }

    public void loadInterstitialAd(Context context){
        try{

            // Each call creates a new ad and drops the reference to the previous one; the ad unit
            // id comes from a string resource.
            interstitialAd = new InterstitialAd(context);
            interstitialAd.setAdUnitId(context.getResources().getString(R.string.interestial_id));

            AdRequest adRequest = new AdRequest.Builder()
                    .build();
            interstitialAd.loadAd(adRequest);
        }
        catch (Exception e){
            logError(this, new Object() {}.
                    getClass().getEnclosingMethod().getName(),true,
                    e.toString(), LogLevels.LogLevel.ERROR_LOG);
        }
    }

    /**
     * The synchronized lock covers only creating and starting the thread; the download itself runs
     * unlocked. The thread reads the whole response into memory, writes it to a fixed file at the
     * root of external storage (overwriting any earlier download) and then shares it. Any failure
     * inside the thread goes only to logcat, and nothing is shared.
     */
    public synchronized void downloadGifAndShare(final String url, final Activity activity){
        try{
            Thread thread = new Thread(new Runnable() {

                @Override
                public void run() {
                    try {
                        String currentpath = Environment.getExternalStorageDirectory().getAbsolutePath();
                        File imageFile = new File(currentpath,"sample_gif.gif");

                        URL imageUrl = new URL(url);
                        URLConnection ucon = imageUrl.openConnection();
                        InputStream is = ucon.getInputStream();
                        BufferedInputStream bis = new BufferedInputStream(is);
                        ByteArrayOutputStream baf = new ByteArrayOutputStream();
                        int current = 0;
                        try {
                            // read() returns one byte at a time and -1 at end of stream; each byte
                            // is copied into the in-memory buffer.
                            while ((current = bis.read()) != -1) {
                                baf.write(current);
                            }
                        } finally {
                            bis.close();
                        }

                        FileOutputStream fos = new FileOutputStream(imageFile);
                        try {
                            fos.write(baf.toByteArray());
                            fos.flush();
                        } finally {
                            fos.close();
                        }

                        // Share only once the file has been written completely
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // This runs on the UI thread because shareGif starts an activity.
                                shareGif(activity);
                            }
                        });

                    } catch (Exception ex) {
                        Log.d("Tag", "Data");
                    }
                }
            });

            thread.start();
        }
        catch (Exception e){
            logError(this, new Object() {}.
                    getClass().getEnclosingMethod().getName(),true,
                    e.toString(), LogLevels.LogLevel.ERROR_LOG);
        }
    }

    public void shareGif(final Activity activity){
        try{
            // File written by downloadGifAndShare
            String currentpath = Environment.getExternalStorageDirectory().getAbsolutePath();
            File imageFile = new File(currentpath,"sample_gif.gif");

            // Share text: a fixed sentence plus the rate_share string resource.
            String message = "\n You can also download this app: " + getResources().getString(R.string.rate_share);

            Intent sharingdata = new Intent(Intent.ACTION_SEND);
            sharingdata.setType("image/gif");
            sharingdata.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(imageFile));
            sharingdata.putExtra(Intent.EXTRA_TEXT, message);
            // The chooser lets the user pick the target app for the GIF.
            activity.startActivity(Intent.createChooser(sharingdata, "Share Gif Image By:"));
        }
        catch (Exception e){
            logError(this, new Object() {}.
                    getClass().getEnclosingMethod().getName(),true,
                    e.toString(), LogLevels.LogLevel.ERROR_LOG);
        }
    }

    public void showInterstitialAd(Context context){
        try{
            // If loadInterstitialAd has never run, interstitialAd is null; the resulting exception
            // is caught and logged with the error-screen flag.
            if(interstitialAd.isLoaded()){
                interstitialAd.show();
            }
        }
        catch (Exception e){
            logError(this, new Object() {}.
                    getClass().getEnclosingMethod().getName(),true,
                    e.toString(), LogLevels.LogLevel.ERROR_LOG);
        }
    }

}
