/*
 * Robolectric tests of the online category screen and ApiRequestHelper, with the category service
 * running on a local port as the HTTP proxy. They cover the loaded list and its see-all, share,
 * rate and back actions, and downloading and sharing a GIF. They also cover malformed, missing and
 * null data, server error messages, offline retry, progress dialogs under concurrent requests, and
 * refusals of the storage permission. Data comes from the default data folder or from a JSON file
 * written into a temporary folder.
 */
package com.fenrinor.activity.onlineMode;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.fenrinor.R;
import com.fenrinor.activity.genericExceptions.GCS10ExceptionActivity;
import com.fenrinor.callback.JsonCallback;
import com.fenrinor.common.ApiRequestHelper;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import static android.os.Looper.getMainLooper;
import static com.fenrinor.TestSupport.click;
import static com.fenrinor.TestSupport.dialog;
import static com.fenrinor.TestSupport.idleUntil;
import static com.fenrinor.TestSupport.serve;
import static com.fenrinor.TestSupport.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GCS10OnlineStickerCategoryActivityTest {

    /**
     * Holds the JSON file written by serveData; JUnit gives each test an empty folder.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private final Application app = RuntimeEnvironment.getApplication();
    private HttpServer server;
    private final Thread.UncaughtExceptionHandler original = Thread.getDefaultUncaughtExceptionHandler();

    @Before
    public void mountStorage() {
        // External storage is marked as mounted before each test, since downloads and the log file
        // are written there.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    @After
    public void stopServerAndRestoreHandler() {
        // Put back in case starting a screen replaced the default uncaught exception handler;
        // stop(0) closes the server without waiting for open exchanges.
        Thread.setDefaultUncaughtExceptionHandler(original);
        if (server != null) {
            server.stop(0);
        }
    }

    private GCS10OnlineStickerCategoryActivity start() {
        return Robolectric.buildActivity(GCS10OnlineStickerCategoryActivity.class).setup().get();
    }

    private GCS10OnlineStickerCategoryActivity startLoaded() throws Exception {
        server = serve();
        // Granting storage up front lets the screen load without asking for the permission.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        GCS10OnlineStickerCategoryActivity activity = start();
        // The default data holds three categories, so three rows mean the list is filled.
        idleUntil(() -> activity.recyclerView.getChildCount() == 3);
        return activity;
    }

    private static String title(RecyclerView list, int row) {
        return ((TextView) list.getChildAt(row).findViewById(R.id.itemTitle)).getText().toString();
    }

    /**
     * Each row holds a nested RecyclerView of its category's images.
     */
    private static RecyclerView strip(RecyclerView list, int row) {
        return (RecyclerView) list.getChildAt(row).findViewById(R.id.recycler_view_list);
    }

    @Test
    public void listsTheServedCategoriesAndMoreOpensTheirGrid() throws Exception {
        GCS10OnlineStickerCategoryActivity activity = startLoaded();
        RecyclerView list = activity.recyclerView;
        // Row titles are the category name, a dash and the image count, as in "Funny - 3".
        assertEquals("Funny - 3", title(list, 0));
        assertEquals("Love - 2", title(list, 1));
        assertEquals("Dance - 4", title(list, 2));
        assertEquals(4, strip(list, 2).getAdapter().getItemCount());

        // More on the second row opens the see-all screen for that category only, built here from
        // the recorded intent.
        list.getChildAt(1).findViewById(R.id.btnMore).performClick();
        Intent more = shadowOf(activity).getNextStartedActivity();
        GCS10SeeAllImageActivity seeAll = Robolectric.buildActivity(GCS10SeeAllImageActivity.class, more).setup().get();
        idleUntil(() -> seeAll.recyclerView.getChildCount() == 2);
        assertEquals("Love", seeAll.titleView.getText().toString());
        seeAll.findViewById(R.id.llBack).performClick();
        assertTrue(seeAll.isFinishing());
    }

    @Test
    public void tappingAnImageDownloadsAndSharesIt() throws Exception {
        GCS10OnlineStickerCategoryActivity activity = startLoaded();
        // The second card of the first category, whose downloaded bytes are compared with the
        // second Funny image below.
        View card = strip(activity.recyclerView, 0).getChildAt(1);
        card.performClick();
        // Tapping the card itself only shows a toast; the download starts from the image view
        // inside it.
        assertEquals("GIF", ShadowToast.getTextOfLatestToast());

        card.findViewById(R.id.itemImage).performClick();
        ShadowActivity shadow = shadowOf(activity);
        idleUntil(() -> shadow.peekNextStartedActivity() != null);
        // The share goes through a chooser, so the send intent is its EXTRA_INTENT.
        Intent send = shadow.getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        File file = new File(Environment.getExternalStorageDirectory(), "sample_gif.gif");
        assertEquals("image/gif", send.getType());
        assertEquals(Uri.fromFile(file), send.getParcelableExtra(Intent.EXTRA_STREAM));
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith(app.getString(R.string.rate_share)));
        // The saved file must match the served image byte for byte.
        assertArrayEquals(Files.readAllBytes(new File("stubs/service/data/images/funny_2.gif").toPath()),
                Files.readAllBytes(file.toPath()));
    }

    @Test
    public void headerSharesRatesAndCloses() throws Exception {
        GCS10OnlineStickerCategoryActivity activity = startLoaded();
        activity.findViewById(R.id.ivShare).performClick();
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // Share sends the app's store page as text, and rate opens the store through a market URI
        // with the same package id.
        assertEquals("https://play.google.com/store/apps/details?id=com.fenrinor", share.getStringExtra(Intent.EXTRA_TEXT));

        activity.findViewById(R.id.ivRateUs).performClick();
        assertEquals(Uri.parse("market://details?id=com.fenrinor"), shadowOf(activity).getNextStartedActivity().getData());

        activity.findViewById(R.id.llBackArrow).performClick();
        assertTrue(activity.isFinishing());
    }

    /**
     * A null json writes no file, which leaves the folder without data for the app.
     */
    private void serveData(String json) throws Exception {
        if (json != null) {
            Files.write(new File(folder.getRoot(), "GCS10FunnyGifStickers.json").toPath(), json.getBytes("UTF-8"));
        }
        server = serve(folder.getRoot());
    }

    @Test
    public void badDataKeepsTheRowsParsedSoFarAndOpensTheErrorScreen() throws Exception {
        // The second category has no image array, so parsing fails after the first row.
        serveData("{\"category\": [{\"name\": \"A\", \"image\": [\"x\"]}, {\"name\": \"B\"}]}");
        GCS10OnlineStickerCategoryActivity activity = start();
        idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(GCS10ExceptionActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // The row parsed before the failure is kept, but the list never gets an adapter.
        assertEquals(1, activity.categories.size());
        assertNull(activity.recyclerView.getAdapter());
        // Deleting and recreating the folder clears the first data before the second case.
        folder.delete();

        folder.create();
        // Here the top-level key is categories rather than category, so no rows are parsed and the
        // screen again starts another activity.
        serveData("{\"categories\": []}");
        GCS10OnlineStickerCategoryActivity missing = start();
        idleUntil(() -> shadowOf(missing).peekNextStartedActivity() != null);
        assertEquals(0, missing.categories.size());
    }

    @Test
    public void emptyAnswersShowADialogWhoseOkClosesTheScreen() throws Exception {
        // no data file for the app: the service's 404 goes to the screen's error callback
        serveData(null);
        GCS10OnlineStickerCategoryActivity activity = start();
        // Waits for a dialog with no cancel view, which is the single-button form.
        idleUntil(() -> dialog() != null && dialog().findViewById(R.id.txt_cancel) == null);
        click(dialog(), R.id.txt_ok);
        assertTrue(activity.isFinishing());

        // a null response
        GCS10OnlineStickerCategoryActivity second = start();
        // The helper keeps the last callback in a private field, and calling it with null
        // simulates a null response.
        Field stored = ApiRequestHelper.class.getDeclaredField("jsonCallback");
        stored.setAccessible(true);
        ((JsonCallback) stored.get(ApiRequestHelper.getInstance(second))).onResult(null);
        assertEquals("Sorry No Data Found.Please try again later or mail to developer.", text(dialog(), R.id.dailog_msg));
        click(dialog(), R.id.txt_ok);
        assertTrue(second.isFinishing());
    }

    @Test
    public void serverErrorsShowTheirMessageWithRetry() throws Exception {
        serveData(null);
        // A plain activity is enough to drive ApiRequestHelper directly.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ApiRequestHelper helper = ApiRequestHelper.getInstance(activity);
        JsonCallback none = response -> { };
        // An app name with no data makes the service answer with its own message, which the dialog
        // shows with a Retry button.
        helper.sendRequest(0, "http://www.appservices.example/web-services/app-categories-json.php?appname=None",
                activity, null, null, null, false, none, null);
        idleUntil(() -> dialog() != null && dialog().isShowing());
        assertEquals("No categories found for this app.", text(dialog(), R.id.dailog_msg));
        assertEquals("Retry", text(dialog(), R.id.txt_ok));

        Dialog first = dialog();
        helper.sendRequest(0, "http://www.appservices.example/nothing", activity, null, null, null, false, none, null);
        // The second error must open a new dialog, so the wait compares against the first one.
        idleUntil(() -> dialog() != first);
        assertEquals("Not found", text(dialog(), R.id.dailog_msg));
    }

    @Test
    public void eachAnswerClosesItsOwnProgressDialogAndReachesTheCallbackOnce() throws Exception {
        server = serve();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ApiRequestHelper helper = ApiRequestHelper.getInstance(activity);
        String url = "http://www.appservices.example/web-services/app-categories-json.php?appname=GCS10FunnyGifStickers";
        int[] calls = {0};
        // Counts each call, then throws, to check that a failing callback still lets each progress
        // dialog close.
        JsonCallback failing = response -> {
            calls[0]++;
            throw new IllegalStateException("callback failed");
        };
        // With the progress flag set, each request shows its own dialog straight away.
        helper.sendRequest(0, url, activity, null, null, null, true, failing, null);
        helper.sendRequest(0, url, activity, null, null, null, true, failing, null);
        assertEquals(2, ShadowDialog.getShownDialogs().size());
        idleUntil(() -> calls[0] >= 2);
        // The pause and the extra looper run give a duplicate delivery time to appear before the
        // count is checked.
        Thread.sleep(100);
        shadowOf(getMainLooper()).idle();
        assertEquals(2, calls[0]);
        // No progress dialog is left showing, even though both callbacks threw.
        for (Dialog progress : ShadowDialog.getShownDialogs()) {
            assertFalse(progress.isShowing());
        }
    }

    @Test
    public void offlineShowsRetryWhichSendsTheRequestAgain() throws Exception {
        server = serve();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = cm.getActiveNetworkInfo();
        // With no active network, the screen starts offline and shows its message at once.
        shadowOf(cm).setActiveNetworkInfo(null);
        GCS10OnlineStickerCategoryActivity activity = start();
        assertEquals("No internet available.", text(dialog(), R.id.dailog_msg));

        shadowOf(cm).setActiveNetworkInfo(online);
        // Retry with the network restored sends the request again and fills the list.
        click(dialog(), R.id.txt_ok);
        idleUntil(() -> activity.recyclerView.getChildCount() == 3);
    }

    @Test
    public void refusedStorageAsksAgainOrPointsToSettings() throws Exception {
        server = serve();
        String[] storage = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
        int[] refused = {PackageManager.PERMISSION_DENIED};
        // While the rationale flag is true, a refusal offers to ask again; after it is cleared, a
        // refusal points to the app's settings.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(storage[0], true);
        GCS10OnlineStickerCategoryActivity activity = start();
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        assertArrayEquals(storage, asked.requestedPermissions);

        // Request code 1 with a denied result simulates the user refusing the permission the
        // screen asked for.
        activity.onRequestPermissionsResult(1, storage, refused);
        click(dialog(), R.id.txt_ok);
        // OK asks again, so a new permission request is recorded.
        assertNotSame(asked, shadowOf(activity).getLastRequestedPermission());
        activity.onRequestPermissionsResult(1, storage, refused);
        assertEquals("I'm sure", text(dialog(), R.id.txt_cancel));
        // Confirming the refusal closes the screen.
        click(dialog(), R.id.txt_cancel);
        assertTrue(activity.isFinishing());

        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(storage[0], false);
        GCS10OnlineStickerCategoryActivity again = start();
        again.onRequestPermissionsResult(1, storage, refused);
        assertEquals("Settings", text(dialog(), R.id.txt_ok));
        click(dialog(), R.id.txt_ok);
        Intent settings = shadowOf(again).getNextStartedActivity();
        // The settings intent opens this app's details page.
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals(Uri.parse("package:com.fenrinor"), settings.getData());
        assertTrue(again.isFinishing());
    }
}
