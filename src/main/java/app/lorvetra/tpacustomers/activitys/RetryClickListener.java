/*
 * Handles a retry tap: it shows the checking label, disables the button and starts ReloadTimer.
 * The loadUrl call that follows re-enables the button through hideErrorDialog or showErrorDialog.
 */
package app.lorvetra.tpacustomers.activitys;

import android.view.View;

public class RetryClickListener implements View.OnClickListener {
    public final String url;
    public final MainWeb web;

    public RetryClickListener(MainWeb web, String url) {
        this.web = web;
        this.url = url;
    }

    @Override
    public void onClick(View v) {
        web.retryButton.setText("درحال بررسی اینترنت...");
        web.retryButton.setEnabled(false);
        new ReloadTimer(this, 1000, 100).start();
    }
}
