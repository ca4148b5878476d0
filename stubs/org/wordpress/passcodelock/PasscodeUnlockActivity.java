/*
 * Part of the stand-in for the WordPress passcode lock (the library is not served): the unlock
 * screen the lock starts. It asks for the current passcode and cannot be left without it: back
 * moves the app to the background instead.
 */
package org.wordpress.passcodelock;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

public class PasscodeUnlockActivity extends Activity {
    private PasscodeForm form;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        form = new PasscodeForm(this, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkPasscode();
            }
        });
        // A fixed English prompt, where the library takes its text from a string resource.
        form.ask("Enter your passcode");
    }

    private void checkPasscode() {
        PasscodeLock lock = AppLockManager.getInstance().getAppLock();
        if (lock.isPasscodeCorrect(form.takeEntry())) {
            lock.unlock();
            finish();
        } else {
            form.showError("Wrong passcode, try again");
        }
    }

    @Override
    public void onBackPressed() {
        moveTaskToBack(true);
    }
}
