/*
 * Shows customer portal pages in a WebView and sends the saved token with them as a "user-token"
 * header. Addresses from other hosts are passed to outside apps. onCreate binds the views and
 * calls loadPage with the "URL" extra. Each loadPage call configures the WebView, its two clients
 * and the download listener, then loads the page; with no network it shows the error card and a
 * retry button instead. Reaching a portal login page clears the stored TOKEN, COOKIE and STATUS
 * and opens LoginActivity. File uploads set filePathCallback in onShowFileChooser, and
 * onActivityResult answers it under request code 101 and then clears it.
 */
package app.lorvetra.tpacustomers.activitys;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.webkit.ClientCertRequest;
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
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.lorvetra.tpacustomers.R;
import app.lorvetra.tpacustomers.customView.Button_Poppins_Regular;
import app.lorvetra.tpacustomers.utils.App;

import app.network.NetworkUtils;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class openWebActivity extends AppCompatActivity {
    public SwipeRefreshLayout swipeRefresh;
    public WebView webView;
    public Button_Poppins_Regular retryButton;
    public LinearLayout loadingLayout;
    public CardView errorCard;
    public ImageView backButton;
    /**
     * Non-null only while a file chooser opened by onShowFileChooser waits for its result;
     * onActivityResult answers it and resets it to null.
     */
    public ValueCallback<Uri[]> filePathCallback = null;

    /**
     * Back first walks the WebView history. Only when no history is left does it finish and call
     * AppExitHelper.exitApp().
     */
    @Override
    public void onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            finish();
            AppExitHelper.exitApp();
        }
    }

    /**
     * Every call replaces the WebView clients and the download listener, so a retry or a swipe
     * refresh applies the same setup again. The network is checked before anything else; when
     * offline, nothing is configured or loaded.
     */
    @SuppressLint("SetJavaScriptEnabled")
    public void loadPage(final String url) {
        if (NetworkUtils.isNetworkAvailable(this)) {
            retryButton.setEnabled(true);
            retryButton.setText("تلاش مجدد");
            errorCard.setVisibility(View.GONE);
            this.webView.getSettings().setJavaScriptEnabled(true);
            this.webView.getSettings().setDomStorageEnabled(true);
            this.webView.getSettings().setDatabaseEnabled(true);
            this.webView.getSettings().setAllowFileAccess(true);
            this.webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
            this.webView.getSettings().setAppCacheEnabled(true);
            this.webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
            // The url parameters of the callbacks below shadow loadPage's url, so each of them
            // works on the address the WebView reports.
            this.webView.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageStarted(WebView view, final String url, Bitmap favicon) {
                    // The overlay shown here is hidden again by the delayed timer in
                    // onPageFinished or by the download listener.
                    loadingLayout.setVisibility(View.VISIBLE);
                    // Only known hosts stay in the WebView; anything else is handed to an external app
                    if (url.startsWith("https://www.customer-portal.example/customers/") || isHostOf(url, "shaparak.ir") || isHostOf(url, "client-site.example") || isHostOf(url, "client-app.example")) {
                        // Reaching the login page means the session ended: clear it and show the login screen
                        if (url.equals("https://www.customer-portal.example/customers/pages/login.php") || url.equals("https://www.customer-portal.example/customers/login/")) {
                            SharedPreferences.Editor editor = App.preferences.edit();
                            editor.putString("TOKEN", "");
                            editor.putString("COOKIE", "");
                            editor.putInt("STATUS", -1);
                            editor.apply();
                            Intent intent = new Intent(openWebActivity.this, LoginActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                            finish();
                        }
                        // The network is checked again because the connection can drop after
                        // loadPage's own check; when offline, the retry listener reloads this
                        // page's address, not the address first given to loadPage.
                        if (NetworkUtils.isNetworkAvailable(openWebActivity.this)) {
                            super.onPageStarted(view, url, favicon);
                        } else {
                            errorCard.setVisibility(View.VISIBLE);
                            retryButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    retryButton.setEnabled(true);
                                    retryButton.setText("تلاش مجدد");
                                    errorCard.setVisibility(View.GONE);
                                    loadPage(url);
                                }
                            });
                        }
                    } else {
                        // Stopping and going back keeps the WebView on the previous page while an
                        // app that handles ACTION_VIEW opens the address.
                        webView.stopLoading();
                        webView.goBack();
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    }
                }

                @Override
                public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                    // From API 21 the token is written into the request's own header map. Below
                    // that, the current URL is loaded again with the header instead.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        Map<String, String> headers = request.getRequestHeaders();
                        headers.put("user-token", App.preferences.getString("TOKEN", ""));
                    } else {
                        Map<String, String> headerMap = new HashMap<>();
                        headerMap.put("user-token", App.preferences.getString("TOKEN", ""));
                        webView.loadUrl(webView.getUrl(), headerMap);
                    }
                    // The base class returns null here, which lets the WebView fetch the resource
                    // itself.
                    return super.shouldInterceptRequest(view, request);
                }

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                    // Returning true means this method has started the load itself. Returning
                    // false lets the WebView load the address, and onPageStarted then decides
                    // whether it stays.
                    loadingLayout.setVisibility(View.VISIBLE);
                    // A portal page is loaded here so that it carries the token header.
                    String next = request.getUrl().toString();
                    if (next.startsWith("https://www.customer-portal.example/customers/")) {
                        Map<String, String> headerMap = new HashMap<>();
                        headerMap.put("user-token", App.preferences.getString("TOKEN", ""));
                        view.loadUrl(next, headerMap);
                        return true;
                    }
                    return false;
                }

                @Override
                public void onLoadResource(WebView view, String url) {
                    super.onLoadResource(view, url);
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    // Total 100 ms with a 1000 ms tick interval, so no tick runs and the timer
                    // works only as a short delay before the overlay is hidden.
                    new CountDownTimer(100, 1000) {
                        public void onTick(long millisUntilFinished) {

                        }

                        public void onFinish() {
                            loadingLayout.setVisibility(View.GONE);
                        }
                    }.start();

                    super.onPageFinished(view, url);
                }

                @Override
                public void onReceivedClientCertRequest(WebView view, ClientCertRequest request) {
                    super.onReceivedClientCertRequest(view, request);
                }

                @Override
                public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                    // Only a main-frame error whose text contains this adapter class name reloads
                    // the current URL through loadPage; every other error gets the base class
                    // handling.
                    if (request.isForMainFrame() && error.toString().contains("com.android.webview.chromium.WebViewContentsClientAdapter")) {
                        loadPage(view.getUrl());
                    } else {
                        super.onReceivedError(view, request, error);
                    }
                }
            });
            this.webView.setWebChromeClient(new WebChromeClient() {
                @Override
                public boolean onJsConfirm(final WebView view, String url, String message, final JsResult result) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());
                    builder.setTitle("");
                    builder.setMessage(message);
                    builder.setPositiveButton("بله", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            result.confirm();
                        }
                    });
                    builder.setNegativeButton("خیر", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            result.cancel();
                        }
                    });
                    builder.show();
                    return true;
                }

                @Override
                public boolean onShowFileChooser(WebView mWebView, ValueCallback<Uri[]> filePathCallbackX, FileChooserParams fileChooserParams) {
                    // The callback is stored so that onActivityResult can answer it. The chooser
                    // offers any openable file, and its result comes back under request code 101.
                    filePathCallback = filePathCallbackX;
                    Intent filesIntent = new Intent(Intent.ACTION_GET_CONTENT);
                    filesIntent.addCategory(Intent.CATEGORY_OPENABLE);
                    filesIntent.setType("*/*");

                    startActivityForResult(Intent.createChooser(filesIntent, ""), 101);
                    return true;
                }
            });
            DownloadListener downloadListener = new DownloadListener() {
                @Override
                public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                    // The file is fetched by the system DownloadManager, not by the WebView, and
                    // its notification stays visible after completion.
                    DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
                    request.allowScanningByMediaScanner();
                    request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                    DownloadManager dm = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
                    dm.enqueue(request);
                    // No page loads for a download, so the loading overlay is hidden here.
                    loadingLayout.setVisibility(View.GONE);
                    Toast.makeText(openWebActivity.this, "دانلود آغاز شد.", Toast.LENGTH_LONG).show();
                }
            };
            this.webView.setDownloadListener(downloadListener);
            loadingLayout.setVisibility(View.VISIBLE);
            errorCard.setVisibility(View.GONE);
            // Only portal addresses are loaded with the token header. Any other starting address
            // opens in an outside app and leaves the WebView empty.
            if (url.startsWith("https://www.customer-portal.example/customers/")) {
                Map<String, String> headerMap = new HashMap<>();
                headerMap.put("user-token", App.preferences.getString("TOKEN", ""));
                webView.loadUrl(url, headerMap);
            } else {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            }
        } else {
            retryButton.setEnabled(true);
            errorCard.setVisibility(View.VISIBLE);
            retryButton.setText("تلاش مجدد");
            // This listener replaces the one set by onPageStarted, so a tap always retries
            // loadPage's own url.
            retryButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    retryButton.setText("درحال بررسی اینترنت...");
                    // Disabling the button stops extra taps from starting more timers while the
                    // check is pending.
                    retryButton.setEnabled(false);
                    // Waits one second with unused 100 ms ticks, then loadPage checks the network
                    // again and either loads the page or shows this card once more.
                    new CountDownTimer(1000, 100) {
                        public void onTick(long millisUntilFinished) {

                        }

                        public void onFinish() {
                            loadPage(url);
                        }
                    }.start();
                }
            });
        }
    }

    /**
     * Matches the domain itself or any subdomain, compared in lower case. For example,
     * "pay.example.com" matches "example.com" because of the leading dot, but "myexample.com" does
     * not. A URL with no host, such as a "mailto:" address, returns false.
     */
    private static boolean isHostOf(String url, String domain) {
        String host = Uri.parse(url).getHost();
        if (host == null) {
            return false;
        }
        host = host.toLowerCase(Locale.ROOT);
        return host.equals(domain) || host.endsWith("." + domain);
    }

    @Override
    public void attachBaseContext(Context newBase) {
        // Wrapping the base context lets ViewPump intercept the views this activity inflates.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 101 && filePathCallback != null) {
            Uri result = null;
            if (data != null && resultCode == Activity.RESULT_OK) {
                result = data.getData();
            }
            Uri[] uri = {result};
            if (result != null) {
                filePathCallback.onReceiveValue(uri);
            } else {
                filePathCallback.onReceiveValue(null);
            }
            filePathCallback = null;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_open_web);

        // Every view must be bound before loadPage runs, because loadPage and its callbacks use
        // all of them.
        swipeRefresh = findViewById(R.id.swipe);
        webView = findViewById(R.id.webView);
        retryButton = findViewById(R.id.btnSpinAndWinRedeem);
        loadingLayout = findViewById(R.id.rootLoading);
        errorCard = findViewById(R.id.dialogParent);

        backButton = findViewById(R.id.back);
        // This button only finishes the activity. Unlike onBackPressed, it does not walk the
        // history or call AppExitHelper.
        backButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });

        // Without a "URL" extra nothing is loaded, and a swipe refresh does nothing because the
        // WebView has no URL yet.
        if (getIntent().hasExtra("URL")) {
            loadPage(getIntent().getStringExtra("URL"));
        }

        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (webView.getUrl() != null)
                    loadPage(webView.getUrl());
                // The swipe spinner stops at once; the loading overlay shows the reload's progress
                // instead.
                swipeRefresh.setRefreshing(false);
            }
        });
    }
}
