package app.lorvetra.tpacustomers.listeners;

import android.os.CountDownTimer;
import android.view.View;

import app.lorvetra.tpacustomers.activitys.ResetPasswordActivity;

/**
 * Repeats the password reset request after a one-second delay with the phone and national code
 * captured at construction.
 */
public class ResetRetryClickListener implements View.OnClickListener {
    public final ResetPasswordActivity activity;
    public final String phone;
    public final String nationalCode;

    public ResetRetryClickListener(ResetPasswordActivity activity, String phone, String nationalCode) {
        this.activity = activity;
        this.phone = phone;
        this.nationalCode = nationalCode;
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
                ResetPasswordActivity.requestNewPassword(activity, phone, nationalCode);
            }
        }.start();
    }
}
