/*
 * Part of the stand-in for the WordPress passcode lock (the library is not served): the lock that
 * AppLockManager.getAppLock() hands out. It keeps the passcode's SHA-256 hash in its own
 * SharedPreferences file and, when the app comes back to the foreground with a passcode set, asks
 * for it on PasscodeUnlockActivity.
 */
package org.wordpress.passcodelock;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class PasscodeLock implements Application.ActivityLifecycleCallbacks {
    private static final String PREFS_NAME = "passcode_lock";
    private static final String KEY_PASSCODE_HASH = "passcode_hash";

    private final SharedPreferences preferences;
    private Activity currentActivity;
    private int startedActivities;
    /** True while the passcode must be asked before the app's screens are used: at start and after the background. */
    private boolean locked = true;
    /** True from starting the unlock screen until the right passcode is entered there. */
    private boolean asking;

    PasscodeLock(Application application) {
        preferences = application.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Called by each screen on resume and after a result: when a passcode is set and the app has
     * come to the foreground since it was last unlocked, starts the unlock screen.
     */
    public void askForPasscodeIfLocked() {
        if (locked && !asking && isPasswordLocked() && currentActivity != null) {
            asking = true;
            currentActivity.startActivity(new Intent(currentActivity, PasscodeUnlockActivity.class));
        }
    }

    /** Whether a passcode is set. */
    public boolean isPasswordLocked() {
        return preferences.contains(KEY_PASSCODE_HASH);
    }

    boolean isPasscodeCorrect(String passcode) {
        return hash(passcode).equals(preferences.getString(KEY_PASSCODE_HASH, null));
    }

    /** Sets (or replaces) the passcode; whoever just chose it needs not be asked for it. */
    void setPasscode(String passcode) {
        preferences.edit().putString(KEY_PASSCODE_HASH, hash(passcode)).apply();
        locked = false;
    }

    void clearPasscode() {
        preferences.edit().remove(KEY_PASSCODE_HASH).apply();
    }

    /** The right passcode was entered on the unlock screen. */
    void unlock() {
        locked = false;
        asking = false;
    }

    private static String hash(String passcode) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256")
                    .digest(passcode.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
        startedActivities++;
        currentActivity = activity;
    }

    @Override
    public void onActivityResumed(Activity activity) {
        // Only notes the screen. The library's lock checks on each resume and starts the unlock
        // screen itself, while here each screen must call askForPasscodeIfLocked.
        currentActivity = activity;
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    /** When no screen of the app is left started (other than for a rotation), the app is in the background. */
    @Override
    public void onActivityStopped(Activity activity) {
        startedActivities--;
        if (startedActivities == 0 && !activity.isChangingConfigurations()) {
            // Locks as soon as the app is in the background, with no grace time such as the
            // library's lock timeout gives.
            locked = true;
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        if (currentActivity == activity) {
            currentActivity = null;
        }
    }
}
