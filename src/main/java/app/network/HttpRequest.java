/*
 * Sends GET and POST requests through one shared Volley queue and hands each response body to the
 * JsonResponseListener given at construction. A GET carries a supplied cookie header. A POST sends
 * form parameters plus a user-token header taken from them, and reports any Set-Cookie value it
 * receives to the same listener.
 */
package app.network;

import android.app.Activity;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.HashMap;
import java.util.Map;

public class HttpRequest {
  public Activity activity;
  public String url;
  public JsonResponseListener listener;
  /**
   * Static, so every instance shares the queue that queue() creates lazily.
   */
  public static RequestQueue requestQueue;

  public HttpRequest(Activity activity, String url, JsonResponseListener listener) {
    this.activity = activity;
    this.url = url;
    this.listener = listener;
  }

  /** One queue, made on first use from the application context, serves every request. */
  static RequestQueue queue(Activity activity) {
    if (requestQueue == null)
      requestQueue = Volley.newRequestQueue(activity.getApplicationContext());
    return requestQueue;
  }

  public HttpRequest fetchWithCookie(final String cookie) {
    // Only the response body reaches the listener; this GET never calls onSetCookie.
    Request jsonObjReq = new StringRequest(Request.Method.GET, url,
        new Response.Listener<String>() {
          @Override public void onResponse(String response) {
            listener.onResponse(response);
          }
        }, new Response.ErrorListener() {
      @Override public void onErrorResponse(VolleyError error) {
        // Errors are ignored.
      }
    }) {

      /**
       * Passing some request headers
       */
      @Override public Map<String, String> getHeaders() {
        HashMap<String, String> headers = new HashMap<>();
        // The cookie string is sent verbatim as the request's only header.
        headers.put("cookie", cookie);
        return headers;
      }
    };
    // Sixty-second timeout, one retry and a backoff multiplier of 1, so the retry also waits 60000
    // ms.
    jsonObjReq.setRetryPolicy(
        new DefaultRetryPolicy(60000, 1, 1.0f));

    queue(activity).add(jsonObjReq);
    return null;
  }

  public void postWithToken(final HashMap<String, String> params, final Response.ErrorListener errorListener) {
    Request jsonReq = new StringRequest(Request.Method.POST, url,
        new Response.Listener<String>() {
          @Override public void onResponse(String response) {
            listener.onResponse(response);
          }
        }, new Response.ErrorListener() {
      @Override public void onErrorResponse(VolleyError error) {
        // Only errors whose string form is non-empty are passed on to the caller's listener.
        if (error != null && error.toString().length() > 0) {
          errorListener.onErrorResponse(error);
        }
      }
    }) {

      /** Hands the session cookie of the response to the listener. */
      @Override public Response<String> parseNetworkResponse(NetworkResponse response) {
        // Volley runs this on its network thread before the body is delivered, so onSetCookie runs
        // off the main thread and ahead of onResponse.
        String cookie = response.headers.get("Set-Cookie");
        if(cookie != null) {
          listener.onSetCookie(cookie);
        }
        return super.parseNetworkResponse(response);
      }

      @Override public Map<String, String> getHeaders() {
        HashMap<String, String> headers = new HashMap<>();
        // Without a "token" key an empty header value is sent; the token also stays in the form
        // body.
        headers.put("user-token", params.containsKey("token") ? params.get("token") : "");
        return headers;
      }

      // Both overrides return the same map, so the body holds every entry, the token included.
      @Override public Map<String, String> getParams() {
        return params;
      }

      @Override public Map<String, String> getPostParams() {
        return params;
      }
    };

    // Thirty-second timeout with one retry at the same timeout.
    jsonReq.setRetryPolicy(
        new DefaultRetryPolicy(30000, 1, 1.0f));

    // Without a network the request is never queued and the error listener is told so.
    if (NetworkUtils.isNetworkAvailable(activity)) {
      queue(activity).add(jsonReq);
    } else {
      errorListener.onErrorResponse(new NoConnectionError());
    }
  }
}
