package app.lorvetra.tpacustomers.listeners;

import android.view.View;

import app.lorvetra.tpacustomers.activitys.MainWeb;

/**
 * Passes the user token, notification token and version code captured at construction to
 * MainWeb.sendNotificationTokens on every click.
 */
public class WebActionClickListener implements View.OnClickListener {
    public final MainWeb activity;
    public final String userToken;
    public final String notificationToken;
    public final int versionCode;

    public WebActionClickListener(MainWeb activity, String userToken, String notificationToken, int versionCode) {
        this.activity = activity;
        this.userToken = userToken;
        this.notificationToken = notificationToken;
        this.versionCode = versionCode;
    }

    @Override
    public void onClick(View view) {
        MainWeb.sendNotificationTokens(activity, userToken, notificationToken, versionCode);
    }
}
