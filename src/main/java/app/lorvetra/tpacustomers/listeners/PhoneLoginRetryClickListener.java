package app.lorvetra.tpacustomers.listeners;

import android.os.CountDownTimer;
import android.view.View;

import app.lorvetra.tpacustomers.activitys.LoginByPhone;

/**
 * Retries code verification after a one-second delay with the code and callback captured at
 * construction.
 */
public class PhoneLoginRetryClickListener implements View.OnClickListener {
    public final LoginByPhone activity;
    public final String code;
    public final LoginByPhone.VerificationCallback callback;

    public PhoneLoginRetryClickListener(LoginByPhone activity, String code, LoginByPhone.VerificationCallback callback) {
        this.activity = activity;
        this.code = code;
        this.callback = callback;
    }

    @Override
    public void onClick(View view) {
        // Disabled until the card is shown again, so one tap sends one request.
        view.setEnabled(false);
        activity.actionButton.setText("\u062f\u0631\u062d\u0627\u0644 \u0628\u0631\u0631\u0633\u06cc \u0627\u06cc\u0646\u062a\u0631\u0646\u062a...");
        // A 1000 ms countdown with 100 ms ticks whose ticks do nothing.
        new CountDownTimer(1000, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                LoginByPhone.verifyCode(activity, code, callback);
            }
        }.start();
    }
}
