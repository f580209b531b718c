package app.lorvetra.tpacustomers.listeners;

import android.widget.EditText;

import app.lorvetra.tpacustomers.R;
import app.lorvetra.tpacustomers.activitys.LoginByPhone;

import com.android.volley.Response;
import com.android.volley.VolleyError;

/**
 * On a failed code check empties and frees the code field of the open dialog for another try.
 */
public class NoOpPhoneErrorListener implements Response.ErrorListener {
    public final LoginByPhone activity;

    public NoOpPhoneErrorListener(LoginByPhone loginByPhone) {
        this.activity = loginByPhone;
    }
    @Override
    public void onErrorResponse(VolleyError error) {
        if (activity.verificationDialog != null) {
            EditText codeInput = activity.verificationDialog.findViewById(R.id.code_input);
            codeInput.setText("");
            codeInput.setEnabled(true);
        }
    }
}
