package com.b.a.e;

import android.support.v4.app.FragmentManager;

/**
 * Stand-in for the image library's shrunk request manager retriever: the one instance finds the
 * root fragment n of a fragment manager, adding a new one under its tag when there is none.
 */
public class k {

    private static final String FRAGMENT_TAG = "com.b.a.e.n";

    private static final k INSTANCE = new k();

    public static k a() {
        return INSTANCE;
    }

    n a(FragmentManager fragmentManager) {
        n fragment = (n) fragmentManager.findFragmentByTag(FRAGMENT_TAG);
        if (fragment == null) {
            fragment = new n();
            fragmentManager.beginTransaction().add(fragment, FRAGMENT_TAG).commitAllowingStateLoss();
        }
        return fragment;
    }
}
