/*
 * Here the builder only builds; the SDK's builder also sets keywords and test devices.
 */
package com.google.android.gms.ads;

/**
 * Stand-in for the mobile ads SDK's ad request (an ad service, not rebuilt): it carries nothing.
 */
public class AdRequest {

    public static class Builder {

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
