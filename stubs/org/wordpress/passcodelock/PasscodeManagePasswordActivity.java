/*
 * Part of the stand-in for the WordPress passcode lock (the library is not served): the screen
 * that sets, turns off or changes the passcode. Started for a result with the int extra "type"
 * (0: set one, entered twice; 1: turn it off, after the current one; 2: change it, after the
 * current one) and an optional String extra "message" (the first prompt); ends with RESULT_OK
 * once done.
 */
package org.wordpress.passcodelock;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

public class PasscodeManagePasswordActivity extends Activity {
    private static final int TYPE_SET = 0;
    private static final int TYPE_TURN_OFF = 1;

    private static final int STEP_CURRENT = 0;
    private static final int STEP_NEW = 1;
    private static final int STEP_CONFIRM = 2;

    private PasscodeForm form;
    private int type;
    private int step;
    private String newPasscode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        type = getIntent().getIntExtra("type", TYPE_SET);
        form = new PasscodeForm(this, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onEntry(form.takeEntry());
            }
        });

        step = type == TYPE_SET ? STEP_NEW : STEP_CURRENT;
        String message = getIntent().getStringExtra("message");
        form.ask(message != null ? message : promptFor(step));
    }

    /**
     * Fixed English prompts, where the library takes its texts from string resources.
     */
    private static String promptFor(int step) {
        switch (step) {
            case STEP_CURRENT:
                return "Enter your passcode";
            case STEP_NEW:
                return "Enter a new passcode";
            default:
                return "Enter the new passcode again";
        }
    }

    private void goTo(int nextStep) {
        step = nextStep;
        form.ask(promptFor(step));
    }

    private void onEntry(String entry) {
        PasscodeLock lock = AppLockManager.getInstance().getAppLock();
        switch (step) {
            case STEP_CURRENT:
                if (!lock.isPasscodeCorrect(entry)) {
                    form.showError("Wrong passcode, try again");
                } else if (type == TYPE_TURN_OFF) {
                    lock.clearPasscode();
                    done();
                } else {
                    goTo(STEP_NEW);
                }
                break;
            case STEP_NEW:
                // Any non-empty run of digits is accepted, where the library's passcodes are
                // always four digits.
                if (entry.isEmpty()) {
                    form.showError("Enter at least one digit");
                } else {
                    newPasscode = entry;
                    goTo(STEP_CONFIRM);
                }
                break;
            default:
                if (entry.equals(newPasscode)) {
                    lock.setPasscode(entry);
                    done();
                } else {
                    goTo(STEP_NEW);
                    form.showError("The passcodes did not match, try again");
                }
                break;
        }
    }

    private void done() {
        setResult(RESULT_OK);
        finish();
    }
}
