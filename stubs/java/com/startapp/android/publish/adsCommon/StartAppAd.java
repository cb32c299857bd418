/*
 * Both methods have empty bodies.
 */
package com.startapp.android.publish.adsCommon;

import android.app.Activity;

/**
 * Stand-in for the StartApp ad SDK's ad calls (an ad service, not rebuilt): no splash ad and no
 * back-press ad is ever shown.
 */
public class StartAppAd {

    public static void disableSplash() {
    }

    public static void onBackPressed(Activity activity) {
    }
}
