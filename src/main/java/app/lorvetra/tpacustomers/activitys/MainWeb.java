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
import android.graphics.drawable.Drawable;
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

import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.lorvetra.tpacustomers.R;
import app.lorvetra.tpacustomers.customView.Button_Poppins_Regular;
import app.lorvetra.tpacustomers.listeners.NoOpWebErrorListener;
import app.lorvetra.tpacustomers.listeners.NoOpWebResponseHandler;
import app.lorvetra.tpacustomers.listeners.WebActionClickListener;
import app.lorvetra.tpacustomers.spans.CustomTypefaceSpan;
import app.lorvetra.tpacustomers.utils.App;

import app.network.HttpRequest;
import app.network.JsonResponseListener;
import app.network.NetworkUtils;

import b.b.k.l;
import b.b.k.n;
import b.b.k.w;
import b.b.k.z;

import b.b.k.c_2;

import com.google.android.material.navigation.NavigationView;
import com.google.firebase.iid.FirebaseInstanceId;

import d.a.b.o;
import d.a.b.s;
import d.b.a.h_2;
import d.b.a.i;
import d.b.a.m.w.c.m;
import d.b.a.q.e_2;
import d.c.a.b.j.c0;
import d.c.c.l.v;

import f.a.a.a.g_2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MainWeb extends l {
    public SwipeRefreshLayout swipeRefresh;
    public Toolbar toolbar;
    public DrawerLayout drawerLayout;
    public c_2 drawerToggle;
    public NavigationView navigationView;
    public WebView webView;
    public CookieManager cookieManager = null;
    public ValueCallback<Uri[]> filePathCallback = null;
    public Boolean backPressedOnce = false;
    public CardView dialogParent;
    public Button_Poppins_Regular retryButton;
    public TextView headerName, headerEmail;
    public ImageView headerIcon;
    public LinearLayout loadingView;
    public ImageView supportButton;

    @Override
    public void attachBaseContext(Context newBase) {
        super.attachBaseContext(g_2.a(newBase));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        App.a(getApplicationContext());
        n.l(true);
        d.c.c.c_2.e(getApplicationContext());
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
                loadUrl("https://www.customer-portal.example/customers/pages/newTicket.php");
            }
        });

        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadUrl(webView.getUrl());
                swipeRefresh.setRefreshing(false);
            }
        });

        // Install the toolbar as the support action bar
        b.b.k.o delegate = (b.b.k.o) r();
        if (delegate.f instanceof Activity) {
            delegate.H();
            b.b.k.a_2 actionBar = delegate.k;
            if (actionBar instanceof z) {
                throw new IllegalStateException("This Activity already has an action bar supplied by the window decor. Do not request Window.FEATURE_SUPPORT_ACTION_BAR and set windowActionBar to false in your theme to use a Toolbar instead.");
            }
            delegate.l = null;
            if (actionBar != null) {
                actionBar.h();
            }
            if (toolbar != null) {
                w toolbarActionBar = new w(toolbar, delegate.f instanceof Activity ? ((Activity) delegate.f).getTitle() : delegate.m, delegate.i_2);
                delegate.k = toolbarActionBar;
                delegate.h.setCallback(toolbarActionBar.c);
            } else {
                delegate.k = null;
                delegate.h.setCallback(delegate.i_2);
            }
            delegate.g();
        }

        drawerLayout = findViewById(R.id.drawer_layout);
        drawerToggle = new c_2(this, drawerLayout, toolbar, R.string.Open, R.string.Close)
        {
            @Override
            public void b(View drawerView) {
                e(1.0F);
                if (e) {
                    a.a(g);
                }
                MainWeb.reloadUserDetails(MainWeb.this);
            }
        };

        // Register the toggle as a drawer listener
        if (drawerLayout.w == null) {
            drawerLayout.w = new ArrayList<>();
        }
        drawerLayout.w.add(drawerToggle);

        // Sync the toggle indicator with the drawer state
        drawerToggle.e(drawerToggle.b.n(Gravity.START) ? 1.0F : 0.0F);
        if (drawerToggle.e) {
            b.b.m.a.d_2 slider = drawerToggle.c;
            int description = drawerToggle.b.n(Gravity.START) ? drawerToggle.g : drawerToggle.f;
            if (!drawerToggle.i && !drawerToggle.a.d()) {
                Log.w("ActionBarDrawerToggle",
                        "DrawerToggle may not show up because NavigationIcon is not visible. You may need to call actionbar.setDisplayHomeAsUpEnabled(true);");
                drawerToggle.i = true;
            }
            drawerToggle.a.b(slider, description);
        }

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(drawerLayout.n(Gravity.LEFT))
                    drawerLayout.b(Gravity.LEFT);
                else
                    drawerLayout.t(Gravity.RIGHT);
            }
        });

        //noinspection ConstantConditions
        s().m(true);
        navigationView = findViewById(R.id.nav_view);
        Menu m = navigationView.getMenu();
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

        View header = navigationView.j_2.e.getChildAt(0);
        headerIcon = header.findViewById(R.id.nav_header_icon);
        headerEmail = header.findViewById(R.id.nav_header_email);
        headerName = header.findViewById(R.id.nav_header_name);
        headerIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadUrl("https://www.customer-portal.example/customers/pages/Profile.php");
            }
        });
        loadUserDetails();

        navigationView.setNavigationItemSelectedListener(
                new NavigationView.OnNavigationItemSelectedListener() {
                    @Override
                    public boolean onNavigationItemSelected(MenuItem menuItem) {
                        return true;
                    }
                });

        loadUserDetails();

        //initiate web view
        webView = findViewById(R.id.webView);
        cookieManager = CookieManager.getInstance();
        loadUrl(getIntent().hasExtra("URL") ? getIntent().getStringExtra("URL") : "https://www.customer-portal.example/customers/");

        ((c0) FirebaseInstanceId.g().h()).b(d.c.a.b.j.j.a, new d.c.a.b.j.c_2<v>() {
            @Override
            public void a(d.c.a.b.j.h_2<v> task) {
                if (!task.j()) { return; }

                String token = task.h().a();
                App.d.edit().putString("TOKEN_NOTIFICATION", token).apply();

                String user_token = App.d.getString("TOKEN", "");
                sendNotificationTokens(MainWeb.this, user_token, token, App.d.getInt("ANDROID_UPDATE_CODE", 0));
            }
        });
    }

    public static void sendNotificationTokens(final MainWeb web, final String userToken, final String notificationToken, int versionCode) {
        if (!NetworkUtils.isConnected(web.getApplicationContext())) {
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

    public static void hideErrorDialogOf(MainWeb web) {
        web.hideErrorDialog();
    }

    public static void reloadUserDetails(MainWeb web) {
        web.loadUserDetails();
    }

    public void logout() {
        if (NetworkUtils.isConnected(this)) {
            hideErrorDialog();
            HashMap<String, String> params = new HashMap<>();
            params.put("action", "LogoutFromDevice");
            params.put("token", App.d.getString("TOKEN", ""));
            params.put("notification_token", App.d.getString("TOKEN_NOTIFICATION", ""));

            new HttpRequest(this, "https://www.customer-portal.example/customers/php/app/script.php", new JsonResponseListener() {
                @Override
                public void onResponse(String response) {
                    try {
                        JSONObject json = (new JSONObject(response));
                        if(json.getInt("status") == 1)
                        {
                            new HttpRequest(MainWeb.this, "https://www.customer-portal.example/customers/logout", new JsonResponseListener() {
                                @Override
                                public void onResponse(String response) {
                                    Intent loginIntent = new Intent(MainWeb.this, LoginActivity.class);
                                    loginIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    SharedPreferences.Editor editor = App.d.edit();
                                    editor.putString("TOKEN", "");
                                    editor.putString("COOKIE","");
                                    editor.putInt("STATUS", -1);
                                    editor.apply();
                                    webView.clearCache(true);
                                    webView.clearHistory();

                                    // Wipe all application data
                                    Activity activity = MainWeb.this;
                                    try
                                    {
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
            }).postWithToken(params, new o.a_2() {
                @Override
                public void a(s error) {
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
                    logout();
                }
            });
        }
    }

    public final void loadUserDetails() {
        if (NetworkUtils.isConnected(this)) {
            hideErrorDialog();
            HashMap<String, String> params = new HashMap<>();
            params.put("action", "GetUserDetails");
            params.put("token", App.d.getString("TOKEN", ""));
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
                            i requestManager = d.b.a.b_2.d(headerIcon.getContext());
                            String avatar = json.getString("avatar");
                            h_2 request = new h_2(requestManager.d_4, requestManager, Drawable.class, requestManager.e);
                            request.I = avatar;
                            request.L = true;
                            h_2 placeholderRequest = (h_2) request.j(R.drawable.ic_person);
                            if (e_2.D == null) {
                                e_2 options = new e_2().q(m.b, new d.b.a.m.w.c.k());
                                options.c();
                                e_2.D = options;
                            }
                            placeholderRequest.b(e_2.D).w(headerIcon);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onSetCookie(String response) {
                }
            }).postWithToken(params, new o.a_2() {
                @Override
                public void a(s error) {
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

    public final void applyMenuFont(MenuItem mi) {
        Typeface font = Typeface.createFromAsset(getAssets(), "font/IRANYekanFarsiDigit.ttf" );
        SpannableString mNewTitle = new SpannableString(mi.getTitle());
        mNewTitle.setSpan(new CustomTypefaceSpan("" , font), 0 , mNewTitle.length(),  Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        mi.setTitle(mNewTitle);
    }

    public final void hideErrorDialog() {
        retryButton.setEnabled(true);
        retryButton.setText("تلاش مجدد");
        dialogParent.setVisibility(View.GONE);
    }

    public final void showErrorDialog() {
        retryButton.setEnabled(true);
        dialogParent.setVisibility(View.VISIBLE);
    }

    @SuppressLint("SetJavaScriptEnabled")
    public void loadUrl(final String url) {
        if (NetworkUtils.isConnected(this)) {
            hideErrorDialog();
            webView.getSettings().setJavaScriptEnabled(true);
            webView.getSettings().setDomStorageEnabled(true);

            webView.getSettings().setDatabaseEnabled(true);
            webView.getSettings().setAllowFileAccess(true);
            webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
            webView.getSettings().setAppCacheEnabled(true);

            webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
            final boolean portalUrl = url != null && url.startsWith("https://www.customer-portal.example/customers/");
            if (portalUrl)
                cookieManager.setCookie(url, MainWeb.this.getIntent().getExtras().getString("COOKIE", ""));

            final Boolean[] pageLoading = {false};

            webView.setWebViewClient(new WebViewClient() {
                @Override
                public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                        request.getRequestHeaders().put("user-token", App.d.getString("TOKEN", ""));
                    else {
                        Map<String, String> map = new HashMap<>();
                        map.put("user-token", App.d.getString("TOKEN", ""));
                        webView.loadUrl(webView.getUrl(), map);
                    }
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
                    if (error.toString().contains("com.android.webview.chromium.WebViewContentsClientAdapter"))
                        loadUrl(view.getUrl());
                    else
                        super.onReceivedError(view, request, error);

                }

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                    if(url.contains("/uploadedFiles/"))
                        return true;
                    else {
                        validateWeb(MainWeb.this);
                        return false;
                    }
                }

                @Override
                public void onPageStarted(WebView view, final String urlBase, Bitmap favicon) {
                    Log.d("urlBase",urlBase);
                    if (NetworkUtils.isConnected(MainWeb.this)) {
                        if (!pageLoading[0]) {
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
                                openWebPage(MainWeb.this, "https://www.customer-portal.example/customers/pages/wallet.php?user_token=" + App.d.getString("TOKEN", ""));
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
                                if (urlBase.equals("https://www.customer-portal.example/customers/pages/login.php") || urlBase.equals("https://www.customer-portal.example/customers/login/")) {
                                    SharedPreferences.Editor editor = App.d.edit();
                                    editor.putString("TOKEN", "");
                                    editor.putString("COOKIE", "");
                                    editor.putInt("STATUS", -1);
                                    editor.apply();
                                    Intent loginIntent = new Intent(MainWeb.this, LoginActivity.class);
                                    loginIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    startActivity(loginIntent);
                                    fileList();
                                }

                                loadingView.setVisibility(LinearLayout.VISIBLE);
                                super.onPageStarted(view, urlBase, favicon);
                            }
                        }
                    } else {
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
                    b.b.k.i.a_2 builder =  new b.b.k.i.a_2(view.getContext());

                    builder.a.f = "";
                    builder.a.h = message;

                    DialogInterface.OnClickListener positiveListener =  new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            result.confirm();
                        }
                    };

                    builder.a.i = "بله";
                    builder.a.j = positiveListener;

                    DialogInterface.OnClickListener negativeListener =  new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            result.cancel();
                        }
                    };

                    builder.a.k = "خیر";
                    builder.a.l = negativeListener;

                    builder.a().show();
                    return true;
                }

                @SuppressLint("NewApi")
                @Override
                public boolean onShowFileChooser(WebView mWebView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                    MainWeb.this.filePathCallback = filePathCallback;

                    Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                    intent.addCategory(Intent.CATEGORY_OPENABLE);
                    intent.setType("*/*");
                    startActivityForResult(Intent.createChooser(intent,""), 101);
                    return true;
                }
            });

            webView.setDownloadListener(new DownloadListener() {
                @Override
                public void onDownloadStart(String url, String userAgent,String contentDisposition,String mimeType, long contentLength) {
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
            if (portalUrl) {
                Map<String, String> map = new HashMap<>();
                map.put("user-token", App.d.getString("TOKEN", ""));
                webView.loadUrl(url, map);
            }
            else
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        }
        else {
            showErrorDialog();
            retryButton.setText("تلاش مجدد");
            retryButton.setOnClickListener(new RetryClickListener(this, url));
        }
    }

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

        if(requestCode==101) {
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
        if (drawerLayout.n(Gravity.RIGHT) || drawerLayout.n(Gravity.LEFT)) {
            drawerLayout.d(false);
        }
        else {
            if (!webView.canGoBack()) {
                if (backPressedOnce) {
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
        }
    }
}
