package com.b.a.e;

import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentManager;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the image library's shrunk request manager retriever: the one instance finds the
 * root fragment n of a fragment manager, adding a new one under its tag when there is none. Until
 * the manager has run that add, the same new root is handed out for it.
 */
public class k {

    private static final String FRAGMENT_TAG = "com.b.a.e.n";

    private static final k INSTANCE = new k();

    private final Map<FragmentManager, n> pending = new HashMap<>();

    public static k a() {
        return INSTANCE;
    }

    n a(FragmentManager fragmentManager) {
        n fragment = (n) fragmentManager.findFragmentByTag(FRAGMENT_TAG);
        if (fragment == null) {
            fragment = pending.get(fragmentManager);
        }
        if (fragment == null) {
            fragment = new n();
            pending.put(fragmentManager, fragment);
            fragmentManager.beginTransaction().add(fragment, FRAGMENT_TAG).commitAllowingStateLoss();
            // Runs after the add, which the manager has posted to the same main looper.
            new Handler(Looper.getMainLooper()).post(() -> pending.remove(fragmentManager));
        }
        return fragment;
    }
}
