/*
 * Serves as the Volley error callback for the login request and reaches straight into the public
 * fields of the LoginActivity passed at construction, so those views must exist before any request
 * fails.
 */
package app.lorvetra.tpacustomers.listeners;

import android.util.Log;
import android.view.View;

import app.lorvetra.tpacustomers.activitys.LoginActivity;

import com.android.volley.Response;
import com.android.volley.VolleyError;

/**
 * Logs request failures under the "test" tag, hides the progress and gives the login button back.
 */
public class ErrorLogListener implements Response.ErrorListener {
    public final LoginActivity activity;

    public ErrorLogListener(LoginActivity loginActivity) {
        this.activity = loginActivity;
    }
    @Override
    public void onErrorResponse(VolleyError error) {
        // getMessage may be null, which string concatenation prints as the text null.
        Log.d("test", "onErrorResponse: " + error.getMessage());
        activity.loginProgress.setVisibility(View.GONE);
        activity.loginButton.setEnabled(true);
        activity.loginButton.setText("\u0648\u0631\u0648\u062f \u0628\u0647 \u0633\u0627\u0645\u0627\u0646\u0647");
    }
}
