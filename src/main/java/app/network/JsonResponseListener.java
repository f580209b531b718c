/*
 * Callbacks HttpRequest uses for response bodies and received Set-Cookie values.
 */
package app.network;

public interface JsonResponseListener {
  void onResponse(String strResp);
  void onSetCookie(String cookie);

}
