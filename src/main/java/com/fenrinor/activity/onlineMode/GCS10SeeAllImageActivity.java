/*
 * Shows all images of one category in a two-column grid. The caller passes the image strings under
 * ALL_IMAGE_ARRAY and the title under CATEGORY_NAME; onCreate reads both, sets the title and hands
 * the list to a SingleImageAdapter. Before that it installs a crash handler, loads an interstitial
 * ad, starts the StartApp SDK, loads the banner, shows the interstitial and registers itself in
 * the application's activity stack, which onDestroy undoes.
 */
package com.fenrinor.activity.onlineMode;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.fenrinor.R;
import com.fenrinor.activity.genericExceptions.CrashHandler;
import com.fenrinor.activity.onlineMode.adapter.SingleImageAdapter;
import com.fenrinor.common.GCS10ApplicationGlobal;
import com.fenrinor.common.LogLevels;
import com.google.android.gms.ads.AdView;
import com.startapp.android.publish.adsCommon.StartAppSDK;

import java.util.ArrayList;

public class GCS10SeeAllImageActivity extends Activity {

    GCS10ApplicationGlobal appGlobal;
    RecyclerView recyclerView;
    ArrayList<String> images;
    String categoryName;
    TextView titleView;
    AdView adView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        appGlobal = (GCS10ApplicationGlobal) getApplicationContext();
        try {
            Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this));
            appGlobal.loadInterstitialAd(this);
            StartAppSDK.init(this, getResources().getString(R.string.startapp_app_id), true);
            setContentView(R.layout.activity_see_all_image);
            appGlobal.addActivityInStack("GCS10SeeAllImageActivity", this);

            adView = (AdView) findViewById(R.id.adView);
            GCS10ApplicationGlobal.loadAdView(this, adView);

            appGlobal.showInterstitialAd(this);

            Intent intent = getIntent();

            // Both extras have to be put by the caller; a missing image list reaches the adapter
            // as null.
            images = intent.getStringArrayListExtra("ALL_IMAGE_ARRAY");
            categoryName = intent.getStringExtra("CATEGORY_NAME");

            titleView = (TextView) findViewById(R.id.txt_category_name);
            titleView.setText(categoryName);

            recyclerView = (RecyclerView) findViewById(R.id.rvAllImage);
            // Keeps the grid out of nested scrolling, so a scrolling parent does not share its
            // scroll events.
            recyclerView.setNestedScrollingEnabled(false);

            recyclerView.setHasFixedSize(true);

            // Two columns per row: e.g. 7 images fill four rows, the last holding one cell.
            GridLayoutManager manager = new GridLayoutManager(getApplicationContext(), 2);
            recyclerView.setLayoutManager(manager);

            setupImages(images);
        } catch (Exception ex) {
            appGlobal.logError(this, new Object() {}.getClass().getEnclosingMethod().getName(), true, ex.toString(), LogLevels.LogLevel.ERROR_LOG);
        }

    }

    private void setupImages(ArrayList<String> imageNames){
        try {
            SingleImageAdapter adapter = new SingleImageAdapter(this, imageNames);
            recyclerView.setAdapter(adapter);
        } catch (Exception ex) {
            appGlobal.logError(this, new Object() {}.getClass().getEnclosingMethod().getName(), true, ex.toString(), LogLevels.LogLevel.ERROR_LOG);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the entry by the key used in addActivityInStack in onCreate, so the two strings
        // must match.
        appGlobal.activityStack.remove("GCS10SeeAllImageActivity");
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        appGlobal.finishWithTransition(this);
    }

    /**
     * Only llBack is handled, closing the screen with the application's transition; other ids fall
     * through the switch.
     */
    public void onClickEvent(View view) {
        try {
            switch (view.getId()) {
                case R.id.llBack:
                    appGlobal.finishWithTransition(this);
                    break;

            }
        } catch (Exception ex) {
            appGlobal.logError(this, new Object() {}.getClass().getEnclosingMethod().getName(), true, ex.toString(), LogLevels.LogLevel.ERROR_LOG);
        }
    }
}
