/*
 * Hosts the customer portal in a WebView, with a navigation drawer whose header shows the user's
 * name, wallet balance and avatar fetched from the backend script, and a retry card shown whenever
 * the network check fails. onCreate binds the views, fetches the header details, opens the start
 * address through loadUrl and sends the Firebase instance token to the backend. loadUrl rebuilds
 * the WebView settings and clients on each call. Those clients add a user-token header to portal
 * navigations, hand known portal pages to openWebActivity and send foreign hosts to an outside
 * viewer. The retry button is shared: each failure path replaces its click listener, so the most
 * recent failure decides what a tap repeats. TOKEN, COOKIE, STATUS and TOKEN_NOTIFICATION live in
 * App.preferences and are read throughout.
 */
package app.lorvetra.tpacustomers.activitys;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.SpannableString;
import android.text.Spanned;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.webkit.ClientCertRequest;
import android.webkit.CookieManager;
import android.webkit.DownloadListener;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.lorvetra.tpacustomers.R;
import app.lorvetra.tpacustomers.customView.Button_Poppins_Regular;
import app.lorvetra.tpacustomers.listeners.NoOpWebErrorListener;
import app.lorvetra.tpacustomers.listeners.NoOpWebResponseHandler;
import app.lorvetra.tpacustomers.listeners.WebActionClickListener;
import app.lorvetra.tpacustomers.listeners.WebDialogLogoutListener;
import app.lorvetra.tpacustomers.listeners.WebDialogNoOpListener;
import app.lorvetra.tpacustomers.spans.CustomTypefaceSpan;
import app.lorvetra.tpacustomers.utils.App;

import app.network.HttpRequest;
import app.network.JsonResponseListener;
import app.network.NetworkUtils;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskExecutors;
import com.google.android.material.navigation.NavigationView;
import com.google.firebase.FirebaseApp;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MainWeb extends AppCompatActivity {
    public SwipeRefreshLayout swipeRefresh;
    public Toolbar toolbar;
    public DrawerLayout drawerLayout;
    public ActionBarDrawerToggle drawerToggle;
    public NavigationView navigationView;
    public WebView webView;
    /**
     * Set in onCreate before the first loadUrl, which uses it to put the COOKIE extra on portal
     * addresses.
     */
    public CookieManager cookieManager = null;
    /**
     * Held between onShowFileChooser and onActivityResult, then set back to null so the WebView
     * gets at most one answer per chooser.
     */
    public ValueCallback<Uri[]> filePathCallback = null;
    /**
     * True for 2000 ms after a back press with no WebView history left; a second press in that
     * window ends the process.
     */
    public Boolean backPressedOnce = false;
    /**
     * The retry card; showErrorDialog and hideErrorDialog toggle it, and onPageStarted's offline
     * branch shows it directly.
     */
    public CardView dialogParent;
    /**
     * Its listener is swapped by every failure path (loadUrl, logout, loadUserDetails,
     * sendNotificationTokens, onPageStarted), and RetryClickListener disables it while it waits.
     */
    public Button_Poppins_Regular retryButton;
    public TextView headerName, headerEmail;
    public ImageView headerIcon;
    public LinearLayout loadingView;
    public ImageView supportButton;

    @Override
    public void attachBaseContext(Context newBase) {
        // Wraps the base context so ViewPump can intercept view inflation in this activity.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before anything reads App.preferences, which the token lookups below and every
        // request do.
        App.init(getApplicationContext());
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        FirebaseApp.initializeApp(getApplicationContext());
        // Applied before setContentView so the layout inflates with this theme.
        setTheme(R.style.AppTheme);
        setContentView(R.layout.activity_main_web);

        dialogParent = findViewById(R.id.dialogParent);
        retryButton = findViewById(R.id.btnSpinAndWinRedeem);
        swipeRefresh = findViewById(R.id.swipe);
        toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.email);
        loadingView = findViewById(R.id.loading);
        supportButton = findViewById(R.id.supportInToolbar);
        supportButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Goes through loadUrl, so onPageStarted sees "newTicket.php" and hands the page
                // to openWebActivity rather than showing it here.
                loadUrl("https://www.customer-portal.example/customers/pages/newTicket.php");
            }
        });

        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // getUrl is null before any page has started, and then nothing reloads. The
                // spinner is stopped at once rather than when the page finishes.
                if (webView.getUrl() != null)
                    loadUrl(webView.getUrl());
                swipeRefresh.setRefreshing(false);
            }
        });

        // Install the toolbar as the support action bar
        setSupportActionBar(toolbar);

        drawerLayout = findViewById(R.id.drawer_layout);
        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.Open, R.string.Close)
        {
            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                // Fetches the header details again on each opening so the wallet balance is
                // current.
                MainWeb.reloadUserDetails(MainWeb.this);
            }
        };

        // Register the toggle as a drawer listener
        drawerLayout.addDrawerListener(drawerToggle);

        // Sync the toggle indicator with the drawer state
        drawerToggle.syncState();

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(drawerLayout.isDrawerOpen(Gravity.LEFT))
                    drawerLayout.closeDrawer(Gravity.LEFT);
                else
                    drawerLayout.openDrawer(Gravity.RIGHT);
            }
        });

        //noinspection ConstantConditions
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        navigationView = findViewById(R.id.nav_view);
        Menu m = navigationView.getMenu();
        // Restyles each top-level item and, one level down, each item of its submenu.
        for (int i = 0; i < m.size(); i++) {
            MenuItem mi = m.getItem(i);

            //for applying a font to subMenu ...
            SubMenu subMenu = mi.getSubMenu();
            if (subMenu != null && subMenu.size() > 0) {
                for (int j = 0; j < subMenu.size(); j++) {
                    MenuItem subMenuItem = subMenu.getItem(j);
                    applyMenuFont(subMenuItem);
                }
            }

            applyMenuFont(mi);
        }

        // The header at index 0 holds the icon, name and wallet views that loadUserDetails fills.
        View header = navigationView.getHeaderView(0);
        headerIcon = header.findViewById(R.id.nav_header_icon);
        headerEmail = header.findViewById(R.id.nav_header_email);
        headerName = header.findViewById(R.id.nav_header_name);
        headerIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadUrl("https://www.customer-portal.example/customers/pages/Profile.php");
            }
        });
        // The header views must be bound first, because the response handler writes straight into
        // them.
        loadUserDetails();

        navigationView.setNavigationItemSelectedListener(
                new NavigationView.OnNavigationItemSelectedListener() {
                    @Override
                    public boolean onNavigationItemSelected(MenuItem menuItem) {
                        // Only the logout item acts, and it asks for confirmation first. Returning
                        // true marks any tapped item as selected.
                        if (menuItem.getItemId() == R.id.logout)
                            new WebDialog(MainWeb.this).show();
                        return true;
                    }
                });

        loadUserDetails();

        //initiate web view
        webView = findViewById(R.id.webView);
        cookieManager = CookieManager.getInstance();
        // A caller can pick the first page through the "URL" extra; otherwise the portal root is
        // loaded.
        loadUrl(getIntent().hasExtra("URL") ? getIntent().getStringExtra("URL") : "https://www.customer-portal.example/customers/");

        // The completion listener runs on the main thread, so sendNotificationTokens can show the
        // retry card.
        FirebaseInstanceId.getInstance().getInstanceId().addOnCompleteListener(TaskExecutors.MAIN_THREAD, new OnCompleteListener<InstanceIdResult>() {
            @Override
            public void onComplete(Task<InstanceIdResult> task) {
                // A failed token fetch is dropped without retry or message.
                if (!task.isSuccessful()) { return; }

                String token = task.getResult().getToken();
                // Kept so that logout can send the same notification token when it unregisters the
                // device.
                App.preferences.edit().putString("TOKEN_NOTIFICATION", token).apply();

                String user_token = App.preferences.getString("TOKEN", "");
                // ANDROID_UPDATE_CODE falls back to 0 when it was never stored.
                sendNotificationTokens(MainWeb.this, user_token, token, App.preferences.getInt("ANDROID_UPDATE_CODE", 0));
            }
        });
    }

    /**
     * Offline, it shows the retry card and arms the button with a WebActionClickListener that
     * carries the same arguments. Online, it hides the card and POSTs action
     * StoreNotificationTokens with the user token, the version code as text and the notification
     * token.
     */
    public static void sendNotificationTokens(final MainWeb web, final String userToken, final String notificationToken, int versionCode) {
        if (!NetworkUtils.isNetworkAvailable(web.getApplicationContext())) {
            web.showErrorDialog();
            web.retryButton.setOnClickListener(new WebActionClickListener(web, userToken, notificationToken, versionCode));
            return;
        }

        web.hideErrorDialog();
        HashMap<String, String> params = new HashMap<>();
        params.put("action", "StoreNotificationTokens");
        params.put("token", userToken);
        params.put("android_update_code", String.valueOf(versionCode));
        params.put("notification_token", notificationToken);

        new HttpRequest(web, "https://www.customer-portal.example/customers/php/app/script.php", new NoOpWebResponseHandler(web)).postWithToken(params, new NoOpWebErrorListener(web));
    }

    /**
     * Static forwarder to the instance method, used from the retry listener in onPageStarted.
     */
    public static void hideErrorDialogOf(MainWeb web) {
        web.hideErrorDialog();
    }

    /**
     * Static forwarder to loadUserDetails, used by the drawer toggle and the offline retry timer.
     */
    public static void reloadUserDetails(MainWeb web) {
        web.loadUserDetails();
    }

    /**
     * Logout is a chain: POST LogoutFromDevice with TOKEN and TOKEN_NOTIFICATION, and on a status
     * of 1, request the portal logout page with the COOKIE extra. When that answers, the stored
     * credentials, the WebView cache and history, and then all app data are cleared, and
     * LoginActivity is started. Offline or on a network error, the retry card is shown and its
     * button calls logout again.
     */
    public void logout() {
        if (NetworkUtils.isNetworkAvailable(this)) {
            hideErrorDialog();
            HashMap<String, String> params = new HashMap<>();
            params.put("action", "LogoutFromDevice");
            params.put("token", App.preferences.getString("TOKEN", ""));
            params.put("notification_token", App.preferences.getString("TOKEN_NOTIFICATION", ""));

            new HttpRequest(this, "https://www.customer-portal.example/customers/php/app/script.php", new JsonResponseListener() {
                @Override
                public void onResponse(String response) {
                    try {
                        JSONObject json = new JSONObject(response);
                        // Any other status, or a body that is not JSON, leaves the session as it
                        // is and only prints a stack trace for the parse error.
                        if(json.getInt("status") == 1)
                        {
                            // The second request sends the cookie from the launching intent's
                            // COOKIE extra, not the stored one.
                            new HttpRequest(MainWeb.this, "https://www.customer-portal.example/customers/logout", new JsonResponseListener() {
                                @Override
                                public void onResponse(String response) {
                                    Intent loginIntent = new Intent(MainWeb.this, LoginActivity.class);
                                    loginIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    // STATUS becomes -1 and TOKEN and COOKIE become empty before
                                    // the login screen starts.
                                    SharedPreferences.Editor editor = App.preferences.edit();
                                    editor.putString("TOKEN", "");
                                    editor.putString("COOKIE","");
                                    editor.putInt("STATUS", -1);
                                    editor.apply();
                                    webView.clearCache(true);
                                    webView.clearHistory();
                                    startActivity(loginIntent);

                                    // Wipe all application data
                                    Activity activity = MainWeb.this;
                                    try
                                    {
                                        // From API 19, ActivityManager.clearApplicationUserData
                                        // erases this app's data. On older versions the package
                                        // manager's clear command is run instead, and any failure
                                        // is only printed.
                                        if (Build.VERSION_CODES.KITKAT <= Build.VERSION.SDK_INT)
                                            ((ActivityManager) activity.getSystemService(ACTIVITY_SERVICE)).clearApplicationUserData();
                                        else
                                        {
                                            String packageName = activity.getApplicationContext().getPackageName();
                                            Runtime runtime = Runtime.getRuntime();
                                            runtime.exec("pm clear " + packageName);
                                        }
                                    } catch (Exception e){
                                        e.printStackTrace();
                                    }
                                }

                                @Override
                                public void onSetCookie(String response) {
                                }
                            }).fetchWithCookie(getIntent().getExtras().getString("COOKIE", ""));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onSetCookie(String response) {
                }
            }).postWithToken(params, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // A failed logout shows the retry card, whose button logs out again.
                    showErrorDialog();
                    retryButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            logout();
                        }
                    });
                }
            });
        }
        else {
            showErrorDialog();
            // The button is reset to the retry label. A tap switches it to the checking label and
            // calls logout again at once.
            retryButton.setText("تلاش مجدد");
            retryButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    retryButton.setText("درحال بررسی اینترنت...");
                    logout();
                }
            });
        }
    }

    /**
     * POSTs GetUserDetails with the stored token and type "customers". On a status of 1 it fills
     * the name, a wallet label followed by "amount", and the avatar. A network error is ignored.
     * Offline, it shows the retry card, and a tap retries after a one-second delay.
     */
    public final void loadUserDetails() {
        if (NetworkUtils.isNetworkAvailable(this)) {
            hideErrorDialog();
            HashMap<String, String> params = new HashMap<>();
            params.put("action", "GetUserDetails");
            params.put("token", App.preferences.getString("TOKEN", ""));
            params.put("type", "customers");

            new HttpRequest(this, "https://www.customer-portal.example/customers/php/app/script.php", new JsonResponseListener() {
                @Override
                public void onResponse(String response) {
                    try {
                        JSONObject jsonResponse = new JSONObject(response);
                        if(jsonResponse.getInt("status") == 1)
                        {
                            JSONObject json = jsonResponse.getJSONObject("response");
                            headerName.setText(json.getString("fullname"));
                            headerEmail.setText("موجودی کیف پول: "+json.getString("amount"));

                            // Load the avatar into the header icon
                            String avatar = json.getString("avatar");
                            // Glide shows ic_person until the avatar arrives and crops the image
                            // to a circle.
                            Glide.with(headerIcon.getContext()).load(avatar).placeholder(R.drawable.ic_person)
                                    .apply(RequestOptions.circleCropTransform()).into(headerIcon);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onSetCookie(String response) {
                }
            }).postWithToken(params, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                }
            });
        }
        else {
            showErrorDialog();
            retryButton.setText("تلاش مجدد");
            retryButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    retryButton.setText("درحال بررسی اینترنت...");

                    (new CountDownTimer(1000, 100) {
                        public void onTick(long millisUntilFinished) {
                        }

                        public void onFinish() {
                           reloadUserDetails(MainWeb.this);
                        }
                    }).start();
                }
            });
        }
    }

    /**
     * A new Typeface is loaded from assets for each item, and one span covers the whole title from
     * 0 to its length. An empty title gives a zero-length span.
     */
    public final void applyMenuFont(MenuItem mi) {
        Typeface font = Typeface.createFromAsset(getAssets(), "font/IRANYekanFarsiDigit.ttf" );
        SpannableString mNewTitle = new SpannableString(mi.getTitle());
        mNewTitle.setSpan(new CustomTypefaceSpan("" , font), 0 , mNewTitle.length(),  Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        mi.setTitle(mNewTitle);
    }

    /**
     * It also re-enables the button and restores the retry label, undoing what RetryClickListener
     * set while waiting.
     */
    public final void hideErrorDialog() {
        retryButton.setEnabled(true);
        retryButton.setText("تلاش مجدد");
        dialogParent.setVisibility(View.GONE);
    }

    /**
     * It leaves the label as it is, so callers set their own text after calling it.
     */
    public final void showErrorDialog() {
        retryButton.setEnabled(true);
        dialogParent.setVisibility(View.VISIBLE);
    }

    /**
     * Offline, it only shows the retry card, armed with RetryClickListener for this url. Online,
     * it reapplies the settings and installs fresh WebView, Chrome and download clients, so each
     * call gets its own pageLoading flag. It then loads portal addresses in place with the token
     * header and opens any other address outside the app.
     */
    @SuppressLint("SetJavaScriptEnabled")
    public void loadUrl(final String url) {
        if (NetworkUtils.isNetworkAvailable(this)) {
            hideErrorDialog();
            webView.getSettings().setJavaScriptEnabled(true);
            webView.getSettings().setDomStorageEnabled(true);

            webView.getSettings().setDatabaseEnabled(true);
            webView.getSettings().setAllowFileAccess(true);
            webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
            webView.getSettings().setAppCacheEnabled(true);

            webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
            // A null url or one outside the portal base gets no cookie and no header, and is
            // handed to ACTION_VIEW at the end.
            final boolean portalUrl = url != null && url.startsWith("https://www.customer-portal.example/customers/");
            if (portalUrl)
                cookieManager.setCookie(url, MainWeb.this.getIntent().getExtras().getString("COOKIE", ""));

            // A one-element array lets the anonymous client change the flag. It is the one-second
            // guard used in onPageStarted.
            final Boolean[] pageLoading = {false};

            webView.setWebViewClient(new WebViewClient() {
                @Override
                public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                    // From API 21 the header is put into the request's header map. Older versions
                    // reload the current page with the header instead.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                        request.getRequestHeaders().put("user-token", App.preferences.getString("TOKEN", ""));
                    else {
                        Map<String, String> map = new HashMap<>();
                        map.put("user-token", App.preferences.getString("TOKEN", ""));
                        webView.loadUrl(webView.getUrl(), map);
                    }
                    // Returning the default result lets the WebView fetch the resource itself.
                    return super.shouldInterceptRequest(view, request);
                }

                @Override
                public void onLoadResource(WebView view, String url) {
                    super.onLoadResource(view, url);
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    (new CountDownTimer(100, 1000) {
                        public void onTick(long millisUntilFinished) {}

                        public void onFinish() {
                            loadingView.setVisibility(LinearLayout.GONE);
                        }
                    }).start();
                    super.onPageFinished(view, url);
                }

                @Override
                public void onReceivedClientCertRequest(WebView view, ClientCertRequest request) {
                    super.onReceivedClientCertRequest(view, request);
                }

                @Override
                public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                    // A main-frame error whose text contains that adapter class name reloads the
                    // current page through loadUrl. Every other error gets the default handling.
                    if (request.isForMainFrame() && error.toString().contains("com.android.webview.chromium.WebViewContentsClientAdapter"))
                        loadUrl(view.getUrl());
                    else
                        super.onReceivedError(view, request, error);

                }

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                    // This tests the url given to loadUrl, not the request. While a page loaded
                    // with "/uploadedFiles/" in its address is current, every navigation is
                    // swallowed.
                    if(url.contains("/uploadedFiles/"))
                        return true;
                    else {
                        validateWeb(MainWeb.this);
                        // A portal page is loaded here so that it carries the token header.
                        String next = request.getUrl().toString();
                        // Portal links are reloaded here with the header. Returning true cancels
                        // the WebView's own load, while false lets other hosts load and reach
                        // onPageStarted.
                        if (next.startsWith("https://www.customer-portal.example/customers/")) {
                            Map<String, String> map = new HashMap<>();
                            map.put("user-token", App.preferences.getString("TOKEN", ""));
                            view.loadUrl(next, map);
                            return true;
                        }
                        return false;
                    }
                }

                @Override
                public void onPageStarted(WebView view, final String urlBase, Bitmap favicon) {
                    Log.d("urlBase",urlBase);
                    if (NetworkUtils.isNetworkAvailable(MainWeb.this)) {
                        // Only the first page start in each one-second window is routed. Later
                        // ones, such as the one caused by goBack in openWebPage, skip all the
                        // branches, including the super call.
                        if (!pageLoading[0]) {
                            // An exact match with the portal root only shows the loading view.
                            if (urlBase.equals("https://www.customer-portal.example/customers/")) {
                                loadingView.setVisibility(LinearLayout.VISIBLE);
                            }
                            else if (urlBase.contains("newTicket.php")) {
                                openWebPage(MainWeb.this, "https://www.customer-portal.example/customers/pages/newTicket.php");
                            }
                            else if (urlBase.contains("listTicket.php?a=active")) {
                                openWebPage(MainWeb.this, "https://www.customer-portal.example/customers/pages/listTicket.php?a=active");
                            }
                            else if (urlBase.contains("listTicket.php?a=close")) {
                                openWebPage(MainWeb.this, "https://www.customer-portal.example/customers/pages/listTicket.php?a=close");
                            }
                            else if (urlBase.contains("listFactor.php?paid=yes")) {
                                openWebPage(MainWeb.this, "https://www.customer-portal.example/customers/pages/listFactor.php?paid=yes");
                            }
                            else if (urlBase.contains("listFactor.php?paid=no")) {
                                openWebPage(MainWeb.this, "https://www.customer-portal.example/customers/pages/listFactor.php?paid=no");
                            }
                            else if (urlBase.contains("wallet.php")) {
                                openWebPage(MainWeb.this, "https://www.customer-portal.example/customers/pages/wallet.php?user_token=" + App.preferences.getString("TOKEN", ""));
                            }
                            else if (urlBase.contains("Profile.php")) {
                                openWebPage(MainWeb.this, "https://www.customer-portal.example/customers/pages/Profile.php");
                            }
                            else if (urlBase.contains("History.php")) {
                                openWebPage(MainWeb.this, "https://www.customer-portal.example/customers/pages/History.php");
                            }
                            else if (urlBase.contains("changePassword.php")) {
                                openWebPage(MainWeb.this, "https://www.customer-portal.example/customers/pages/changePassword.php");
                            }
                            else if (!urlBase.contains("https://www.customer-portal.example/customers/") && !urlBase.contains("shaparak.ir") && !urlBase.contains("company-site.example") && !urlBase.contains("partner-site.example")) {
                                webView.goBack();
                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(urlBase)));
                            }
                            else {
                                // Reaching either login address means the session has ended: the
                                // credentials are cleared and this activity finishes. The code
                                // then still falls through to the loading view and the super call.
                                if (urlBase.equals("https://www.customer-portal.example/customers/pages/login.php") || urlBase.equals("https://www.customer-portal.example/customers/login/")) {
                                    SharedPreferences.Editor editor = App.preferences.edit();
                                    editor.putString("TOKEN", "");
                                    editor.putString("COOKIE", "");
                                    editor.putInt("STATUS", -1);
                                    editor.apply();
                                    Intent loginIntent = new Intent(MainWeb.this, LoginActivity.class);
                                    loginIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    startActivity(loginIntent);
                                    finish();
                                }

                                // Addresses that are allowed but not matched above load here, with
                                // the loading view shown.
                                loadingView.setVisibility(LinearLayout.VISIBLE);
                                super.onPageStarted(view, urlBase, favicon);
                            }
                        }
                    } else {
                        // Offline, it steps back and shows the card without showErrorDialog, so
                        // the button's enabled state is left as it is. A tap hides the card and
                        // loads the same address again.
                        webView.goBack();
                        dialogParent.setVisibility(View.VISIBLE);
                        retryButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                hideErrorDialogOf(MainWeb.this);
                                loadUrl(urlBase);
                            }
                        });
                    }

                    // Ignore further page starts for one second
                    pageLoading[0] = true;
                    (new CountDownTimer(1000, 100) {
                        public void onTick(long millisUntilFinished) {
                        }
                        public void onFinish() {
                            pageLoading[0] = false;
                        }
                    }).start();
                }
            });

            webView.setWebChromeClient(new WebChromeClient() {
                @SuppressLint("NewApi")
                @Override
                public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
                    // Shows a native confirm dialog with an empty title. The positive button
                    // confirms the page's JavaScript confirm and the negative cancels it, and
                    // returning true makes the WebView wait for that answer.
                    AlertDialog.Builder builder =  new AlertDialog.Builder(view.getContext());

                    builder.setTitle("");
                    builder.setMessage(message);

                    DialogInterface.OnClickListener positiveListener =  new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            result.confirm();
                        }
                    };

                    builder.setPositiveButton("بله", positiveListener);

                    DialogInterface.OnClickListener negativeListener =  new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            result.cancel();
                        }
                    };

                    builder.setNegativeButton("خیر", negativeListener);

                    builder.show();
                    return true;
                }

                @SuppressLint("NewApi")
                @Override
                public boolean onShowFileChooser(WebView mWebView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                    // The callback is kept until onActivityResult answers request code 101.
                    MainWeb.this.filePathCallback = filePathCallback;

                    Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                    intent.addCategory(Intent.CATEGORY_OPENABLE);
                    // Accepts any openable content type and returns a single item.
                    intent.setType("*/*");
                    startActivityForResult(Intent.createChooser(intent,""), 101);
                    return true;
                }
            });

            webView.setDownloadListener(new DownloadListener() {
                @Override
                public void onDownloadStart(String url, String userAgent,String contentDisposition,String mimeType, long contentLength) {
                    // Hands the file to DownloadManager, which posts a notification when it
                    // completes. The loading view is hidden because the download does not finish a
                    // page.
                    DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
                    request.allowScanningByMediaScanner();
                    request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                    DownloadManager dm = (DownloadManager) MainWeb.this.getSystemService(DOWNLOAD_SERVICE);
                    dm.enqueue(request);

                    loadingView.setVisibility(LinearLayout.GONE);
                    Toast.makeText(MainWeb.this, "دانلود آغاز شد.", Toast.LENGTH_LONG).show();
                }
            });

            this.dialogParent.setVisibility(View.GONE);
            // Only portal addresses load in this WebView, and they carry the user-token header.
            if (portalUrl) {
                Map<String, String> map = new HashMap<>();
                map.put("user-token", App.preferences.getString("TOKEN", ""));
                webView.loadUrl(url, map);
            }
            else
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        }
        else {
            showErrorDialog();
            retryButton.setText("تلاش مجدد");
            // The retry listener waits one second and then calls loadUrl with the same url.
            retryButton.setOnClickListener(new RetryClickListener(this, url));
        }
    }

    /**
     * Opens the page in openWebActivity with the address in the "URL" extra, and steps this
     * WebView back so it does not stay on the page it just handed off.
     */
    public static void openWebPage(MainWeb web, String url) {
        Intent intent =  new Intent(web, openWebActivity.class);
        intent.putExtra("URL", url);
        web.webView.goBack();
        web.startActivity(intent);
    }

    public static void validateWeb(MainWeb web) { }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        // 101 matches the chooser request in onShowFileChooser, and the null check drops a result
        // when no chooser is pending.
        if(requestCode==101 && filePathCallback != null) {
            // Cancelling the chooser or returning no data gives null, and null is passed to the
            // callback so the page learns that no file was picked.
            Uri[] results = new Uri[]{(intent == null || resultCode != RESULT_OK) ? null : intent.getData()};
            if (results[0]!=null) {
                filePathCallback.onReceiveValue(results);
            }
            else
                filePathCallback.onReceiveValue(null);
            filePathCallback = null;
        }
    }

    @Override
    public void onBackPressed() {
        // Back first closes any open drawer, then walks the WebView history, and only at its start
        // asks for a second press within two seconds to exit.
        if (drawerLayout.isDrawerOpen(Gravity.RIGHT) || drawerLayout.isDrawerOpen(Gravity.LEFT)) {
            drawerLayout.closeDrawers();
        }
        else {
            if (!webView.canGoBack()) {
                if (backPressedOnce) {
                    // After moving the task back, it ends the process and the VM rather than
                    // finishing the activity.
                    moveTaskToBack(true);
                    android.os.Process.killProcess(android.os.Process.myPid());
                    System.exit(1);
                }
                else {
                    this.backPressedOnce = true;
                    Toast.makeText(this, "برای خروج دوباره کلیک کنید.", Toast.LENGTH_SHORT).show();
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            backPressedOnce = false;
                        }
                    }, 2000);
                }
            }
            else {
                webView.goBack();
            }
        }
    }

    /**
     * The logout confirmation: its confirm button logs out, the other one only closes it.
     */
    public static class WebDialog {
        public final MainWeb mainWeb;

        public WebDialog(MainWeb mainWeb) {
            this.mainWeb = mainWeb;
        }

        /**
         * Builds and shows the dialog and returns it. Both button listeners receive this
         * WebDialog, which gives them access to mainWeb.
         */
        public AlertDialog show() {
            return new AlertDialog.Builder(mainWeb)
                    .setMessage("از حساب کاربری خود خارج می‌شوید؟")
                    .setPositiveButton("بله", new WebDialogLogoutListener(this))
                    .setNegativeButton("خیر", new WebDialogNoOpListener(this))
                    .show();
        }
    }
}
