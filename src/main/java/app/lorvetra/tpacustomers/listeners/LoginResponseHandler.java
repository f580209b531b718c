/*
 * Handles the login reply. A session value from onSetCookie is kept on the LoginActivity, and the
 * JSON body decides between saving credentials and showing an error. Both callbacks write into the
 * activity's public fields, and both can call saveCookieAndProceed.
 */
package app.lorvetra.tpacustomers.listeners;

import android.content.SharedPreferences;
import android.view.View;

import app.lorvetra.tpacustomers.activitys.LoginActivity;
import app.lorvetra.tpacustomers.utils.App;

import app.network.JsonResponseListener;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginResponseHandler implements JsonResponseListener {
    public final LoginActivity activity;

    public LoginResponseHandler(LoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSetCookie(String data) {
        // Only the first session value is stored before continuing the login.
        if (!activity.loginInProgress) {
            // This class only ever sets the flag to true, so later session values for the same
            // activity are ignored.
            activity.loginInProgress = true;
            activity.cookie = data;
            activity.saveCookieAndProceed();
        }
    }

    @Override
    public void onResponse(String response) {
        // Hidden before parsing so the spinner goes away on every outcome, including a malformed
        // body.
        activity.loginProgress.setVisibility(View.GONE);

        try {
            JSONObject json = new JSONObject(response);
            // A missing or non-numeric status throws JSONException and ends in the fixed error
            // dialog below.
            activity.status = json.getInt("status");

            if (activity.status == 1) {
                String token = json.getString("token");
                SharedPreferences.Editor editor = App.preferences.edit();
                editor.putString("TOKEN", token);
                // The cookie comes from whatever onSetCookie stored earlier, and may still be
                // null if no session value arrived.
                editor.putString("COOKIE", activity.cookie);
                editor.putInt("STATUS", activity.status);
                editor.apply();
                activity.saveCookieAndProceed();

            } else {
                String msg = json.getString("response");
                activity.showErrorDialog(msg);
            }

        } catch (JSONException e) {
            activity.showErrorDialog("\u0634\u0645\u0627\u0631\u0647 \u062a\u0644\u0641\u0646 \u06cc\u0627 \u0631\u0645\u0632 \u0639\u0628\u0648\u0631 \u0631\u0627 \u0627\u0634\u062a\u0628\u0627\u0647 \u0648\u0627\u0631\u062f \u06a9\u0631\u062f\u06cc\u062f.");
        }
    }
}
