/*
 * Finishes LaunchersActivity once a launcher is installed. Otherwise it relabels the clicked view
 * as "Retry" so the user can click again after installing one.
 */
package com.obdator.security;

import android.view.View;
import android.widget.Button;

import com.obdator.security.complete.R;

class RetryOrFinishListener
  implements android.view.View.OnClickListener
{

  RetryOrFinishListener(LaunchersActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public void onClick(View v)
  {
    if(activity.isLauncherInstalled())
    {
      activity.finish();
    } else
    {
      // The cast assumes this listener is attached only to a Button.
      Button thisButton = (Button)v;
      thisButton.setText(R.string.retry);
    }
  }

  final LaunchersActivity activity;
}
