/*
 * Refreshes the license on its own thread and reports through the callback. It passes the key when
 * it is non-empty, "NetworkError" for either network exception and "Exception" for any other
 * failure. The creator sets all three fields before starting the thread.
 */
package com.obdator.security;

import android.content.Context;

import com.obdator.engine.common.LmExceptions;

final class LicenseCheckThread extends Thread
{
  Context context;
  boolean forceRefresh;
  StringCallback callback;

  @Override
  public void run()
  {
    try
    {
      String key = LicenseManager.getInstance(this.context).refreshLicense(this.forceRefresh);

      // A null or empty key, or a missing callback, produces no callback at all on success.
      if ((key != null) && (key.length() > 0) && 
        (this.callback != null))
        this.callback.accept(key);
    }
    catch (LmExceptions.WRLicenseManagerNetworkNotConnected unc)
    {
      this.callback.accept("NetworkError");
    }
    catch (LmExceptions.WRLicenseManagerNetworkError se)
    {
      this.callback.accept("NetworkError");
    }
    catch (Exception e)
    {
      this.callback.accept("Exception");
    }
  }
}
