/*
 * Discards both the response body and any session value, and keeps no reference to the MainWeb it
 * is built with.
 */
package app.lorvetra.tpacustomers.listeners;

import app.lorvetra.tpacustomers.activitys.MainWeb;

import app.network.JsonResponseListener;

public class NoOpWebResponseHandler implements JsonResponseListener {
    public NoOpWebResponseHandler(MainWeb mainWeb) {
    }

    @Override
    public void onResponse(String response) {
    }

    @Override
    public void onSetCookie(String error) {
    }
}
