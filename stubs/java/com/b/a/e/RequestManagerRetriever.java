/*
 * The tag is a name in this package, whereas Glide's own retriever tags its fragment
 * com.bumptech.glide.manager.
 */
package com.b.a.e;

import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentManager;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the image library's request manager retriever: the one instance finds the root
 * SupportRequestManagerFragment of a fragment manager, adding a new one under its tag when there
 * is none. Until the manager has run that add, the same new root is handed out for it.
 */
public class RequestManagerRetriever {

    static final String FRAGMENT_TAG = "com.b.a.e.SupportRequestManagerFragment";

    private static final RequestManagerRetriever INSTANCE = new RequestManagerRetriever();

    private final Map<FragmentManager, SupportRequestManagerFragment> pending = new HashMap<>();

    public static RequestManagerRetriever get() {
        return INSTANCE;
    }

    SupportRequestManagerFragment getSupportRequestManagerFragment(FragmentManager fragmentManager) {
        SupportRequestManagerFragment fragment = (SupportRequestManagerFragment) fragmentManager.findFragmentByTag(FRAGMENT_TAG);
        if (fragment == null) {
            fragment = pending.get(fragmentManager);
        }
        if (fragment == null) {
            fragment = new SupportRequestManagerFragment();
            pending.put(fragmentManager, fragment);
            fragmentManager.beginTransaction().add(fragment, FRAGMENT_TAG).commitAllowingStateLoss();
            // Runs after the add, which the manager has posted to the same main looper.
            new Handler(Looper.getMainLooper()).post(() -> pending.remove(fragmentManager));
        }
        return fragment;
    }
}
