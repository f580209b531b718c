package app.lorvetra.tpacustomers.listeners;

import app.lorvetra.tpacustomers.activitys.LoginByPhone;

import com.android.volley.Response;
import com.android.volley.VolleyError;

/**
 * Swallows request errors, so a failed request gives the user no feedback from this listener.
 */
public class NoOpPhoneErrorListener implements Response.ErrorListener {
    public NoOpPhoneErrorListener(LoginByPhone loginByPhone) {
    }
    @Override
    public void onErrorResponse(VolleyError error) {
    }
}
