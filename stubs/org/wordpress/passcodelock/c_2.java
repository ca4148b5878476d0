/*
 * Stand-in for the WordPress passcode lock's manager (the library is not served), under the name
 * the app uses: the one manager, which the app turns on at start and asks for the lock.
 */
package org.wordpress.passcodelock;

import android.app.Application;

public final class c_2 {
    private static final c_2 INSTANCE = new c_2();

    private boolean enabled;
    private PasscodeLock lock;

    private c_2() {
    }

    /** The one manager. */
    public static c_2 c() {
        return INSTANCE;
    }

    /** Turns the lock feature on for this app: a new lock watches the app's activities. */
    public void a(Application application) {
        lock = new PasscodeLock(application);
        application.registerActivityLifecycleCallbacks(lock);
        enabled = true;
    }

    /** Whether the lock feature is on (after {@link #a(Application)}). */
    public boolean d() {
        return enabled;
    }

    /** The lock; there is one once {@link #a(Application)} has been called. */
    public PasscodeLock b() {
        return lock;
    }
}
