/*
 * Closes the LaunchersActivity it was built with whenever the view it is attached to is clicked.
 */
package com.obdator.security;

import android.view.View;

class CloseActivityListener
  implements android.view.View.OnClickListener
{

  CloseActivityListener(LaunchersActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public void onClick(View v)
  {
    activity.finish();
  }

  final LaunchersActivity activity;
}
