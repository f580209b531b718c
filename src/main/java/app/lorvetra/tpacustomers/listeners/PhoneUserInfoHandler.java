/*
 * Handles the lookup for the entered phone number. On status 1 it reads the user's full name and
 * opens the verification dialog with it. Otherwise it clears and re-enables the phone field and
 * toasts the server's message. The progress bar is hidden first for every reply.
 */
package app.lorvetra.tpacustomers.listeners;

import android.view.View;
import android.widget.Toast;

import app.lorvetra.tpacustomers.activitys.LoginByPhone;

import app.network.JsonResponseListener;

import org.json.JSONException;
import org.json.JSONObject;

public class PhoneUserInfoHandler implements JsonResponseListener {
    public final LoginByPhone activity;

    public PhoneUserInfoHandler(LoginByPhone activity) {
        this.activity = activity;
    }

    @Override
    public void onResponse(String response) {
        activity.progressBar.setVisibility(View.INVISIBLE);
        try {
            JSONObject json = new JSONObject(response);
            if (json.getInt("status") == 1) {

                String name = json.getJSONObject("response").getString("fullname");

                // Skipped while verificationDialog is non-null, so a reply arriving with a dialog
                // already set opens no second one.
                if (activity.verificationDialog == null)
                    activity.showVerificationDialog(name);

            } else {
                activity.phoneInput.setEnabled(true);
                activity.phoneInput.setText("");
                Toast.makeText(activity, json.getString("response"), Toast.LENGTH_LONG).show();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onSetCookie(String error) {
    }
}
