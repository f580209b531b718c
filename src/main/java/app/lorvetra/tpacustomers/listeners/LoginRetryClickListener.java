/*
 * Retries the phone-and-password login when the retry view is tapped. The view is disabled and the
 * retry button shows a fixed waiting label. After a one-second countdown, LoginActivity.login runs
 * again with the captured phone and password.
 */
package app.lorvetra.tpacustomers.listeners;

import android.os.CountDownTimer;
import android.view.View;

import app.lorvetra.tpacustomers.activitys.LoginActivity;

public class LoginRetryClickListener implements View.OnClickListener {
    public final LoginActivity activity;
    public final String phone;
    public final String password;

    public LoginRetryClickListener(final LoginActivity activity, final String phone, final String password) {
        this.activity = activity;
        this.phone = phone;
        this.password = password;
    }

    @Override
    public void onClick(View view) {
        // Disabled until the card is shown again, so one tap sends one request.
        view.setEnabled(false);
        activity.retryButton.setText("\u062f\u0631\u062d\u0627\u0644 \u0628\u0631\u0631\u0633\u06cc \u0627\u06cc\u0646\u062a\u0631\u0646\u062a...");
        // Runs 1000 ms in total with 100 ms ticks; only onFinish does work, so the empty onTick
        // calls are harmless.
        new CountDownTimer(1000, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                LoginActivity.login(activity, phone, password);
            }
        }.start();
    }
}
