/*
 * Startup screen that routes the user by session state. A one-second timer started in onCreate
 * calls validateSession. That method shows a retry card when offline, sends the user to login when
 * no token is stored, and otherwise posts the token to the server. A status of 1 leads to the
 * update screen when the server's update code is newer than the stored one; otherwise it saves the
 * user's name and amount and opens MainWeb. Any other status clears the stored session and opens
 * login. Returning to the screen after a pause runs the check again.
 */
package app.lorvetra.tpacustomers.activitys;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import androidx.cardview.widget.CardView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;

import app.lorvetra.tpacustomers.R;
import app.lorvetra.tpacustomers.utils.App;

import app.network.HttpRequest;
import app.network.JsonResponseListener;
import app.network.NetworkUtils;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivitySplash extends AppCompatActivity {

    public Button retryButton;
    public CardView dialogParent;
    /**
     * Stays false until the first onPause, so the first onResume after onCreate does not check;
     * that first check comes from the timer instead.
     */
    public boolean wasPaused = false;
    /**
     * Read once when the instance is built, so a token stored after that is not seen here; an
     * empty value means no session.
     */
    public String token = App.preferences.getString("TOKEN", "");

    public final void validateSession() {
        if (!NetworkUtils.isNetworkAvailable(this)) {
            retryButton.setText("تلاش مجدد");
            retryButton.setEnabled(true);
            dialogParent.setVisibility(View.VISIBLE);
            // Each offline pass replaces the button's listener, so only one listener is ever
            // active.
            retryButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    retryButton.setText("درحال بررسی اینترنت...");
                    retryButton.setEnabled(false);
                    //check internet
                    new CountDownTimer(1000, 100) {
                        @Override
                        public void onTick(long millisUntilFinished) {
                        }

                        @Override
                        public void onFinish() {
                            retryCheck(ActivitySplash.this);
                        }
                    }.start();
                }
            });
        } else {
            if (token.isEmpty()) {
                Intent main = new Intent(ActivitySplash.this, LoginActivity.class);
                // NEW_TASK with CLEAR_TASK drops this task's existing activities, so back from
                // login does not return to the splash.
                main.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                main.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(main);
                finish();
            } else {
                //check if token is valid
                HashMap<String, String> map = new HashMap<>();
                map.put("action", "GetUserDetails");
                map.put("token", token);
                map.put("type", "customers");
                // A failed check shows the retry card, whose button checks again.
                final Response.ErrorListener showRetry = new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        retryButton.setText("تلاش مجدد");
                        retryButton.setEnabled(true);
                        dialogParent.setVisibility(View.VISIBLE);
                        retryButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                retryButton.setEnabled(false);
                                retryCheck(ActivitySplash.this);
                            }
                        });
                    }
                };
                new HttpRequest(ActivitySplash.this, "https://www.sampleco.example/customers/php/app/script.php", new JsonResponseListener() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject jsonResponse = new JSONObject(response);
                            // Only status 1 counts as a valid session; any other value falls to
                            // the logout branch below.
                            if (jsonResponse.getInt("status") == 1) {
                                JSONObject resp = jsonResponse.getJSONObject("response");
                                int forceUpdateCode = resp.getInt("android_update_code");
                                // The stored code defaults to 0, so any positive server code opens
                                // the update screen when none is stored. For example, a server
                                // code of 5 against a stored 3 opens the update screen, while 3
                                // against 3 proceeds.
                                if (forceUpdateCode > App.preferences.getInt("ANDROID_UPDATE_CODE", 0)) {
                                    Intent intent = new Intent(ActivitySplash.this, ActivityUpdate.class);
                                    intent.putExtra("URL", resp.getString("update_url"));
                                    startActivity(intent);
                                } else {
                                    SharedPreferences.Editor edp = App.preferences.edit();
                                    // The apply on the chained call writes STATUS at once; the
                                    // later apply on the same editor writes the name and amount.
                                    edp.putInt("STATUS", jsonResponse.getInt("status")).apply();
                                    edp.putString("FULL_NAME", resp.getString("fullname"));
                                    edp.putString("AMOUNT", resp.getString("amount"));
                                    edp.apply();

                                    openMainWeb(ActivitySplash.this);
                                }
                            } else {
                                // Clears token and cookie and sets STATUS to -1, so the next
                                // validateSession sees an empty token and goes straight to login.
                                SharedPreferences.Editor edp = App.preferences.edit();
                                edp.putString("TOKEN", "");
                                edp.putString("COOKIE", "");
                                edp.putInt("STATUS", -1);
                                edp.apply();
                                Intent i = new Intent(ActivitySplash.this, LoginActivity.class);
                                startActivity(i);
                                finish();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // A malformed reply reuses the network-error path; the listener never
                            // reads its argument, so passing null works.
                            showRetry.onErrorResponse(null);
                        }
                    }

                    @Override
                    public void onSetCookie(String cookie) {
                        // Stores the cookie the request reports, which openMainWeb later passes to
                        // MainWeb.
                        SharedPreferences.Editor editor = App.preferences.edit();
                        editor.putString("COOKIE", cookie);
                        editor.apply();
                    }
                }).postWithToken(map, showRetry);
            }
        }
    }

    /**
     * Static bridge used by the timers and retry listeners; it re-runs validateSession on the
     * given activity.
     */
    public static void retryCheck(ActivitySplash splash) {
        splash.validateSession();
    }

    @Override
    public void attachBaseContext(Context newBase) {
        // Wraps the context with ViewPump so inflation of this screen's views goes through its
        // interceptors.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before the layout is set and before any later read of App.preferences in this
        // class.
        App.init(getApplicationContext());
        setTheme(R.style.ThemeSplash);
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        setContentView(R.layout.activity_splash);
        dialogParent = findViewById(R.id.dialogParent);
        retryButton = findViewById(R.id.btnSpinAndWinRedeem);

        //check internet
        new CountDownTimer(1000, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                Log.d("test", "onCreate: " + App.preferences.getString("COOKIE", ""));
                retryCheck(ActivitySplash.this);
            }
        }.start();
    }

    @Override
    public void onPause() {
        super.onPause();
        wasPaused = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Skips the first resume. Later resumes check again, for example after returning from the
        // update screen, which this activity does not finish.
        if (wasPaused) {
            validateSession();
        }
    }

    /**
     * Passes the stored cookie to MainWeb and picks a start URL. A URL extra wins over the
     * launching intent's data URI, and with neither no URL extra is sent. The splash is finished
     * so back does not return to it.
     */
    public static void openMainWeb(ActivitySplash splash) {
        Intent mainWeb = new Intent(splash, MainWeb.class);
        mainWeb.putExtra("COOKIE", App.preferences.getString("COOKIE", ""));
        String url = null;
        if (splash.getIntent().hasExtra("URL")) {
            url = splash.getIntent().getStringExtra("URL");
            mainWeb.putExtra("URL", url);
        } else if (splash.getIntent().getData() != null) {
            Log.d("test", "loginByPhone: " + App.preferences.getString("COOKIE", ""));
            url = splash.getIntent().getData().toString();
            mainWeb.putExtra("URL", url);
        }
        splash.startActivity(mainWeb);
        splash.finish();
    }

}
