/*
 * Resends the login code request when the retry view is tapped. The view is disabled and the
 * activity's action button shows a fixed waiting label. Once a one-second countdown ends,
 * LoginByPhone.sendLoginCode runs with only the activity passed, since nothing else is captured.
 */
package app.lorvetra.tpacustomers.listeners;

import android.os.CountDownTimer;
import android.view.View;

import app.lorvetra.tpacustomers.activitys.LoginByPhone;

public class PhoneRetryClickListener implements View.OnClickListener {
    public final LoginByPhone activity;

    public PhoneRetryClickListener(LoginByPhone activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // Disabled until the card is shown again, so one tap sends one request.
        view.setEnabled(false);
        activity.actionButton.setText("\u062f\u0631\u062d\u0627\u0644 \u0628\u0631\u0631\u0633\u06cc \u0627\u06cc\u0646\u062a\u0631\u0646\u062a...");
        new CountDownTimer(1000, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                LoginByPhone.sendLoginCode(activity);
            }
        }.start();
    }
}
