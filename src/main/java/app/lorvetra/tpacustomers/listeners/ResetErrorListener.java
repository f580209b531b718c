/*
 * Acts as the Volley error callback for the password reset request. It writes straight into the
 * public fields of the ResetPasswordActivity given at construction and ignores the error object
 * itself.
 */
package app.lorvetra.tpacustomers.listeners;

import android.view.View;

import app.lorvetra.tpacustomers.activitys.ResetPasswordActivity;

import com.android.volley.Response;
import com.android.volley.VolleyError;

/**
 * On a failed request hides the progress indicator and gives the submit button back.
 */
public class ResetErrorListener implements Response.ErrorListener {
    public final ResetPasswordActivity activity;

    public ResetErrorListener(ResetPasswordActivity resetPasswordActivity) {
        this.activity = resetPasswordActivity;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        activity.progressResetPassword.setVisibility(View.GONE);
        activity.submitButton.setEnabled(true);
        // Sets a fixed label rather than restoring a saved one.
        activity.submitButton.setText("\u062f\u0631\u06cc\u0627\u0641\u062a \u0631\u0645\u0632 \u062c\u062f\u06cc\u062f");
    }
}
