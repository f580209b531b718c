package app.lorvetra.tpacustomers.listeners;

import app.lorvetra.tpacustomers.activitys.ResetPasswordActivity;

import com.android.volley.Response;
import com.android.volley.VolleyError;

/**
 * Ignores request errors, so the progress indicator is not hidden by this listener.
 */
public class ResetErrorListener implements Response.ErrorListener {
    public ResetErrorListener(ResetPasswordActivity resetPasswordActivity) {
    }

    @Override
    public void onErrorResponse(VolleyError error) {
    }
}
