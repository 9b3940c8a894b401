/*
 * Callback that receives the keycode string, or null, from KeycodeFetcher when its request
 * completes.
 */
package com.obdator.security;

public interface KeycodeListener
{

  public abstract void onKeycodeReceived(String s);
}
