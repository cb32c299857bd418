/*
 * Shows the online sticker categories as a vertical list. On creation it installs a crash handler,
 * starts the StartApp SDK, registers itself in the application's activity stack and checks
 * external storage and the write-storage permission. It then sends a GET request whose JSON reply
 * showCategories parses into ImageCategory objects for a CategoryAdapter. The categories list and
 * recyclerView are assigned in onCreate after the request is sent, and the reply handler needs
 * both. A denied permission leads through onRequestPermissionsResult to a retry, settings or exit
 * dialog, and the toolbar clicks offer back, share and rate actions.
 */
package com.fenrinor.activity.onlineMode;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Toast;

import com.android.volley.Request;
import com.fenrinor.R;
import com.fenrinor.activity.genericExceptions.CrashHandler;
import com.fenrinor.activity.onlineMode.adapter.CategoryAdapter;
import com.fenrinor.activity.onlineMode.model.ImageCategory;
import com.fenrinor.callback.ButtonListener;
import com.fenrinor.callback.DialogCallback;
import com.fenrinor.callback.JsonCallback;
import com.fenrinor.callback.StringCallback;
import com.fenrinor.common.ApiRequestHelper;
import com.fenrinor.common.CustomDialog;
import com.fenrinor.common.GCS10ApplicationGlobal;
import com.fenrinor.common.LogLevels;
import com.startapp.android.publish.adsCommon.StartAppAd;
import com.startapp.android.publish.adsCommon.StartAppSDK;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class GCS10OnlineStickerCategoryActivity extends Activity {
    GCS10ApplicationGlobal appGlobal;
    RecyclerView recyclerView;

    @Override
    protected void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        // Assigned before the try so that the catch block below can always log through it.
        appGlobal = (GCS10ApplicationGlobal) getApplicationContext();
        try {
            // Replaces the process-wide default handler, so an uncaught exception on any thread,
            // not just on this screen, reaches CrashHandler.
            Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this));
            StartAppSDK.init(this, getResources().getString(R.string.startapp_app_id), true);
            setContentView(R.layout.activity_online_sticker_category);

            // Registered under this literal key; onDestroy removes the same key, so the two
            // strings must match.
            appGlobal.addActivityInStack("GCS10OnlineStickerCategoryActivity", this);
            // Storage permission check
            if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                if (ContextCompat.checkSelfPermission(GCS10OnlineStickerCategoryActivity.this,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                    // The anonymous Object's enclosing method supplies the caller's name for the
                    // log, here onCreate; the same idiom recurs in every catch block.
                    appGlobal.logError(this, new Object() {}.getClass().getEnclosingMethod().getName(), false, "Application launched", LogLevels.LogLevel.ERROR_LOG);
                } else {
                    // The user's answer arrives later in onRequestPermissionsResult, and onCreate
                    // goes on to load categories without waiting for it.
                    requestStoragePermission();
                }
            } else {
                Toast.makeText(GCS10OnlineStickerCategoryActivity.this, "Check your mobile storage if mounted properly.", Toast.LENGTH_SHORT).show();
                appGlobal.logError(this, new Object() {}.getClass().getEnclosingMethod().getName(), false, "Application launched", LogLevels.LogLevel.VERBOSE_LOG);
            }

            // The request is sent before categories and recyclerView are assigned on the next
            // lines; showCategories uses both, so the reply has to be handled after onCreate
            // returns.
            loadCategories();

            categories = new ArrayList<>();
            setupRecyclerView();
        } catch (Exception ex) {
            appGlobal.logError(this, new Object() {}.getClass().getEnclosingMethod().getName(), true, ex.toString(), LogLevels.LogLevel.ERROR_LOG);
        }
    }

    private void requestStoragePermission() {
        try {
            // Request code 1 is never compared in onRequestPermissionsResult, which treats any
            // result it receives as the storage answer.
            ActivityCompat.requestPermissions(GCS10OnlineStickerCategoryActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
        } catch (Exception er) {
            appGlobal.logError(this, new Object() {}.getClass().getEnclosingMethod().getName(), true, er.toString(), LogLevels.LogLevel.ERROR_LOG);
        }
    }

    /**
     * Sends message as plain text through a system chooser titled Share With; a failure is only
     * written to the log and nothing is shown to the user.
     */
    private void shareText(String message) {
        try {
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.setType("text/plain");
            sendIntent.putExtra(Intent.EXTRA_TEXT, message);
            startActivity(Intent.createChooser(sendIntent, "Share With:"));
        } catch (Exception e) {
            appGlobal.writeLog("src.fragments: ThisWeekFragment: shareTextMessage: r:" + e.toString(), true);
        }
    }

    ArrayList<ImageCategory> categories;
    JSONObject categoryObject;

    /**
     * Fetches the category list with a GET request through ApiRequestHelper, passing one callback
     * for a JSON reply and one for a string reply. A null JSON reply or a string reply closes the
     * screen through a one-button dialog, while a parse failure is only logged and leaves the list
     * empty.
     */
    private void loadCategories() {
        try {
            ApiRequestHelper.getInstance(this).sendRequest(Request.Method.GET,
                    "http://www.appservices.example/web-services/app-categories-json.php?appname=GCS10FunnyGifStickers",
                    this, null, null, null, true, new JsonCallback() {
                        @Override
                        public void onResult(JSONObject response) {
                            try {
                                // A null JSON reply shows a no-data dialog whose OK button closes
                                // the activity with its transition.
                                if (response != null) {

                                    // getString coerces a nested array to its JSON text, so the
                                    // category field may hold either an array or a string
                                    // containing one; both are reparsed here. Example:
                                    // {"category":[{"name":"Cats","image":["a.gif","b.gif"]}]}
                                    // yields a one-element array.
                                    String categoryArray = response.getString("category");
                                    JSONArray jsonArray = new JSONArray(categoryArray);
                                    showCategories(jsonArray);

                                } else {
                                    new CustomDialog(GCS10OnlineStickerCategoryActivity.this).
                                            showSingleButtonDialog("Sorry No Data Found.Please try again later or mail to developer.", "OK", new DialogCallback() {
                                                @Override
                                                public void onResult(CustomDialog dialog) {
                                                    dialog.dismiss();
                                                    appGlobal.finishWithTransition(GCS10OnlineStickerCategoryActivity.this);
                                                }
                                            });

                                }

                            } catch (Exception ex) {
                                // Inside this callback the enclosing method resolves to onResult,
                                // not loadCategories, so the log names the callback.
                                appGlobal.logError(this, new Object() {}.getClass().getEnclosingMethod().getName(), true, ex.toString(), LogLevels.LogLevel.ERROR_LOG);
                            }
                        }
                    }, new StringCallback() {
                        @Override
                        public void onResult(String response) {
                            new CustomDialog(GCS10OnlineStickerCategoryActivity.this).
                                    showSingleButtonDialog("", "OK", new DialogCallback() {
                                        @Override
                                        public void onResult(CustomDialog dialog) {
                                            dialog.dismiss();
                                            appGlobal.finishWithTransition(GCS10OnlineStickerCategoryActivity.this);
                                        }
                                    });
                        }
                    });
        } catch (Exception ex) {
            appGlobal.logError(this, new Object() {}.getClass().getEnclosingMethod().getName(), true, ex.toString(), LogLevels.LogLevel.ERROR_LOG);
        }
    }

    /**
     * Only looks up the list view and marks its size fixed; the layout manager and adapter are
     * attached later, in showCategories.
     */
    private void setupRecyclerView() {
        try {
            recyclerView = (RecyclerView) findViewById(R.id.rvVerticalMain);
            recyclerView.setHasFixedSize(true);
        } catch (Exception ex) {
            appGlobal.logError(this, new Object() {}.getClass().getEnclosingMethod().getName(), true, ex.toString(), LogLevels.LogLevel.ERROR_LOG);
        }
    }

    /**
     * Turns each element's name and image string array into an ImageCategory appended to
     * categories, then binds the whole list. All elements are parsed inside one try, so a missing
     * name or image key in any element stops the loop: earlier categories stay in the list, but no
     * adapter or layout manager is set. Calling it again appends to the existing list rather than
     * replacing it.
     */
    public void showCategories(JSONArray jsonArray) {
        try {

            for (int i = 0; i < jsonArray.length(); i++) {
                ImageCategory ic = new ImageCategory();
                categoryObject = jsonArray.getJSONObject(i);
                // For the example element, ic gets the name Cats and, below, the list [a.gif,
                // b.gif].
                ic.setName(categoryObject.getString("name"));

                JSONArray imageArray = categoryObject.getJSONArray("image");
                ArrayList<String> images = new ArrayList<>();

                for(int j = 0; j < imageArray.length(); j++){
                    images.add(imageArray.getString(j));
                }
                ic.setImages(images);
                categories.add(ic);
            }

            CategoryAdapter categoryAdapter = new CategoryAdapter(GCS10OnlineStickerCategoryActivity.this, categories);

            // Keeps one cached item view per category, e.g. 5 categories keep 5 rows, so rows
            // scrolled back into view can be reused without rebinding.
            recyclerView.setItemViewCacheSize(categories.size());

            LinearLayoutManager manager = new LinearLayoutManager(GCS10OnlineStickerCategoryActivity.this);
            manager.setOrientation(LinearLayoutManager.VERTICAL);
            recyclerView.setLayoutManager(manager);

            recyclerView.setAdapter(categoryAdapter);
        } catch (Exception ex) {
            appGlobal.logError(this, new Object() {}.getClass().getEnclosingMethod().getName(), true, ex.toString(), LogLevels.LogLevel.ERROR_LOG);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the entry by the key used in addActivityInStack in onCreate.
        appGlobal.activityStack.remove("GCS10OnlineStickerCategoryActivity");
    }

    @Override
    public void onBackPressed() {
        // Lets StartApp react to the back press after the default handling, then finishes with the
        // application's transition.
        super.onBackPressed();
        StartAppAd.onBackPressed(this);
        appGlobal.finishWithTransition(this);
    }

    /**
     * Dispatches on the clicked view's id; ids not listed are ignored.
     */
    public void onClickEvent(View view) {
        try {
            switch (view.getId()) {
                case R.id.llBackArrow:
                    appGlobal.finishWithTransition(this);
                    break;
                case R.id.ivShare:
                    // Shares a store listing link built from this app's package name.
                    String smsText = "https://play.google.com/store/apps/details?id=" + getApplicationContext().getPackageName();
                    shareText(smsText);
                    break;
                case R.id.ivRateUs:
                    String appPackageName = getApplicationContext().getPackageName();
                    try {
                        // Tries the market scheme first; when no installed app handles it, the
                        // ActivityNotFoundException falls back to the same listing over https.
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                    } catch (ActivityNotFoundException anfe) {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                    }
                    break;
            }
        } catch (Exception ex) {
            appGlobal.logError(this, new Object() {}.getClass().getEnclosingMethod().getName(), true, ex.toString(), LogLevels.LogLevel.ERROR_LOG);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        try {
            // Only a single granted result counts as success; an empty array, as when the request
            // is interrupted, falls into the denial branch.
            if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                appGlobal.logError(this, new Object() {}.getClass().getEnclosingMethod().getName(), false, "\n\n\nApplication launched", LogLevels.LogLevel.ERROR_LOG);
            } else {
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    CustomDialog customDialog = new CustomDialog(GCS10OnlineStickerCategoryActivity.this);
                    customDialog.showTwoButtonsDialog("Without this permission you can't use the app. Are you sure want to deny this permission?", "Retry", "I'm sure", new ButtonListener() {
                        @Override
                        public void onPositiveClick(CustomDialog dialog) {
                            customDialog.dismiss();

                            requestStoragePermission();
                        }

                        @Override
                        public void onNegativeClick(CustomDialog dialog) {
                            customDialog.dismiss();

                            GCS10OnlineStickerCategoryActivity.this.finish();

                        }
                    });
                } else {
                    // Here the system will not show the prompt again, so the only way forward
                    // offered is the app's settings page, or exit.
                    CustomDialog customDialog = new CustomDialog(GCS10OnlineStickerCategoryActivity.this);
                    customDialog.showTwoButtonsDialog("Allow access to storage permission from settings to use this app.", "Settings", "Exit", new ButtonListener() {
                        @Override
                        public void onPositiveClick(CustomDialog dialog) {
                            try {
                                customDialog.dismiss();
                                Intent appIntent = new Intent();
                                appIntent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                appIntent.addCategory(Intent.CATEGORY_DEFAULT);
                                appIntent.setData(Uri.parse("package:" + GCS10OnlineStickerCategoryActivity.this.getPackageName()));
                                // NEW_TASK, NO_HISTORY and EXCLUDE_FROM_RECENTS open the settings
                                // page as a separate task that leaves no entry behind; this
                                // activity finishes right after launching it.
                                appIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                appIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                                appIntent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                                GCS10OnlineStickerCategoryActivity.this.startActivity(appIntent);
                                GCS10OnlineStickerCategoryActivity.this.finish();

                            } catch (Exception ex) {
                                appGlobal.logError(this, new Object() {}.getClass().getEnclosingMethod().getName(), true, ex.toString(), LogLevels.LogLevel.ERROR_LOG);
                            }
                        }

                        @Override
                        public void onNegativeClick(CustomDialog dialog) {
                            customDialog.dismiss();
                            GCS10OnlineStickerCategoryActivity.this.finish();

                        }
                    });
                }
            }
        } catch (Exception ex) {
            appGlobal.logError(this, new Object() {}.getClass().getEnclosingMethod().getName(), true, ex.toString(), LogLevels.LogLevel.ERROR_LOG);
        }
    }
}
