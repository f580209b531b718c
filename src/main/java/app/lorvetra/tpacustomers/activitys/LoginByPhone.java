/*
 * Logs a customer in with a phone number and a one-time code, in two server steps. Typing the
 * eleventh digit locks the number field and calls sendLoginCode, which posts the number;
 * showVerificationDialog builds the dialog that collects a five-character code, and verifyCode
 * posts that code together with a VerificationCallback handed to PhoneLoginResponseHandler. The
 * static helpers work only through the activity's public fields, so phoneNumber,
 * verificationDialog and the views are state shared with the listener objects they create. When
 * the device is offline, each helper shows dialogCard with a retry button instead of posting.
 * saveCookieAndOpenMain stores the session cookie and hands over to MainWeb.
 */
package app.lorvetra.tpacustomers.activitys;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;

import app.lorvetra.tpacustomers.R;
import app.lorvetra.tpacustomers.customView.EditText_Poppins_Regular;
import app.lorvetra.tpacustomers.customView.MyTextView_Poppins_Medium;
import app.lorvetra.tpacustomers.utils.App;

import app.lorvetra.tpacustomers.listeners.NoOpPhoneErrorListener;
import app.lorvetra.tpacustomers.listeners.PhoneLoginResponseHandler;
import app.lorvetra.tpacustomers.listeners.PhoneLoginRetryClickListener;
import app.lorvetra.tpacustomers.listeners.NoOpPhoneErrorListener2;
import app.lorvetra.tpacustomers.listeners.PhoneUserInfoHandler;
import app.lorvetra.tpacustomers.listeners.PhoneRetryClickListener;

import app.network.HttpRequest;
import app.network.NetworkUtils;

import java.util.HashMap;

/**
 * LoginByPhone is the activity to login via phone number and verification code
 */
public class LoginByPhone extends AppCompatActivity {

    /**
     * Last non-empty text of the phone field; sendLoginCode posts it and the resend button reuses
     * it.
     */
    public String phoneNumber = "";
    /**
     * The code dialog, or null after the close button; verifyCode calls show and hide on it, so
     * showVerificationDialog must have run before any code is verified.
     */
    public Dialog verificationDialog = null;

    // UI components
    public EditText_Poppins_Regular phoneInput;
    /**
     * Retry button on dialogCard; each offline failure replaces its label, enabled state and click
     * listener.
     */
    public Button actionButton;
    /**
     * Made visible when sendLoginCode posts and hidden when it finds no network.
     */
    public ProgressBar progressBar;
    /**
     * Holds the retry button; hidden while a request goes out, shown when the network is
     * unavailable.
     */
    public CardView dialogCard;
    public MyTextView_Poppins_Medium passwordLink, supportLink;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_by_phone);

        // Initialize UI references
        phoneInput = findViewById(R.id.phone_input);
        actionButton = findViewById(R.id.btnSpinAndWinRedeem);
        progressBar = findViewById(R.id.progressButtonLogin);
        dialogCard = findViewById(R.id.dialogParent);
        passwordLink = findViewById(R.id.loginByPHonePass);
        supportLink = findViewById(R.id.support);

        // Switch to email/password login
        passwordLink.setOnClickListener((View v) -> onBackPressed());

        // Listen for phone number input
        phoneInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Empty text is not stored, so clearing the field leaves the previous number in
                // phoneNumber.
                if (!phoneInput.getText().toString().isEmpty())
                    phoneNumber = phoneInput.getText().toString();

                // A complete number has 11 digits
                if (phoneInput.getText().toString().length() == 11) {
                    // Locking the field stops further digits from firing a second request; the
                    // dialog's close button unlocks it.
                    phoneInput.setEnabled(false);
                    sendLoginCode(LoginByPhone.this);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {}
        });

        // Open phone dialer for support
        supportLink.setOnClickListener((View v) -> {
            // ACTION_DIAL only opens the dialer with the number filled in and places no call.
            Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel: 01234567890"));
            startActivity(intent);
        });
    }

    /**
     * Shows a custom dialog to input verification code.
     */
    public final void showVerificationDialog(String name) {
        // The dialog cannot be cancelled by back or an outside touch, so it ends only through the
        // close button or a successful code.
        final Dialog userVerificationDialog = new Dialog(LoginByPhone.this, R.style.df_dialog);
        userVerificationDialog.setContentView(R.layout.content_input_veification_code);
        userVerificationDialog.setCancelable(false);
        userVerificationDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        userVerificationDialog.setCanceledOnTouchOutside(false);
        // Stored in the field because verifyCode and the timer's onFinish reach the dialog through
        // it.
        verificationDialog = userVerificationDialog;

        final TextView headText = verificationDialog.findViewById(R.id.nameUser);
        final ProgressBar progressBar = verificationDialog.findViewById(R.id.progress_circle_timeOut);
        final EditText codeInput = verificationDialog.findViewById(R.id.code_input);
        final ImageView reSendBtn = verificationDialog.findViewById(R.id.re_send_code);
        final ImageView closeBtn = verificationDialog.findViewById(R.id.btn_dismiss);

        // Ticks once a second for 120000 ms, so about 120 ticks, each moving the bar one step
        // before onFinish offers a resend.
        final CountDownTimer progressAnimator = new CountDownTimer(120000, 1000) {
            @Override
            public void onTick(long time) {
                progressBar.setProgress(progressBar.getProgress() + 1);
            }

            @Override
            public void onFinish() {
                // Skips the reset when the dialog has already been closed and the field cleared.
                if (verificationDialog != null) {
                    codeInput.setHint("ارسال مجدد کد");
                    codeInput.setText("");
                    reSendBtn.setVisibility(View.VISIBLE);
                    progressBar.setProgress(0);
                }
            }
        };

        closeBtn.setOnClickListener((View v) -> {
            // The timer is cancelled so it no longer acts on this dialog's views.
            progressAnimator.cancel();
            verificationDialog.dismiss();
            verificationDialog = null;
            // Clearing the field fires its text watcher with length 0, which sends nothing and
            // keeps the old phoneNumber.
            phoneInput.setText("");
            phoneInput.setEnabled(true);
        });

        // Restarts the same timer and requests a new code for the stored phoneNumber; the button
        // hides itself so only one resend runs per countdown.
        reSendBtn.setOnClickListener((View v) -> {
            reSendBtn.setVisibility(View.GONE);
            codeInput.setHint("کد تایید را وارد کنید");
            progressBar.setProgress(0);

            progressAnimator.start();
            sendLoginCode(LoginByPhone.this);
        });

        codeInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable editable) {
                // Fires once the fifth character arrives; disabling the field stops more typing
                // from triggering another check.
                if (codeInput.getText().toString().length() == 5) {
                    codeInput.setEnabled(false);
                    verifyCode(LoginByPhone.this, codeInput.getText().toString(), new VerificationCallback() {
                        @Override
                        public void onVerificationResult(boolean success) {
                            if (success) {
                                verificationDialog.dismiss();
                            } else {
                                // Clearing the text fires afterTextChanged again with length 0,
                                // which does not call verifyCode, and the field is unlocked for a
                                // new attempt.
                                codeInput.setHint("کد تایید اشتباه است");
                                codeInput.setText("");
                                codeInput.setEnabled(true);
                            }
                        }
                    });
                }
            }
        });

        progressAnimator.start();
        headText.setText(name);
        verificationDialog.show();
    }

    // Callback interface for verification result
    public interface VerificationCallback {
        /**
         * Receives true when the server accepts the code, false otherwise, and runs on the
         * dialog's views.
         */
        void onVerificationResult(boolean success);
    }

    /**
     * Sends a login code request to the server using the entered phone number.
     */
    public static void sendLoginCode(LoginByPhone activity) {
        // Offline, no request is made and the retry button, via PhoneRetryClickListener, lets the
        // user try again.
        if (NetworkUtils.isNetworkAvailable(activity)) {
            activity.progressBar.setVisibility(View.VISIBLE);
            activity.dialogCard.setVisibility(View.GONE);

            HashMap<String, String> params = new HashMap<>();
            params.put("action", "UserLoginForm");
            // The number is read from the field at call time, so it must be set before this method
            // runs.
            params.put("mobileNumber", activity.phoneNumber);

            new HttpRequest(activity, "https://www.company.example/customers/php/app/script.php",
                    new PhoneUserInfoHandler(activity)).postWithToken(params, new NoOpPhoneErrorListener2(activity));
        } else {
            activity.progressBar.setVisibility(View.INVISIBLE);
            activity.actionButton.setText("تلاش مجدد");
            activity.actionButton.setEnabled(true);
            activity.dialogCard.setVisibility(View.VISIBLE);
            activity.actionButton.setOnClickListener(new PhoneRetryClickListener(activity));
        }
    }

    /**
     * Verifies the entered verification code against the server.
     */
    public static void verifyCode(LoginByPhone activity, String code, VerificationCallback callback) {
        // Online, the card is hidden and the dialog shown again in case an earlier offline attempt
        // hid it.
        if (NetworkUtils.isNetworkAvailable(activity)) {
            activity.dialogCard.setVisibility(View.GONE);
            activity.verificationDialog.show();

            HashMap<String, String> params = new HashMap<>();
            params.put("action", "VerificationCodeForm");
            // Only the code is sent; the server is given no phone number in this request.
            params.put("verificationCode", code);
            new HttpRequest(activity, "https://www.company.example/customers/php/app/script.php",
                    new PhoneLoginResponseHandler(activity, callback)).postWithToken(params, new NoOpPhoneErrorListener(activity));
        } else {
            activity.actionButton.setText("تلاش مجدد");
            activity.actionButton.setEnabled(true);
            activity.dialogCard.setVisibility(View.VISIBLE);
            // The dialog is hidden so the retry card can be reached; a retry shows it again.
            activity.verificationDialog.hide();
            // The listener keeps the code and callback so a retry can resend the same code.
            activity.actionButton.setOnClickListener(new PhoneLoginRetryClickListener(activity, code, callback));
        }
    }

    /**
     * Saves the received cookie and opens the main activity.
     */
    public static void saveCookieAndOpenMain(LoginByPhone activity, String cookie) {
        // Written to shared preferences under the key COOKIE so later launches can read the
        // session; apply saves in the background.
        SharedPreferences.Editor editor = App.preferences.edit();
        editor.putString("COOKIE", cookie);
        editor.apply();

        Intent intent = new Intent(activity, MainWeb.class);
        intent.putExtra("COOKIE", cookie);
        activity.startActivity(intent);
        // Finishing removes this screen so back from MainWeb does not return to the login form.
        activity.finish();
    }
}
