/*
 * Registers itself on the Application's activity lifecycle callbacks as soon as it is built. It
 * keeps a weak reference to the most recently resumed Activity and clears it when that same
 * Activity pauses. The weak reference lets a finished Activity be garbage-collected even if it is
 * never cleared here.
 */
package br.com.evtetix.passenger.drivermachine.util;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.lang.ref.WeakReference;

/**
 * Acompanha a tela (Activity) em primeiro plano do app.
 */
public class CustomActivityManager implements Application.ActivityLifecycleCallbacks {

    private WeakReference<Activity> activeActivity = new WeakReference<>(null);

    public CustomActivityManager(Application app) {
        app.registerActivityLifecycleCallbacks(this);
    }

    /** A tela em primeiro plano, ou null. */
    public Activity getActiveActivity() {
        return activeActivity.get();
    }

    @Override
    public void onActivityResumed(Activity activity) {
        activeActivity = new WeakReference<>(activity);
    }

    @Override
    public void onActivityPaused(Activity activity) {
        // A pause from any Activity other than the tracked one leaves the reference alone, so a
        // late pause cannot erase a newer resumed screen.
        if (activeActivity.get() == activity) {
            activeActivity = new WeakReference<>(null);
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
