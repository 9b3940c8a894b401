/*
 * Asks the portal server for a user's keycode and passes the reply to a registered
 * KeycodeListener. fetchUserKeycode supplies the URL format, requestKeycode builds and starts an
 * asynchronous POST with this object as its callback, and onResult receives the response string.
 * Set the listener before the reply arrives, because a reply that comes with no listener set is
 * dropped.
 */
package com.obdator.security;

import android.content.Context;

import org.json.JSONObject;

public class KeycodeFetcher
  implements ResultCallback2
{

  public void setListener(KeycodeListener listener)
  {
    this.listener = listener;
  }

  public boolean fetchUserKeycode(Context context, String email)
  {
    // The four %s slots are filled in order with the server base URL, "1", the API key and the
    // URL-encoded email.
    return requestKeycode(context, "%s/StradaSvc/%s/GetUserKeycode?APIKey=%s&userId=%s", email);
  }

  /**
   * Returns false only when there is no network, and then no request is made and no callback
   * follows. True means the task was started, not that it succeeded.
   */
  private boolean requestKeycode(Context context, String formatString, String email)
  {
    boolean requestSent = false;
    String server = LicenseManager.getPortalServerUrl(context);
    // A missing or empty configured portal URL falls back to the built-in default server.
    if(server == null || server.length() < 1)
      server = "https://portal.example";
    if(WebRequestHelper.isNetworkConnected(context))
    {
      String url = String.format(formatString, new Object[] {
          server, WebRequestHelper.urlEncode("1"), WebRequestHelper.urlEncode("YOUR_API_KEY"), WebRequestHelper.urlEncode(email)
      });
      // The account parameters go in the POST body as JSON text; if they cannot be built, the body
      // is null.
      JSONObject headers = PasswordManager.buildCreateAccountParams(context, email, null);
      String postData = null;
      if(headers != null)
        postData = headers.toString();
      WebRequest request = new WebRequest(url, null, "POST", postData);
      WebRequestTask task = new WebRequestTask();
      task.setListener(this);
      task.execute(new WebRequest[] { request
      });
      requestSent = true;
    }
    return requestSent;
  }

  @Override
  public void onResult(String keycode)
  {
    if(listener != null)
    {
      // Removes every double quote, so a JSON string reply such as "\"ABCD-...\"" becomes the bare
      // keycode. A null reply is passed on as null.
      if(keycode != null)
        keycode = keycode.replace("\"", "");
      listener.onKeycodeReceived(keycode);
    }
  }

  private KeycodeListener listener = null;
}
