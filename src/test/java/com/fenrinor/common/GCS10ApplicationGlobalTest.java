/*
 * Checks GCS10ApplicationGlobal's logging under Robolectric. logError and writeLog append to the
 * file TestSupport.logFile names, in call order, and a file past ten megabytes is replaced before
 * the next entry. logError with true as its third argument starts GCS10ExceptionActivity from a
 * registered activity, but only while a network is active.
 */
package com.fenrinor.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.fenrinor.activity.genericExceptions.GCS10ExceptionActivity;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static com.fenrinor.TestSupport.logFile;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GCS10ApplicationGlobalTest {

    /**
     * Robolectric builds the application from the manifest, and a fresh one for each test, so this
     * cast holds only while the manifest names GCS10ApplicationGlobal.
     */
    private final GCS10ApplicationGlobal app = (GCS10ApplicationGlobal) RuntimeEnvironment.getApplication();

    /**
     * Rereads the whole file on every call, so each assertion sees the writes made before it.
     */
    private static String log() throws Exception {
        return new String(Files.readAllBytes(logFile().toPath()));
    }

    @Test
    public void logEntriesAppendToTheDaysFileWhichStartsAfreshPastTenMegabytes() throws Exception {
        app.logError(this, "someMethod", false, "first entry", LogLevels.LogLevel.ERROR_LOG);
        app.writeLog("second entry", false);
        String log = log();
        assertTrue(log.contains("Class:GCS10ApplicationGlobalTest:\nMethod:someMethod:\nMessage:first entry"));
        assertTrue(log.indexOf("first entry") < log.indexOf("second entry"));

        File file = logFile();
        try (RandomAccessFile grown = new RandomAccessFile(file, "rw")) {
            // One byte past 10 MiB is 10,485,761 bytes; the zero padding keeps the first entry in
            // the file, so its absence afterwards proves the file was started afresh.
            grown.setLength(10 * 1024 * 1024 + 1);
        }
        app.writeLog("after rollover", false);
        // Appending would leave the file above 10,485,761 bytes, so a size under 1000 shows the
        // old content was dropped.
        assertTrue(file.length() < 1000);
        assertTrue(log().contains("after rollover"));
        assertFalse(log().contains("first entry"));
    }

    @Test
    public void loggedErrorsOpenTheErrorScreenOnlyWhenOnline() {
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        app.addActivityInStack("screen", screen);
        app.logError(this, "someMethod", true, "went wrong", LogLevels.LogLevel.ERROR_LOG);
        // getNextStartedActivity removes the intent it returns, so the null check below sees only
        // launches made after this point.
        Intent error = shadowOf(screen).getNextStartedActivity();
        assertEquals(GCS10ExceptionActivity.class.getName(), error.getComponent().getClassName());
        assertTrue(error.getStringExtra("ERRMSG").contains("went wrong"));

        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // No active network info is the offline case; the second logError must then start nothing.
        shadowOf(cm).setActiveNetworkInfo(null);
        app.logError(this, "someMethod", true, "went wrong offline", LogLevels.LogLevel.ERROR_LOG);
        assertNull(shadowOf(screen).getNextStartedActivity());
    }
}
