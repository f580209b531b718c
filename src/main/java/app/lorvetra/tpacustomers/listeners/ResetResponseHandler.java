/*
 * Handles the password reset reply. After hiding the progress indicator, it stores the numeric
 * status as requestState and shows the server's message with that status through showStatusDialog.
 * An unparseable body shows a fixed message with status -1.
 */
package app.lorvetra.tpacustomers.listeners;

import android.view.View;

import app.lorvetra.tpacustomers.activitys.ResetPasswordActivity;

import app.network.JsonResponseListener;

import org.json.JSONException;
import org.json.JSONObject;

public class ResetResponseHandler implements JsonResponseListener {
    public final ResetPasswordActivity activity;

    public ResetResponseHandler(ResetPasswordActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResponse(String response) {
        activity.progressResetPassword.setVisibility(View.GONE);
        try {
            JSONObject json = new JSONObject(response);
            // Set before response is read, so for a reply missing response, requestState keeps
            // this status while the dialog gets -1.
            activity.requestState = json.getInt("status");
            String msg = json.getString("response");
            activity.showStatusDialog(msg, activity.requestState);

        } catch (JSONException e) {
            activity.showStatusDialog("\u0634\u0645\u0627\u0631\u0647 \u062a\u0644\u0641\u0646 \u06cc\u0627 \u0631\u0645\u0632 \u0639\u0628\u0648\u0631 \u0631\u0627 \u0627\u0634\u062a\u0628\u0627\u0647 \u0648\u0627\u0631\u062f \u06a9\u0631\u062f\u06cc\u062f.", -1);
        }
    }

    @Override
    public void onSetCookie(String error) {
    }
}
