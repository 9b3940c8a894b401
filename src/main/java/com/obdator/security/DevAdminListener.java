package com.obdator.security;

import android.view.View;

/**
 * Click handler for the DevAdminTurnedOff band: stores the band's state as the activity's pending
 * action, then calls applyFifthRemedy.
 */
class DevAdminListener
    implements View.OnClickListener
{
  final RemediationBand band;

  DevAdminListener(RemediationBand b)
  {
    band = b;
  }

  public void onClick(View v)
  {
	band.activity.pendingAction = band.band;
	band.activity.applyFifthRemedy();
  }
}
