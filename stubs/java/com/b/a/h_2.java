package com.b.a;

import com.bumptech.glide.RequestManager;

/**
 * Stand-in for the image library's shrunk request manager as n holds it: a() (low memory) is
 * handed on to the Glide RequestManager it wraps.
 */
public class h_2 {

    private final RequestManager requestManager;

    public h_2(RequestManager requestManager) {
        this.requestManager = requestManager;
    }

    public void a() {
        requestManager.onLowMemory();
    }
}
