/*
 * Robolectric tests of the splash screen, resolved as the manifest's launcher activity. It must
 * fill its four image views, log the launch, then start the online category list and finish. The
 * same hand-over must still happen when installing a default uncaught exception handler is
 * refused.
 */
package com.fenrinor.activity;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.widget.ImageView;

import com.fenrinor.R;
import com.fenrinor.activity.onlineMode.GCS10OnlineStickerCategoryActivity;

import java.nio.file.Files;
import java.security.Permission;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import static com.fenrinor.TestSupport.idleUntil;
import static com.fenrinor.TestSupport.logFile;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GCS10SplashActivityTest {

    /**
     * Captured before each test and put back afterwards, since starting the splash can replace the
     * default uncaught exception handler.
     */
    private final Thread.UncaughtExceptionHandler original = Thread.getDefaultUncaughtExceptionHandler();

    @After
    public void restoreHandler() {
        Thread.setDefaultUncaughtExceptionHandler(original);
    }

    @Test
    public void showsFourGifsLogsTheLaunchThenOpensTheCategoryList() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        // Finds the launcher activity from the manifest instead of naming the class, so the test
        // also checks which activity is the entry point.
        ActivityInfo launcher = app.getPackageManager().resolveActivity(launch, 0).activityInfo;
        Activity splash = Robolectric.buildActivity(
                Class.forName(launcher.name).asSubclass(Activity.class), launch).setup().get();

        int[] images = {R.id.ivImage1, R.id.ivImage2, R.id.ivImage3, R.id.ivImage4};
        // Waits until each of the four image views has a drawable.
        idleUntil(() -> {
            for (int id : images) {
                if (((ImageView) splash.findViewById(id)).getDrawable() == null) {
                    return false;
                }
            }
            return true;
        });
        assertTrue(new String(Files.readAllBytes(logFile().toPath())).contains("Message:Application Launch"));

        ShadowActivity shadow = shadowOf(splash);
        // The next activity is started later, so the looper runs until one is recorded.
        idleUntil(() -> shadow.peekNextStartedActivity() != null);
        assertEquals(GCS10OnlineStickerCategoryActivity.class.getName(),
                shadow.getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void aFailedSetupStillOpensTheCategoryList() throws Exception {
        // Every other permission passes; only replacing the default uncaught exception handler is
        // refused, which makes that step of the splash's setup throw.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission permission) {
                if (permission.getName().equals("setDefaultUncaughtExceptionHandler")) {
                    throw new SecurityException("not allowed here");
                }
            }
        });
        Activity splash;
        try {
            splash = Robolectric.buildActivity(GCS10SplashActivity.class).setup().get();
        } finally {
            // Removing the security manager in finally keeps it from affecting later tests even if
            // setup throws.
            System.setSecurityManager(null);
        }
        ShadowActivity shadow = shadowOf(splash);
        idleUntil(() -> shadow.peekNextStartedActivity() != null);
        assertEquals(GCS10OnlineStickerCategoryActivity.class.getName(),
                shadow.getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }
}
