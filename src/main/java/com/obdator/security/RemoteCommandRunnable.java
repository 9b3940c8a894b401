/*
 * Acknowledges a remote command by job id on a background thread. Any exception is swallowed, so a
 * failed acknowledgement does not stop the command from being handled.
 */
package com.obdator.security;

import android.content.Context;

class RemoteCommandRunnable
  implements Runnable
{

  RemoteCommandRunnable(LdpCommandHandler handler, Context context1, String messageId1)
  {
    owner = handler;
    context = context1;
    messageId = messageId1;
  }

  @Override
  public void run()
  {
    try
    {
      PasswordManager.acknowledgeCommand(context, messageId);
    }
    catch(Exception x) { }
  }

  final LdpCommandHandler owner;
  final Context context;
  final String messageId;
}
