/*
 * Tracks whether any of the app's activities is on screen and tells registered listeners when the
 * app as a whole enters the foreground or the background. One tracker is registered with the
 * Application as its activity lifecycle callbacks, and only the resume and pause events matter. A
 * resume marks the app visible at once and cancels any pending background check. A pause schedules
 * a check 500 ms later, so moving from one activity to the next never reports a brief trip to the
 * background.
 */
package app.util;

import android.app.Activity;
import android.app.Application;
import android.app.Application.ActivityLifecycleCallbacks;
import android.os.Bundle;
import android.os.Handler;

import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class AppForegroundTracker implements ActivityLifecycleCallbacks {
    /**
     * Shared tracker, created and registered lazily by register.
     */
    private static AppForegroundTracker instance = null;
    private boolean isVisible = false;
    /**
     * True when the last event seen was a pause; the delayed check needs both this and isVisible
     * before it reports background.
     */
    private boolean isPaused = true;
    /**
     * The no-argument Handler binds to the Looper of the thread that builds the tracker, and the
     * delayed check runs on that thread.
     */
    private Handler handler = new Handler();
    /**
     * Copy-on-write lets listeners be added while a notification loop is iterating, because each
     * iterator walks a snapshot.
     */
    private List listeners = new CopyOnWriteArrayList();
    /**
     * Pending background check, kept so that a resume or a later pause can cancel it.
     */
    private Runnable backgroundRunnable;

    public AppForegroundTracker() {
    }

    public static AppForegroundTracker getInstance(Application application) {
        if (instance == null) {
            register(application);
        }

        return instance;
    }

    /**
     * Registers the callbacks only when no instance exists, so they are never added twice; later
     * calls ignore their Application argument.
     */
    public static AppForegroundTracker register(Application application) {
        if (instance == null) {
            instance = new AppForegroundTracker();
            application.registerActivityLifecycleCallbacks(instance);
        }

        return instance;
    }

    public void addListener(ForegroundListener listener) {
        this.listeners.add(listener);
    }

    public void onActivityResumed(Activity activity) {
        this.isPaused = false;
        // True on the very first resume as well, since isVisible starts false.
        boolean wasInBackground = !this.isVisible;
        this.isVisible = true;
        if (this.backgroundRunnable != null) {
            this.handler.removeCallbacks(this.backgroundRunnable);
        }

        if (wasInBackground) {
            Iterator iterator = this.listeners.iterator();

            while(iterator.hasNext()) {
                Object listener = iterator.next();

                // An exception from one listener is swallowed so the remaining listeners are still
                // notified.
                try {
                    ((ForegroundListener)listener).onBecameForeground();
                } catch (Exception e) {
                    ;
                }
            }
        }

    }

    public void onActivityPaused(Activity activity) {
        this.isPaused = true;
        if (this.backgroundRunnable != null) {
            this.handler.removeCallbacks(this.backgroundRunnable);
        }

        // Example: activity A pauses at 0 ms and B resumes at 200 ms; the resume removes this
        // runnable and no background event fires. If nothing resumes by 500 ms, isVisible is
        // cleared and listeners are told once.
        this.handler.postDelayed(this.backgroundRunnable = new Runnable() {
            public void run() {
                if (AppForegroundTracker.this.isVisible && AppForegroundTracker.this.isPaused) {
                    AppForegroundTracker.this.isVisible = false;
                    Iterator iterator = AppForegroundTracker.this.listeners.iterator();

                    while(iterator.hasNext()) {
                        Object listener = iterator.next();

                        try {
                            ((ForegroundListener)listener).onBecameBackground();
                        } catch (Exception e) {
                            ;
                        }
                    }
                }

            }
        }, 500L);
    }

    public void onActivityCreated(Activity activity, Bundle bundle) {
    }

    public void onActivityStarted(Activity activity) {
    }

    public void onActivityStopped(Activity activity) {
    }

    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
    }

    public void onActivityDestroyed(Activity activity) {
    }

    public interface ForegroundListener {
        void onBecameForeground();

        void onBecameBackground();
    }
}
