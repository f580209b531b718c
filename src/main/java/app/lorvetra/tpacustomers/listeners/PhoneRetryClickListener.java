package app.lorvetra.tpacustomers.listeners;

import android.os.CountDownTimer;
import android.view.View;

import app.lorvetra.tpacustomers.activitys.LoginByPhone;

/**
 * Resends the login code after a one-second delay; the button text changes at once.
 */
public class PhoneRetryClickListener implements View.OnClickListener {
    public final LoginByPhone activity;

    public PhoneRetryClickListener(LoginByPhone activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.actionButton.setText("\u062f\u0631\u062d\u0627\u0644 \u0628\u0631\u0631\u0633\u06cc \u0627\u06cc\u0646\u062a\u0631\u0646\u062a...");
        // Each click starts its own timer, so several clicks send several requests.
        new CountDownTimer(1000, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                activity.sendLoginCode(activity);
            }
        }.start();
    }
}
