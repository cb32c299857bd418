/*
 * Listeners are held strongly here, whereas Glide's own class keeps them in a weak-keyed set.
 */
package com.b.a.e;

import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.LifecycleListener;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Stand-in for the image library's fragment lifecycle: start, stop and destroy are handed on to
 * the Glide LifecycleListeners added to it; a listener added late is told the state reached so
 * far.
 */
public class ActivityFragmentLifecycle implements Lifecycle {

    private final Set<LifecycleListener> listeners = new LinkedHashSet<LifecycleListener>();
    private boolean started;
    private boolean destroyed;

    @Override
    public void addListener(LifecycleListener listener) {
        listeners.add(listener);
        if (destroyed) {
            listener.onDestroy();
        } else if (started) {
            listener.onStart();
        } else {
            listener.onStop();
        }
    }

    void onStart() {
        started = true;
        for (LifecycleListener listener : new ArrayList<LifecycleListener>(listeners)) {
            listener.onStart();
        }
    }

    void onStop() {
        started = false;
        for (LifecycleListener listener : new ArrayList<LifecycleListener>(listeners)) {
            listener.onStop();
        }
    }

    void onDestroy() {
        destroyed = true;
        for (LifecycleListener listener : new ArrayList<LifecycleListener>(listeners)) {
            listener.onDestroy();
        }
    }
}
