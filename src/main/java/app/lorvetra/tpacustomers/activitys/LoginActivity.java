/*
 * Login screen that signs a customer in with phone number and password. The login button validates
 * input, disables itself and calls login. That method shows a retry card when offline, or posts a
 * LoginWithStaticPassword request whose reply goes to LoginResponseHandler and whose failures go
 * to ErrorLogListener. saveCookieAndProceed stores cookie and opens MainWeb only when cookie is
 * non-empty and status is 1, and showErrorDialog re-enables the button. Other views open password
 * reset, phone login, social pages, an email draft and the dialer; a second back press within two
 * seconds ends the process.
 */
package app.lorvetra.tpacustomers.activitys;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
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
import app.lorvetra.tpacustomers.listeners.ErrorLogListener;
import app.lorvetra.tpacustomers.listeners.LoginResponseHandler;
import app.lorvetra.tpacustomers.listeners.LoginRetryClickListener;
import app.lorvetra.tpacustomers.utils.App;

import app.network.HttpRequest;
import app.network.NetworkUtils;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.util.HashMap;

public class LoginActivity extends AppCompatActivity {

    public EditText_Poppins_Regular phoneInput;
    public EditText_Poppins_Regular passwordInput;
    public Button_Poppins_Regular loginButton;
    public ProgressBar loginProgress, checkInternetProgress;
    public CardView dialogCard;
    public Button retryButton;
    public Dialog errorDialog;
    /**
     * While true, taps on the login button start no request; both close paths of showErrorDialog
     * set it back to false.
     */
    public boolean loginInProgress = false;
    /**
     * Read by saveCookieAndProceed, which calls cookie.isEmpty(), so it must be non-null before
     * that runs.
     */
    public String cookie = null;
    /**
     * Starts at -1 and must equal 1, together with a non-empty cookie, before saveCookieAndProceed
     * opens MainWeb.
     */
    public int status = -1;
    public Boolean backPressedOnce = false;

    @Override
    public void onBackPressed() {
        // The first press sets the flag, shows a toast and schedules a reset after 2000 ms on the
        // main thread's Handler. A second press before the reset moves the task back and kills the
        // process.
        if (backPressedOnce) {
            moveTaskToBack(true);
            android.os.Process.killProcess(android.os.Process.myPid());
            System.exit(1);
        } else {
            backPressedOnce = true;
            Toast.makeText(this, "برای خروج دوباره بازگشت را بزنید.", Toast.LENGTH_SHORT).show();
            new Handler().postDelayed(() -> backPressedOnce = false, 2000);
        }

    }

    @Override
    public void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        App.init(getApplicationContext());
        setTheme(R.style.AppTheme);
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        // requestWindowFeature must come before setContentView, otherwise the framework throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_login);

        phoneInput = findViewById(R.id.phone_number_login);
        passwordInput = findViewById(R.id.pass);
        loginButton = findViewById(R.id.login);
        MyTextView_Poppins_Medium forgetPassword = findViewById(R.id.forget_password);
        MyTextView_Poppins_Medium supportLogin = findViewById(R.id.support_login);
        loginProgress = findViewById(R.id.progressLogin);
        dialogCard = findViewById(R.id.dialogParent);
        retryButton = findViewById(R.id.btnSpinAndWinRedeem);
        LinearLayout loadingLayout = findViewById(R.id.loading);

        ImageView telegram = findViewById(R.id.telegram);
        ImageView instagram = findViewById(R.id.instagram);
        ImageView facebook = findViewById(R.id.facebook);
        ImageView email = findViewById(R.id.email);

        checkInternetProgress = findViewById(R.id.progressCheckInternet);

        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Length is counted in characters, not digits: 10 characters shows the toast,
                // while 11 or more passes on to the password check.
                if (phoneInput.getText().toString().length() < 11) {
                    Toast.makeText(LoginActivity.this, "شماره همراه خود را وارد کنید!",
                            Toast.LENGTH_SHORT).show();
                } else if (passwordInput.getText().toString().isEmpty()) {
                    Toast.makeText(LoginActivity.this, "رمز عبور خود را وارد کنید!",
                            Toast.LENGTH_SHORT).show();
                } else {
                    if (!loginInProgress) {
                        // The button stays disabled with the waiting text until showErrorDialog
                        // re-enables it or the screen closes.
                        loginButton.setEnabled(false);
                        loginButton.setText("منتظر بمانید...");
                        loginProgress.setVisibility(View.VISIBLE);
                        final String username = phoneInput.getText() == null ? null : phoneInput.getText().toString();
                        final String password = passwordInput.getText() == null ? null : passwordInput.getText().toString();

                        login(LoginActivity.this, username, password);
                    }
                }
            }
        });

        phoneInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // At exactly 11 characters the keyboard is hidden. With no focused view, an
                // unattached View supplies the token instead of calling getWindowToken on null.
                if (phoneInput.getText().toString().length() == 11) {
                    InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
                    View currentFocus = LoginActivity.this.getCurrentFocus();
                    inputMethodManager.hideSoftInputFromWindow((currentFocus == null
                            ? new View(LoginActivity.this) : currentFocus).getWindowToken(), 0);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        telegram.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("https://t.me/sampleco"));
                startActivity(intent);
            }
        });

        instagram.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("https://www.instagram.com/sampleco"));
                startActivity(intent);
            }
        });

        facebook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("https://www.facebook.com/sampleco"));
                startActivity(intent);
            }
        });

        email.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Three blank lines come before the device model, leaving room for the user's
                // message above it.
                String body = "\n\n\n" + Build.MODEL;
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("mailto:info@sampleco.example?subject" +
                        "=" + "درخواست پشتیبانی" + "&body=" + body));
                startActivity(intent);
            }
        });

        forgetPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(LoginActivity.this, ResetPasswordActivity.class));
            }
        });

        findViewById(R.id.login_by_phone).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(LoginActivity.this, LoginByPhone.class));
            }
        });

        supportLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_DIAL only opens the dialer with the number filled in; the user places the
                // call, so no call permission is needed.
                Intent callIntent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel: 01234567890"));
                startActivity(callIntent);
            }
        });
    }

    public void showErrorDialog(String errorMessage) {

        // A new Dialog is built on every call and stored in errorDialog, replacing the reference
        // to any earlier one.
        errorDialog = new Dialog(LoginActivity.this);
        errorDialog.setContentView(R.layout.dialog);
        errorDialog.getWindow().setBackgroundDrawable(
                new ColorDrawable(Color.TRANSPARENT));
        TextView body = errorDialog.findViewById(R.id.bodyDialog);
        Button ok = errorDialog.findViewById(R.id.btnOk);
        // The font is loaded from assets on each call; createFromAsset throws if the file is
        // missing.
        Typeface custom_font = Typeface.createFromAsset(getAssets(), "font/IRANYekanFarsiDigit.ttf");
        body.setTypeface(custom_font);
        ok.setTypeface(custom_font);
        body.setText(errorMessage);
        // Dismissal by any route, such as the back key, also resets the button so the user can try
        // again.
        errorDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                loginInProgress = false;
                loginButton.setEnabled(true);
                loginButton.setText("ورود به سامانه");
                dialog.dismiss();
            }
        });
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loginInProgress = false;
                loginButton.setEnabled(true);
                loginButton.setText("ورود به سامانه");
                // dismiss also fires the dismiss listener above, so the reset runs twice; both
                // runs set the same values.
                errorDialog.dismiss();
            }
        });
        errorDialog.show();
    }

    /**
     * Always stores cookie, even when it will not proceed. With an empty cookie or a status other
     * than 1, the user stays on this screen.
     */
    public final void saveCookieAndProceed() {
        SharedPreferences.Editor editor = App.preferences.edit();
        editor.putString("COOKIE", cookie);
        editor.apply();

        if (!cookie.isEmpty() && status == 1) {
            Intent i = new Intent(LoginActivity.this, MainWeb.class);
            i.putExtra("COOKIE", cookie);
            startActivity(i);
            finish();
        }
    }

    /**
     * When offline, the card's retry button gets a LoginRetryClickListener holding the same number
     * and password. When online, the card and its progress bar are hidden before the request is
     * posted.
     */
    public static void login(LoginActivity loginActivity, String mobileNumber, String password) {
        if (!NetworkUtils.isNetworkAvailable(loginActivity)) {
            loginActivity.retryButton.setText("تلاش مجدد");
            loginActivity.retryButton.setEnabled(true);
            loginActivity.checkInternetProgress.setVisibility(View.GONE);
            loginActivity.dialogCard.setVisibility(View.VISIBLE);
            loginActivity.retryButton.setOnClickListener(new LoginRetryClickListener(loginActivity, mobileNumber, password));
        } else {
            loginActivity.dialogCard.setVisibility(View.GONE);
            loginActivity.checkInternetProgress.setVisibility(View.GONE);
            final HashMap<String, String> map = new HashMap<>();
            map.put("action", "LoginWithStaticPassword");
            map.put("mobileNumber", mobileNumber);
            map.put("password", password);
            map.put("force_update", "fu1");
            new HttpRequest(loginActivity, "https://www.sampleco.example/customers/php/app/script.php",
                    new LoginResponseHandler(loginActivity)).postWithToken(map, new ErrorLogListener(loginActivity));
        }
    }
}
