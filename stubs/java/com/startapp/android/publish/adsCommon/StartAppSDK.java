/*
 * The id and flag go unused.
 */
package com.startapp.android.publish.adsCommon;

import android.content.Context;

/**
 * Stand-in for the StartApp ad SDK's entry point (an ad service, not rebuilt): init does nothing
 * and no ad is ever served.
 */
public class StartAppSDK {

    public static void init(Context context, String appId, boolean returnAdsEnabled) {
    }
}
