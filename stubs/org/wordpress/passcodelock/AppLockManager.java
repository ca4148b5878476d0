/*
 * Stand-in for the WordPress passcode lock's manager (the library is not served): the one manager,
 * which the app turns on at start and asks for the lock.
 */
package org.wordpress.passcodelock;

import android.app.Application;

public final class AppLockManager {
    private static final AppLockManager INSTANCE = new AppLockManager();

    private boolean enabled;
    private PasscodeLock lock;

    private AppLockManager() {
    }

    /** The one manager. */
    public static AppLockManager getInstance() {
        return INSTANCE;
    }

    /** Turns the lock feature on for this app: a new lock watches the app's activities. */
    public void enableDefaultAppLockIfAvailable(Application application) {
        // Always enables, where the library does so only from API level 14 up.
        lock = new PasscodeLock(application);
        application.registerActivityLifecycleCallbacks(lock);
        enabled = true;
    }

    /** Whether the lock feature is on, after {@link #enableDefaultAppLockIfAvailable}. */
    public boolean isAppLockFeatureEnabled() {
        return enabled;
    }

    /** The lock; there is one once {@link #enableDefaultAppLockIfAvailable} has been called. */
    public PasscodeLock getAppLock() {
        return lock;
    }
}
