package app.lorvetra.tpacustomers.listeners;

import android.view.View;

import app.lorvetra.tpacustomers.activitys.LoginByPhone;

import com.android.volley.Response;
import com.android.volley.VolleyError;

/**
 * On a failed login-code request hides the progress and frees the phone field for another try.
 */
public class NoOpPhoneErrorListener2 implements Response.ErrorListener {
    public final LoginByPhone activity;

    public NoOpPhoneErrorListener2(LoginByPhone loginByPhone) {
        this.activity = loginByPhone;
    }
    @Override
    public void onErrorResponse(VolleyError error) {
        activity.progressBar.setVisibility(View.INVISIBLE);
        activity.phoneInput.setEnabled(true);
        activity.phoneInput.setText("");
    }
}
