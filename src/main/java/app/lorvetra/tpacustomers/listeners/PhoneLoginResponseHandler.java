/*
 * Handles the reply to a verification code check. On status 1 it stores the token and a PHPSESSID
 * cookie in the AUTH_USER preferences, reports success through the callback, then hands the cookie
 * to LoginByPhone.saveCookieAndOpenMain. Any other status or a parse failure reports false
 * instead.
 */
package app.lorvetra.tpacustomers.listeners;

import android.content.Context;
import android.content.SharedPreferences;

import app.lorvetra.tpacustomers.activitys.LoginByPhone;

import app.network.JsonResponseListener;

import org.json.JSONException;
import org.json.JSONObject;

public class PhoneLoginResponseHandler implements JsonResponseListener {
    public final LoginByPhone activity;
    public final LoginByPhone.VerificationCallback callback;

    public PhoneLoginResponseHandler(LoginByPhone activity, LoginByPhone.VerificationCallback callback) {
        this.activity = activity;
        this.callback = callback;
    }

    @Override
    public void onResponse(String response) {
        JSONObject json;
        try {
            json = new JSONObject(response);
            int status = json.getInt("status");

            if (status == 1) {
                SharedPreferences settings = activity.getSharedPreferences("AUTH_USER", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = settings.edit();
                String token = json.getString("token");
                editor.putString("TOKEN", token);
                // Needs a nested cookie object holding PHPSESSID. If either is absent, the
                // JSONException path reports failure even though the token was put, but apply is
                // never reached, so nothing is saved.
                String phpSessId = json.getJSONObject("cookie").getString("PHPSESSID");
                // For example, a value abc becomes the string PHPSESSID=abc.
                String cookie = "PHPSESSID=" + phpSessId;
                editor.putString("COOKIE", cookie);
                editor.apply();

                // The callback is told of success only once the token and cookie are parsed.
                callback.onVerificationResult(true);
                LoginByPhone.saveCookieAndOpenMain(activity, cookie);

            } else callback.onVerificationResult(false);
        } catch (JSONException e) {
            // A malformed reply counts as a failed verification.
            e.printStackTrace();
            callback.onVerificationResult(false);
        }
    }

    @Override
    public void onSetCookie(String error) {
    }
}
