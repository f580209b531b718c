package app.lorvetra.tpacustomers.listeners;

import app.lorvetra.tpacustomers.activitys.MainWeb;

import app.lorvetra.tpacustomers.network.callback.JsonResponseListener;

/**
 * Ignores both the reply and the session value of its request.
 */
public class NoOpWebResponseHandler implements JsonResponseListener {
    public NoOpWebResponseHandler(MainWeb mainWeb) {
    }

    @Override
    public void handleResponse(String response) {
    }

    @Override
    public void handleSession(String error) {
    }
}
