package app.lorvetra.tpacustomers.listeners;

import android.view.View;

import app.lorvetra.tpacustomers.activitys.MainWeb;

/**
 * Passes the url, file name and type captured at construction to MainWeb.sendNotificationTokens on
 * every click.
 */
public class WebActionClickListener implements View.OnClickListener {
    public final MainWeb activity;
    public final String url;
    public final String fileName;
    public final int type;

    public WebActionClickListener(MainWeb activity, String url, String fileName, int type) {
        this.activity = activity;
        this.url = url;
        this.fileName = fileName;
        this.type = type;
    }

    @Override
    public void onClick(View view) {
        MainWeb.sendNotificationTokens(activity, url, fileName, type);
    }
}
