package com.obdator.security;

public interface MessageResultCallback {
  /**
   * result is -1 when no params were parsed from the response, otherwise
   * PasswordManager.checkResultCode's value.
   */
  void onResult(int result, MobilePortalMessage message);
}
