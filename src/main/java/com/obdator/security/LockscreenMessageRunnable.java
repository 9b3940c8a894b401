/*
 * Runs on the handler LdpCommandHandler posts it to. It sets the "ild" flag and stores the
 * lockscreen message text, using the owner's context as it is when the runnable runs.
 */
package com.obdator.security;

class LockscreenMessageRunnable
  implements Runnable
{

  LockscreenMessageRunnable(LdpCommandHandler handler, String message1)
  {
    owner = handler;
    message = message1;
  }

  @Override
  public void run()
  {
    PrefsStore.setBooleanPref(owner.context, "ild", true);
    PrefsStore.setStringPref(owner.context, "PREF_LOST_DEVICE_SMS_TEXT", message);
  }

  final LdpCommandHandler owner;
  final String message;
}
