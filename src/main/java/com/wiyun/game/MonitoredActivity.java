/*
 * Activity base that passes its start, stop and destroy callbacks on to registered
 * LifecycleListener objects. Each listener is called in registration order, after the platform's
 * own handling has run.
 */
package com.wiyun.game;

import android.app.Activity;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.Iterator;

public class MonitoredActivity extends Activity {
    /**
     * addListener's equals-based check keeps this list free of duplicates. If a listener adds or
     * removes a listener inside a callback, the running iterator throws
     * ConcurrentModificationException.
     */
    private final ArrayList listeners = new ArrayList();

    public final void addListener(LifecycleListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public final void removeListener(LifecycleListener listener) {
        listeners.remove(listener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Iterator it = listeners.iterator();
        while (it.hasNext()) {
            LifecycleListener listener = (LifecycleListener)it.next();
            listener.onActivityDestroyed();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        Iterator it = listeners.iterator();
        while (it.hasNext()) {
            LifecycleListener listener = (LifecycleListener)it.next();
            listener.onActivityStarted();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        Iterator it = listeners.iterator();
        while (it.hasNext()) {
            LifecycleListener listener = (LifecycleListener)it.next();
            listener.onActivityStopped();
        }
    }
}
