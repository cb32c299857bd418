/*
 * Drives the app as a user would, with no device. show builds each activity from the class an
 * intent names, runs the main looper on wall-clock time and prints the content view through print.
 * Each screen is reached by the intent its predecessor started.
 */
package com.fenrinor;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

/**
 * The start: runs the app under Robolectric from the manifest's MAIN/LAUNCHER intent, with the
 * category web service's stand-in as its HTTP proxy, and prints what each screen shows. Not part
 * of the test suite: mvn -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        // Stopped in the finally block, so a failed step does not leave the server holding its
        // port.
        HttpServer service = TestSupport.serve();
        Application app = RuntimeEnvironment.getApplication();
        // a device whose user allowed storage earlier
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(app).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        try {
            // Resolving through the package manager finds whichever activity the manifest marks
            // MAIN/LAUNCHER; with none, resolveActivity returns null and the next line throws.
            Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                    .setPackage(app.getPackageName());
            android.content.pm.ActivityInfo info = app.getPackageManager().resolveActivity(launch, 0).activityInfo;
            launch.setClassName(info.packageName, info.name);
            Activity splash = show(launch, 4000);
            // peekNextStartedActivity leaves the intent queued, so the show call below can still
            // take it with getNextStartedActivity.
            TestSupport.idleUntil(() -> shadowOf(splash).peekNextStartedActivity() != null);
            System.out.println("splash finished: " + splash.isFinishing());
            Activity list = show(shadowOf(splash).getNextStartedActivity(), 5000);
            RecyclerView rows = (RecyclerView) list.findViewById(R.id.rvVerticalMain);
            // Taps the first laid-out row; if the adapter showed no rows within the 5000 ms idle,
            // getChildAt returns null and this throws.
            rows.getChildAt(0).findViewById(R.id.btnMore).performClick();
            show(shadowOf(list).getNextStartedActivity(), 3000);
        } finally {
            service.stop(0);
        }
    }

    private static Activity show(Intent intent, long millis) throws Exception {
        // asSubclass throws ClassCastException when the named class is no Activity; setup runs
        // create, start and resume, and the intent becomes the activity's getIntent().
        Activity activity = Robolectric.buildActivity(
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
        idle(millis);
        System.out.println("== " + intent.getComponent().getShortClassName());
        print(activity.getWindow().getDecorView().findViewById(android.R.id.content), "");
        return activity;
    }

    private static void idle(long millis) throws InterruptedException {
        // Stops by wall clock, not when the queue empties: each round runs all due main-looper
        // messages, then sleeps 20 ms so other threads can post results, so 4000 ms allows at most
        // about 200 rounds.
        for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; ) {
            shadowOf(getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    private static void print(View view, String indent) {
        // An id set in code with no resource entry makes getResourceEntryName throw
        // Resources.NotFoundException.
        String id = view.getId() == View.NO_ID ? "" : view.getResources().getResourceEntryName(view.getId());
        if (view instanceof RecyclerView) {
            System.out.println(indent + id + ": " + ((RecyclerView) view).getAdapter().getItemCount() + " items");
        } else if (view instanceof ImageView) {
            System.out.println(indent + id + ": " + (((ImageView) view).getDrawable() != null ? "drawable" : "empty"));
        } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + (id.isEmpty() ? "" : id + ": ") + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                // Indent grows only under a RecyclerView, so its rows print nested; views with
                // nothing to print add no line but their children are still walked.
                print(((ViewGroup) view).getChildAt(i), view instanceof RecyclerView ? indent + "  " : indent);
            }
        }
    }
}
