package com.obdator.security;

import android.view.View;

/**
 * Click handler for the LockScreenTurnedOff band: sets the activity's pending action to the band's
 * state, then calls applySixthRemedy.
 */
class LockScreenListener
    implements View.OnClickListener
{
  final RemediationBand band;
 
  LockScreenListener(RemediationBand b)
  {
    band = b;
  }

  public void onClick(View v)
  {
	band.activity.pendingAction = band.band;
	band.activity.applySixthRemedy();
  }
}
