/*
 * Lets a customer ask the server for a new password by entering a mobile number and a national
 * code. The submit button checks both lengths, locks itself and calls requestNewPassword, which
 * posts the two values when the network is up and otherwise shows a retry card whose listener
 * keeps them for another attempt. showStatusDialog shows an outcome message and, for a success
 * result, leads to LoginActivity; however that dialog closes, the submit button is unlocked again.
 * The rest of onCreate wires keyboard hiding at full length, social and email links, a support
 * dialer and a link back to login.
 */
package app.lorvetra.tpacustomers.activitys;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.cardview.widget.CardView;

import app.lorvetra.tpacustomers.R;
import app.lorvetra.tpacustomers.customView.Button_Poppins_Regular;
import app.lorvetra.tpacustomers.customView.EditText_Poppins_Regular;
import app.lorvetra.tpacustomers.customView.MyTextView_Poppins_Medium;
import app.lorvetra.tpacustomers.utils.App;

import app.lorvetra.tpacustomers.listeners.ResetErrorListener;
import app.lorvetra.tpacustomers.listeners.ResetResponseHandler;
import app.lorvetra.tpacustomers.listeners.ResetRetryClickListener;

import app.network.HttpRequest;
import app.network.NetworkUtils;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.util.HashMap;

/**
 * ResetPasswordActivity allows the user to request a new password
 * by entering their phone number and national code.
 */
public class ResetPasswordActivity extends AppCompatActivity {

    /**
     * Outcome dialog of the latest showStatusDialog call; each call replaces it with a new Dialog.
     */
    public Dialog messageDialog;
    /**
     * While true, a submit click sends nothing even when both inputs pass the length checks.
     */
    public boolean isRequesting = false;
    public int requestState = -1;

    // UI components
    public EditText_Poppins_Regular nationalIdInput;
    /**
     * These views are public so the static requestNewPassword and the listener objects given this
     * activity can change them.
     */
    public EditText_Poppins_Regular phoneInput;
    public Button_Poppins_Regular submitButton;
    /**
     * requestNewPassword hides this on both its online and offline paths.
     */
    public ProgressBar progressCheckInternet;
    /**
     * Shown by the submit click; requestNewPassword leaves it unchanged.
     */
    public ProgressBar progressResetPassword;
    public CardView dialogCard;
    /**
     * Retry button inside dialogCard, given a new listener holding the inputs on each offline
     * attempt.
     */
    public Button actionButton;

    @Override
    public void attachBaseContext(Context newBase) {
        // Wrapping the base context lets ViewPump intercept view inflation for every view this
        // activity creates.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // App is set up here before any App member is used, such as its preferences.
        App.init(getApplicationContext());
        // The theme is set before setContentView so the inflated layout uses AppTheme.
        setTheme(R.style.AppTheme);
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        // Android requires window features to be requested before setContentView, otherwise it
        // throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_reset_password);

        // Initialize UI references
        phoneInput = findViewById(R.id.phone_number_reset_password);
        nationalIdInput = findViewById(R.id.national_id);
        submitButton = findViewById(R.id.get_new_password);
        MyTextView_Poppins_Medium backToLoginLink = findViewById(R.id.back_to_login);
        MyTextView_Poppins_Medium supportLink = findViewById(R.id.support_resetPassword);
        progressResetPassword = findViewById(R.id.progressResetPassword);
        dialogCard = findViewById(R.id.dialogParent);
        actionButton = findViewById(R.id.btnSpinAndWinRedeem);
        LinearLayout loadingIndicator = findViewById(R.id.loading);
        ImageView telegramBtn = findViewById(R.id.telegram);
        ImageView instagramBtn = findViewById(R.id.instagram);
        ImageView facebookBtn = findViewById(R.id.facebook);
        ImageView emailBtn = findViewById(R.id.email);
        progressCheckInternet = findViewById(R.id.progressCheckInternet);

        // Submit button click logic
        submitButton.setOnClickListener((View v) -> {
            // Only the first failing check shows a message: a 10-character phone entry triggers
            // the phone toast even if the national code is also short.
            boolean inputsValid = true;

            // Only a lower bound is checked, so longer entries pass.
            if (phoneInput.getText().toString().length() < 11) {
                Toast.makeText(ResetPasswordActivity.this, "شماره همراه خود را وارد کنید.", Toast.LENGTH_SHORT).show();
                inputsValid = false;
            } else if (nationalIdInput.getText().toString().length() < 10) {
                Toast.makeText(ResetPasswordActivity.this, "کد ملی خود را وارد کنید.", Toast.LENGTH_SHORT).show();
                inputsValid = false;
            }

            // The button is disabled and relabelled so it cannot start a second request until
            // showStatusDialog unlocks it.
            if (inputsValid && !isRequesting) {
                submitButton.setEnabled(false);
                submitButton.setText("منتظر بمانید...");
                progressResetPassword.setVisibility(View.VISIBLE);
                // The null checks guard against getText returning null before the text is read.
                String phone = (phoneInput.getText() == null) ? null : phoneInput.getText().toString();
                String nationalCode = (nationalIdInput.getText() == null) ? null : nationalIdInput.getText().toString();
                requestNewPassword(ResetPasswordActivity.this, phone, nationalCode);
            }
        });

        // Track phone number input to toggle keyboard
        phoneInput.addTextChangedListener(new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The keyboard is hidden as soon as the phone entry reaches 11 characters; the
                // national code field does the same at 10.
                if (phoneInput.getText().toString().length() == 11)
                    toggleKeyboard(false);
            }
            @Override public void afterTextChanged(Editable s) {}
        });

        // Track national ID input to toggle keyboard
        nationalIdInput.addTextChangedListener(new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (nationalIdInput.getText().toString().length() == 10)
                    toggleKeyboard(false);
            }
            @Override public void afterTextChanged(Editable s) {}
        });

        // Social media click handlers
        telegramBtn.setOnClickListener((View v) -> {
            Intent i = new Intent(Intent.ACTION_VIEW);
            // Each social button opens the profile address through ACTION_VIEW, leaving the choice
            // of app to the system.
            i.setData(Uri.parse(String.format("https://t.me/%s", "examplecompany")));
            startActivity(i);
        });
        instagramBtn.setOnClickListener((View v) -> {
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse(String.format("https://www.instagram.com/%s", "examplecompany")));
            startActivity(i);
        });
        facebookBtn.setOnClickListener((View v) -> {
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse(String.format("https://www.facebook.com/%s", "examplecompany")));
            startActivity(i);
        });
        emailBtn.setOnClickListener((View v) -> {
            String phoneModel = Build.MODEL;
            StringBuilder sb = new StringBuilder();
            // The body starts with three blank lines for the user's message, followed by
            // Build.MODEL so support can see the device model.
            sb.append("\n\n\n");
            sb.append(phoneModel);
            String body = sb.toString();
            Intent i = new Intent(Intent.ACTION_VIEW);
            // A mailto address with subject and body is opened with ACTION_VIEW, so an email app
            // receives the prefilled draft.
            i.setData(Uri.parse(String.format("mailto:%s?subject=%s&body=%s", "info@company.example", "درخواست پشتیبانی", body)));
            startActivity(i);
        });

        // Navigate back to login screen
        backToLoginLink.setOnClickListener((View v) -> startActivity(new Intent(this, LoginActivity.class)));

        // Open phone dialer for support
        supportLink.setOnClickListener((View v) -> {
            // ACTION_DIAL only fills in the number and places no call.
            Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel: 01234567890"));
            startActivity(intent);
        });
    }

    /**
     * Toggle soft keyboard visibility.
     */
    public void toggleKeyboard(boolean show) {
        InputMethodManager imm = (InputMethodManager) getSystemService(
                Context.INPUT_METHOD_SERVICE);
        // Without a focused view a new unattached View is used so there is always an object to
        // pass to the input method manager.
        View focusedView = getCurrentFocus();
        if (focusedView == null) {
            focusedView = new View(this);
        }
        if (show) {
            imm.showSoftInput(focusedView, 0);
        } else {
            imm.hideSoftInputFromWindow(focusedView.getWindowToken(), 0);
        }
    }

    /**
     * Show custom dialog indicating success or failure.
     */
    public void showStatusDialog(String message, int result) {

        // A new dialog is built on every call, replacing any earlier one in messageDialog.
        messageDialog = new Dialog(ResetPasswordActivity.this);
        messageDialog.setContentView(R.layout.dialog);

        messageDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        TextView title = messageDialog.findViewById(R.id.bodyDialog);
        TextView headText = messageDialog.findViewById(R.id.headDialog);
        ImageView iconShowStatus = messageDialog.findViewById(R.id.ic_show_status);
        Button btnOk = messageDialog.findViewById(R.id.btnOk);

        // The font is loaded from assets on each call and applied to the message and the OK
        // button.
        Typeface font = Typeface.createFromAsset(getAssets(), "font/IRANYekanFarsiDigit.ttf");
        title.setTypeface(font);
        btnOk.setTypeface(font);

        title.setText(message);
        // A result of 1 is the success path; any other value takes the failure path.
        if (result == 1) {
            headText.setText("موفق");
            iconShowStatus.setImageResource(R.drawable.ic_check);
            // Covers closing without the OK button, such as the back key, so the button is still
            // unlocked and the login screen opened.
            messageDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    submitButton.setEnabled(true);
                    submitButton.setText("دریافت رمز جدید");
                    startActivity(new Intent(ResetPasswordActivity.this, LoginActivity.class));
                    dialogInterface.dismiss();
                }
            });
            btnOk.setOnClickListener((View view) -> {
                submitButton.setEnabled(true);
                submitButton.setText("دریافت رمز جدید");
                startActivity(new Intent(ResetPasswordActivity.this, LoginActivity.class));
                // The dismiss listener is dropped first, so the login screen opens once.
                messageDialog.setOnDismissListener(null);
                messageDialog.dismiss();
            });
        } else {
            // On failure the dialog only unlocks the submit button, leaving the user on this
            // screen to correct the inputs.
            messageDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    submitButton.setEnabled(true);
                    submitButton.setText("دریافت رمز جدید");
                    dialogInterface.dismiss();
                }
            });

            btnOk.setOnClickListener((View view) -> {
                submitButton.setEnabled(true);
                submitButton.setText("دریافت رمز جدید");
                messageDialog.dismiss();
            });
        }
        messageDialog.show();
    }

    /**
     * Sends a post request to reset the password using phone number and national ID.
     */
    public static void requestNewPassword(ResetPasswordActivity activity, String phone, String nationalCode) {
        // Online, the retry card and connection spinner are hidden and the request is posted; the
        // response goes to ResetResponseHandler and errors to ResetErrorListener.
        if (NetworkUtils.isNetworkAvailable(activity)) {
            activity.dialogCard.setVisibility(View.GONE);
            activity.progressCheckInternet.setVisibility(View.GONE);

            HashMap<String, String> params = new HashMap<>();
            params.put("action", "GetNewStaticPassword");
            // Keys mobileNumber and national_code carry the two inputs under the
            // GetNewStaticPassword action.
            params.put("mobileNumber", phone);
            params.put("national_code", nationalCode);

            new HttpRequest(activity, "https://www.company.example/customers/php/app/script.php",
                    new ResetResponseHandler(activity)).postWithToken(params, new ResetErrorListener(activity));
        } else {
            activity.actionButton.setText("تلاش مجدد");
            activity.actionButton.setEnabled(true);
            activity.progressCheckInternet.setVisibility(View.GONE);
            activity.dialogCard.setVisibility(View.VISIBLE);
            // The listener keeps phone and nationalCode so a retry resends the same values without
            // rereading the fields.
            activity.actionButton.setOnClickListener(new ResetRetryClickListener(activity, phone, nationalCode));
        }
    }
}
