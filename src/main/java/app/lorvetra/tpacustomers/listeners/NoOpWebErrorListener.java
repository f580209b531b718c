/*
 * Ignores every Volley error and keeps no reference to the MainWeb it receives, so failed requests
 * change nothing on screen.
 */
package app.lorvetra.tpacustomers.listeners;

import app.lorvetra.tpacustomers.activitys.MainWeb;

import com.android.volley.Response;
import com.android.volley.VolleyError;

public class NoOpWebErrorListener implements Response.ErrorListener {
    public NoOpWebErrorListener(MainWeb mainWeb) {
    }
    @Override
    public void onErrorResponse(VolleyError error) {
    }
}
