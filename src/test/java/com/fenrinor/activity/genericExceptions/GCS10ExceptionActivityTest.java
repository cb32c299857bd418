/*
 * Robolectric tests of the crash path. A splash screen installs a handler for uncaught exceptions,
 * and a thread that dies makes it start GCS10ExceptionActivity with the report and the log file
 * name, then finish the splash. The error screen's dialog either mails the report with the log
 * attached or just exits, and in both cases every open screen finishes. A crash the handler cannot
 * complete is passed to the handler that was default before it.
 */
package com.fenrinor.activity.genericExceptions;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.fenrinor.R;
import com.fenrinor.activity.GCS10SplashActivity;

import java.security.Permission;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static com.fenrinor.TestSupport.click;
import static com.fenrinor.TestSupport.dialog;
import static com.fenrinor.TestSupport.logFile;
import static com.fenrinor.TestSupport.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GCS10ExceptionActivityTest {

    private final Thread.UncaughtExceptionHandler original = Thread.getDefaultUncaughtExceptionHandler();
    /**
     * JUnit builds a new instance for each test, so every test starts with a fresh splash and its
     * handler in place.
     */
    private final Activity splash = Robolectric.buildActivity(GCS10SplashActivity.class).setup().get();
    private Activity open;

    @After
    public void restoreHandler() {
        Thread.setDefaultUncaughtExceptionHandler(original);
    }

    /** Lets a thread die of an exception while the splash runs; CrashHandler's exit is refused. */
    private Intent crash() throws Exception {
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        // Every permission is allowed except exit, so the handler's System.exit throws instead of
        // stopping the test JVM.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission permission) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            Thread thread = new Thread(() -> {
                throw new IllegalStateException("broken on purpose");
            });
            thread.start();
            // The exception is handled on the dying thread, so joining waits until the handler has
            // run.
            thread.join();
        } finally {
            System.setSecurityManager(null);
            // Puts back whatever handler was default before the crash, so each call starts from
            // the same state.
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
        // The intent the handler started from the splash, or null if it started none.
        return shadowOf(splash).getNextStartedActivity();
    }

    @Test
    public void aReportThatCannotBeCompletedGoesToThePreviousHandler() throws Exception {
        Throwable[] handedOn = {null};
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> handedOn[0] = e);
        // This splash is built after the recording handler is set, so that handler is the one it
        // replaces, and the crash must end up there.
        Robolectric.buildActivity(GCS10SplashActivity.class).setup();
        crash();
        assertEquals("broken on purpose", handedOn[0].getMessage());
    }

    /** The error screen after a crash, with a screen still open in the activity stack. */
    private GCS10ExceptionActivity errorScreen() throws Exception {
        Intent error = crash();
        // A second screen is left open to show that the error screen closes it too.
        open = Robolectric.buildActivity(GCS10SplashActivity.class).setup().get();
        GCS10ExceptionActivity screen = Robolectric.buildActivity(GCS10ExceptionActivity.class, error).setup().get();
        assertEquals("Unexpected error occured.Kindly update to developer?", text(dialog(), R.id.dailog_msg));
        return screen;
    }

    @Test
    public void anUncaughtExceptionOpensTheErrorScreenWithTheReport() throws Exception {
        Intent error = crash();
        assertEquals(GCS10ExceptionActivity.class.getName(), error.getComponent().getClassName());
        String report = error.getStringExtra("ERRMSG");
        assertTrue(report.contains("Package:com.fenrinor"));
        assertTrue(report.contains("java.lang.IllegalStateException: broken on purpose"));
        assertTrue(report.contains("Brand: "));
        // Only the log file's name is passed, not its path.
        assertEquals(logFile().getName(), error.getStringExtra("LOGFILE"));
        assertTrue(splash.isFinishing());
    }

    @Test
    public void updateMailsTheReportAndTheLogThenClosesEveryScreen() throws Exception {
        GCS10ExceptionActivity screen = errorScreen();
        click(dialog(), R.id.txt_ok);
        // The mail intent is wrapped in a chooser, so it is read from EXTRA_INTENT.
        Intent mail = shadowOf(screen).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertArrayEquals(screen.getResources().getStringArray(R.array.mailArray), mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals("Android Exception LOG", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("broken on purpose"));
        assertEquals(Uri.fromFile(logFile()), mail.getParcelableExtra(Intent.EXTRA_STREAM));
        assertTrue(screen.isFinishing());
        assertTrue(open.isFinishing());
    }

    @Test
    public void exitClosesEveryScreen() throws Exception {
        GCS10ExceptionActivity screen = errorScreen();
        click(dialog(), R.id.txt_cancel);
        // Exit starts no other activity.
        assertNull(shadowOf(screen).getNextStartedActivity());
        assertTrue(screen.isFinishing());
        assertTrue(open.isFinishing());
    }
}
