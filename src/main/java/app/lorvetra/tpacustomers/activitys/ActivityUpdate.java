/*
 * Shows the update page named by the URL extra in a WebView and keeps the user there: back and the
 * close icon both call AppExitHelper.exitApp. Links whose address does not contain the update
 * address, and any download, are handed to an external app. Without a network a retry card is
 * shown, and its button calls loadUpdateUrl again with the same address.
 */
package app.lorvetra.tpacustomers.activitys;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.webkit.ClientCertRequest;
import android.webkit.DownloadListener;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.cardview.widget.CardView;

import app.lorvetra.tpacustomers.R;
import app.lorvetra.tpacustomers.customView.Button_Poppins_Regular;
import app.lorvetra.tpacustomers.utils.App;

import androidx.appcompat.app.AppCompatActivity;

import app.network.NetworkUtils;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

public class ActivityUpdate extends AppCompatActivity {

    public WebView webView;
    public LinearLayout loadingLayout;
    public ProgressBar progressBar;
    public CardView dialogCard;
    public Button_Poppins_Regular retryButton;

    @Override
    public void onBackPressed() {
        AppExitHelper.exitApp();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        App.init(getApplicationContext());
        setContentView(R.layout.activity_update);
        // CHECK_UPDATE is set to true each time this screen is created, before anything loads.
        App.preferences.edit().putBoolean("CHECK_UPDATE", true).apply();
        webView = findViewById(R.id.webView);
        loadingLayout = findViewById(R.id.loading);
        ImageView closeButton = findViewById(R.id.cancle);
        progressBar = findViewById(R.id.progress);
        dialogCard = findViewById(R.id.dialogParent);
        retryButton = findViewById(R.id.btnSpinAndWinRedeem);

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Routed through onBackPressed so the close icon and the back key share the same
                // exit.
                onBackPressed();
            }
        });

        // Without a URL extra nothing is loaded and the WebView stays blank.
        if (getIntent().hasExtra("URL")) {
            final String url = getIntent().getStringExtra("URL");
            loadUpdateUrl(url);
        }

    }

    @Override
    public void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @SuppressLint("SetJavaScriptEnabled")
    public void loadUpdateUrl(final String url) {
        if (NetworkUtils.isNetworkAvailable(this)) {
            webView.getSettings().setJavaScriptEnabled(true);
            webView.getSettings().setDomStorageEnabled(true);
            webView.getSettings().setDatabaseEnabled(true);
            webView.getSettings().setAllowFileAccess(true);
            webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
            webView.getSettings().setAppCacheEnabled(true);
            webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);

            webView.setWebViewClient(new WebViewClient() {
                @Override
                public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                }

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                    // Shows the overlay for the new page; returning false lets the WebView load
                    // the link itself.
                    loadingLayout.setVisibility(View.VISIBLE);
                    return false;
                }

                @Override
                public void onLoadResource(WebView view, String urls) {
                    super.onLoadResource(view, urls);

                }

                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    // pages outside the update URL are opened externally
                    if (getIntent().hasExtra("URL")) {
                        // This is a containment test, not an equality test. A page whose address
                        // contains the update address, such as that address plus a query string,
                        // stays here. Any other page is stopped, the WebView steps back, and the
                        // address opens in an external app via ACTION_VIEW.
                        if (getIntent().getStringExtra("URL") != null && !url.contains(getIntent().getStringExtra("URL"))) {
                            loadingLayout.setVisibility(View.GONE);
                            webView.stopLoading();
                            webView.goBack();
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setData(Uri.parse(url));
                            startActivity(intent);
                        }
                    }
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    // Runs for 100 ms with a 1000 ms interval, so no tick fires and onFinish hides
                    // the overlay about 100 ms after the page finishes.
                    CountDownTimer timer = new CountDownTimer(100, 1000) {
                        @Override
                        public void onTick(long millisUntilFinished) {
                        }

                        @Override
                        public void onFinish() {
                            loadingLayout.setVisibility(View.GONE);
                        }
                    };
                    timer.start();
                    super.onPageFinished(view, url);
                }

                @Override
                public void onReceivedClientCertRequest(WebView view, ClientCertRequest request) {
                    super.onReceivedClientCertRequest(view, request);
                }
            });
            webView.setWebChromeClient(new WebChromeClient() {
                @Override
                public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                    return true;
                }
            });

            webView.setDownloadListener(new DownloadListener() {
                @Override
                public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimeType, long contentLength) {
                    // Downloads are not handled in the WebView; the file address opens in whatever
                    // app handles ACTION_VIEW.
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse(url));
                    startActivity(i);
                }
            });
            // Shown before loading; it is hidden by the timer in onPageFinished or when an outside
            // page is sent to another app.
            loadingLayout.setVisibility(View.VISIBLE);
            webView.loadUrl(url);
        } else {
            progressBar.setVisibility(View.GONE);
            dialogCard.setVisibility(View.VISIBLE);
            retryButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The progress bar reappears while the retry runs; if the device is still
                    // offline, the branch below hides it again.
                    progressBar.setVisibility(View.VISIBLE);
                    loadUpdateUrl(url);
                }
            });
        }
    }

}
