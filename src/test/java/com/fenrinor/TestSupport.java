/*
 * Helpers for the Robolectric tests. They start the category service on a data folder and route
 * the app's HTTP through it, run the main looper until a condition holds, and locate the app's
 * daily log file. They also read and click views of the latest dialog.
 */
package com.fenrinor;

import android.app.Dialog;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import appservices.CategoryService;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.function.BooleanSupplier;

import org.robolectric.shadows.ShadowDialog;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Shared by the tests: the service stand-in as the app's proxy, waiting on the main looper, dialogs. */
public final class TestSupport {

    /** Starts the category service's stand-in on a data folder and makes it the app's HTTP proxy. */
    public static HttpServer serve(File data) throws IOException {
        // Port 0 lets the server take any free port, which is then read back for the proxy
        // setting.
        HttpServer server = CategoryService.start(0, data);
        // With the JVM's http proxy properties set, plain http requests to any host go to this
        // local server.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
        return server;
    }

    public static HttpServer serve() throws IOException {
        return serve(new File("stubs/service/data"));
    }

    /** Runs the main looper until done holds, for at most ten seconds. */
    public static void idleUntil(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return;
            }
            // Fails the test with "timed out" once the deadline passes without done becoming true.
            assertTrue("timed out", System.currentTimeMillis() < end);
            // The short pause lets background threads make progress between looper runs.
            Thread.sleep(20);
        }
    }

    /** The day's log file of the app. */
    public static File logFile() {
        // The file name follows a day_month_year pattern in the US locale, so a new file is used
        // each day.
        return new File(Environment.getExternalStorageDirectory(), "Android/Data/com.fenrinor/GCS10FunnyGifStickers/Logs/"
                + new SimpleDateFormat("dd_MM_yyyy", Locale.US).format(new Date()) + ".txt");
    }

    public static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    public static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    public static void click(Dialog dialog, int id) {
        View view = dialog.findViewById(id);
        view.performClick();
        // Runs the work the click posted to the main looper before returning.
        shadowOf(getMainLooper()).idle();
    }
}
