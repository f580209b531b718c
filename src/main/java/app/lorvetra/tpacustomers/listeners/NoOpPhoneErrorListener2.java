package app.lorvetra.tpacustomers.listeners;

import app.lorvetra.tpacustomers.activitys.LoginByPhone;

import com.android.volley.Response;
import com.android.volley.VolleyError;

/**
 * Swallows request errors for this phone request without any user feedback.
 */
public class NoOpPhoneErrorListener2 implements Response.ErrorListener {
    public NoOpPhoneErrorListener2(LoginByPhone loginByPhone) {
    }
    @Override
    public void onErrorResponse(VolleyError error) {
    }
}
