package app.lorvetra.tpacustomers.listeners;

import android.util.Log;

import app.lorvetra.tpacustomers.activitys.LoginActivity;

import com.android.volley.Response;
import com.android.volley.VolleyError;

/**
 * Logs request failures under the "test" tag; the activity argument is ignored.
 */
public class ErrorLogListener implements Response.ErrorListener {
    public ErrorLogListener(LoginActivity loginActivity) {
    }
    @Override
    public void onErrorResponse(VolleyError error) {
        Log.d("test", "onErrorResponse: " + error.getMessage());
    }
}
