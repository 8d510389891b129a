package com.garbero.android;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.garbero.android.logic.Client;

import java.lang.ref.WeakReference;

/**
 * Entry point of the SDK. The app calls {@link #start(Application)} from its Application's
 * onCreate; from then on the client and the instrumentation are at hand.
 */
public final class Garbero {

    private static Client client;
    private static Instrumentation instrumentation;

    private Garbero() {
    }

    public static void start(Application application) {
        client = new Client(application);
        instrumentation = new Instrumentation();
        application.registerActivityLifecycleCallbacks(instrumentation);
    }

    public static Client getClient() {
        return client;
    }

    public static Instrumentation getInstrumentation() {
        return instrumentation;
    }

    /**
     * Follows the app's activities: the current one is the one resumed last, until it is
     * destroyed.
     */
    public static class Instrumentation implements Application.ActivityLifecycleCallbacks {

        private WeakReference<Activity> currentActivity = new WeakReference<Activity>(null);

        public Activity getCurrentActivity() {
            return currentActivity.get();
        }

        @Override
        public void onActivityResumed(Activity activity) {
            currentActivity = new WeakReference<Activity>(activity);
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            if (currentActivity.get() == activity) {
                currentActivity.clear();
            }
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }
    }
}
